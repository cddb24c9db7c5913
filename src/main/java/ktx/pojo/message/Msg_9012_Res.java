/*
 * Reply with Result and a list of PrizeOrder rows.
 */
package ktx.pojo.message;

import java.util.List;

import ktx.pojo.domain.PrizeOrder;

public class Msg_9012_Res {
    public int Result ;
    public List<PrizeOrder> datalist ;
}
