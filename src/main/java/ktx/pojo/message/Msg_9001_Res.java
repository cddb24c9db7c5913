/*
 * Reply with only an int Result, the same shape as Msg_9000_Res.
 */
package ktx.pojo.message;

public class Msg_9001_Res {
    public int Result ;
}
