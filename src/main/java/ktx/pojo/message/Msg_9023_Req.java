/*
 * Request with one int, Type, the same shape as Msg_9011_Req.
 */
package ktx.pojo.message;

public class Msg_9023_Req {
    public int Type ;
}
