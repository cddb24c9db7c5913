/*
 * Request with one int, Id, the same shape as Msg_9012_Req.
 */
package ktx.pojo.message;

public class Msg_9018_Req {
    public int Id;
}
