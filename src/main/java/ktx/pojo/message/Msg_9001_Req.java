/*
 * Request with one public string field, Mac, null until set.
 */
package ktx.pojo.message;

public class Msg_9001_Req {
    public String Mac ;
}
