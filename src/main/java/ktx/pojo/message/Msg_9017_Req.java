/*
 * Request with one int, Cid, which is zero when unset.
 */
package ktx.pojo.message;

public class Msg_9017_Req {
    public int Cid ;
}
