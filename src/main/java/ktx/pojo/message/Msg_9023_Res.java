/*
 * Reply with Result, a content string and two ints, num and points.
 */
package ktx.pojo.message;

public class Msg_9023_Res {
    public int Result ;
    public String content ;
    public int num;
    public int points;
}
