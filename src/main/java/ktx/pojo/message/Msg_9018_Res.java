/*
 * Reply with Result, a CouponInfo list and a content string.
 */
package ktx.pojo.message;

import java.util.List;

import ktx.pojo.domain.CouponInfo;

public class Msg_9018_Res {
    public int Result ;
    public List<CouponInfo> datalist ;
    public String content ;
}
