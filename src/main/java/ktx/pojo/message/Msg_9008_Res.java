/*
 * Reply with Result, a Content string and two ints, Points and Type.
 */
package ktx.pojo.message;

public class Msg_9008_Res {
    public int Result ;
    public String Content ;
    public int Points ;
    public int Type ;
}
