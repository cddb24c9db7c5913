/*
 * Request with one int, M_Id, which is zero when unset.
 */
package ktx.pojo.message;

public class Msg_9005_Req {
    public int M_Id ;
}
