/*
 * Request carrying two ints, M_Id and Type, both zero by default.
 */
package ktx.pojo.message;

public class Msg_9006_Req {
    public int M_Id ;
    public int Type ;
}
