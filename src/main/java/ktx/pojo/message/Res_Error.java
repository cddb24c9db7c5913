/*
 * Error reply with one int, result, in lowercase, unlike Result in the other replies.
 */
package ktx.pojo.message;

public class Res_Error {
    public int result;
}
