/*
 * Reply with Result, Content text and two ints, Points and Couponnum.
 */
package ktx.pojo.message;

public class Msg_9013_Res {
    public int Result ;
    public String Content ;
    public int Points ;
    public int Couponnum ;
}
