/*
 * Request pairing a LoginToken string with Mac and an int Points.
 */
package ktx.pojo.message;

public class Msg_9004_Req {
    public String LoginToken ;
    public String Mac ;
    public int Points ;
}
