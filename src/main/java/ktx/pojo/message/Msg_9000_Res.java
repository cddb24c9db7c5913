/*
 * Reply holding a single int Result, zero until set.
 */
package ktx.pojo.message;

public class Msg_9000_Res {
    public int Result ;
}
