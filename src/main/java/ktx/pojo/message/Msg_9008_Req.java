/*
 * Request wrapping one AnswerRecord, which is null until assigned.
 */
package ktx.pojo.message;

import ktx.pojo.domain.AnswerRecord;

public class Msg_9008_Req {
    public AnswerRecord answer ;
}
