/*
 * Request with two ints, Type and Num, both zero by default.
 */
package ktx.pojo.message;

public class Msg_9009_Req {
    public int Type ;
    public int Num ;
}
