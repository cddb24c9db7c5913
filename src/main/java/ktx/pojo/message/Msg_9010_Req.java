/*
 * Request holding one string, mac, in lowercase, unlike Mac in the other requests.
 */
package ktx.pojo.message;

public class Msg_9010_Req {
    public String mac ;
}
