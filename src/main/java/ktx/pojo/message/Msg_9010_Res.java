/*
 * Reply with Result and a list of RuleInfo entries.
 */
package ktx.pojo.message;

import java.util.List;

import ktx.pojo.domain.RuleInfo;

public class Msg_9010_Res {
    public int Result ;
    public List<RuleInfo> datalist ;
}
