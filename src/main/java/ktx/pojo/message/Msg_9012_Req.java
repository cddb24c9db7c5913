/*
 * Request with one int, Id, which is zero when unset.
 */
package ktx.pojo.message;

public class Msg_9012_Req {
    public int Id ;
}
