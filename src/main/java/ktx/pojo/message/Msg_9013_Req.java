/*
 * Request wrapping one ApplyData object, null until assigned.
 */
package ktx.pojo.message;

import ktx.pojo.domain.ApplyData;

public class Msg_9013_Req {
    public ApplyData data ;
}
