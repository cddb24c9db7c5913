/*
 * Reply with Result and three ints: bestnum, ranknum and limits.
 */
package ktx.pojo.message;

public class Msg_9019_Res {
    public int Result ;
    public int bestnum;
    public int ranknum ;
    public int limits ; // 限定次数
}
