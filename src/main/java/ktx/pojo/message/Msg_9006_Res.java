/*
 * Reply with Result and mnum, the same two ints that open Msg_9005_Res.
 */
package ktx.pojo.message;

public class Msg_9006_Res {
    public int Result ;
    public int mnum;
}
