/*
 * Maps one row of the challenge table, keyed by its question text, with its answer and an integer
 * num.
 */
package domain;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

@Table(name = "challenge")
public class ChallengeInfo {

    @Column(autoGen = true, isId = true, name = "question")
    public String question;

    @Column(name = "answer")
    public String answer;

    @Column(name = "num")
    public int num;
}
