/*
 * Request with an int MId and a string Token.
 */
package ktx.pojo.message;

public class Msg_9015_Req {
    public int MId ;
    public String Token ;
}
