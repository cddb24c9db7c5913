/*
 * Reply with Result and a list of MAInfo entries.
 */
package ktx.pojo.message;

import java.util.List;

import ktx.pojo.domain.MAInfo;

public class Msg_9014_Res {
    public int Result;
    public List<MAInfo> datalist ;
}
