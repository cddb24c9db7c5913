/*
 * Reply with only an int Result, zero until set.
 */
package ktx.pojo.message;

public class Msg_9016_Res {
    public int Result ;
}
