/*
 * Request body with one public string field, Code.
 */
package ktx.pojo.message;

public class Msg_9000_Req {
    public String Code ;
}
