/*
 * Request with two ints, Id and Type, both zero by default.
 */
package ktx.pojo.message;

public class Msg_9022_Req {
    public int Id ;
    public int Type ;
}
