/*
 * Reply with Result, couponstatus, couponnum and a content string.
 */
package ktx.pojo.message;

public class Msg_9017_Res {
    public int Result ;
    public int couponstatus ;
    public int couponnum ;
    public String content ;
}
