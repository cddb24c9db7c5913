/*
 * Empty request class; it declares no fields, so it carries no data.
 */
package ktx.pojo.message;

public class Msg_9020_Req {
}
