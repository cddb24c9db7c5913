/*
 * Reply identical in fields to Msg_9003_Res, so code that fills one can fill the other the same
 * way; nested objects stay null unless set.
 */
package ktx.pojo.message;

import java.util.List;

import ktx.pojo.domain.LbInfo;
import ktx.pojo.domain.NoticeInfo;
import ktx.pojo.domain.User;
import ktx.pojo.domain.ValueData;

public class Msg_9004_Res {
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
