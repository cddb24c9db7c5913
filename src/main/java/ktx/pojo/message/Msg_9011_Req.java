/*
 * Request with a single int, Type, which is zero when unset.
 */
package ktx.pojo.message;

public class Msg_9011_Req {
    public int Type ;
}
