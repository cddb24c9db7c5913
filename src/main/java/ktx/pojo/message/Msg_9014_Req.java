/*
 * Request carrying a single string, Token, null until set.
 */
package ktx.pojo.message;

public class Msg_9014_Req {
    public String Token ;
}
