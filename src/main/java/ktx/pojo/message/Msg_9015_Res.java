/*
 * Reply with Result plus two strings, billcode and orderinfo.
 */
package ktx.pojo.message;

public class Msg_9015_Res {
    public int Result ;
    public String billcode ;
    public String orderinfo ;
}
