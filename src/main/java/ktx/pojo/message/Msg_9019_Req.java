/*
 * Request with three ints, AllPoins, Poins and ANum, all zero by default.
 */
package ktx.pojo.message;

public class Msg_9019_Req {
    public int AllPoins;
    public int Poins;
    public int ANum ; //答题次数
}
