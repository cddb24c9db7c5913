/*
 * Same single-field shape as Msg_9001_Req: one string, Mac.
 */
package ktx.pojo.message;

public class Msg_9002_Req {
    public String Mac ;
}
