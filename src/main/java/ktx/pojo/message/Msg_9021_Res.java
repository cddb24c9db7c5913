/*
 * Reply with Result, the int help_num, one Matchseason and a list of HelpRecord entries.
 */
package ktx.pojo.message;

import java.util.List;

import ktx.pojo.domain.HelpRecord;
import ktx.pojo.domain.Matchseason;

public class Msg_9021_Res {
    public int Result ;
    public int help_num ;
    public Matchseason matchseason ;
    public List<HelpRecord> datalist ;
}
