/*
 * Request with a billcode string, named as in Msg_9015_Res, plus a Token.
 */
package ktx.pojo.message;

public class Msg_9016_Req {
    public String billcode ;
    public String Token ;
}
