/*
 * Request with two ints, Type and MNum, and two strings, Token and HelpToken.
 */
package ktx.pojo.message;

public class Msg_9021_Req {
    public int Type ;
    public String Token ;
    public String HelpToken ;
    public int MNum ;
}
