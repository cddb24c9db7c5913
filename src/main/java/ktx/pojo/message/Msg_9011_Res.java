/*
 * Reply with Result, a PrizeInfo list and two ints, points and coupons.
 */
package ktx.pojo.message;

import java.util.List;

import ktx.pojo.domain.PrizeInfo;

public class Msg_9011_Res {
    public int Result ;
    public List<PrizeInfo> datalist ;
    public int points ;
    public int coupons ;
}
