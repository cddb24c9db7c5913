/*
 * Reply whose nine fields match Msg_9004_Res in name, type and order, nesting a User, a ValueData,
 * an LbInfo list and a NoticeInfo.
 */
package ktx.pojo.message;

import java.util.List;

import ktx.pojo.domain.LbInfo;
import ktx.pojo.domain.NoticeInfo;
import ktx.pojo.domain.User;
import ktx.pojo.domain.ValueData;

public class Msg_9003_Res {
    public int Result ;
    public String Token ;
    public User UserData ;
    public ValueData Pros ;
    public int Cnum;
    public int Enum;
    public List<LbInfo> Lblist ;
    public NoticeInfo Notice ;
    public String Content ;
}
