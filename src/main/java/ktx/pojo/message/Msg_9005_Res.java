/*
 * Reply with Result, an int mnum and a list of MessageInfo.
 */
package ktx.pojo.message;

import java.util.List;

import ktx.pojo.domain.MessageInfo;

public class Msg_9005_Res {
    public int Result ;
    public int mnum;
    public List<MessageInfo> datalist ;
}
