/*
 * Request of four int fields, Index1 to Index4, zero when unset.
 */
package ktx.pojo.message;

public class Msg_9007_Req {
    public int Index1 ;
    public int Index2 ;
    public int Index3 ;
    public int Index4 ;
}
