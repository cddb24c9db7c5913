/*
 * Maps a full idiomguess row including the answer text; map_guess reads the same table without the
 * answer column.
 */
package domain;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 *
 * 成语猜测
 *
 */

@Table(name = "idiomguess")
public class idiomguess {
    @Column(autoGen = true, isId = true, name = "id")
    public int id;

    @Column(name = "answer")
    public String answer;

    @Column(name = "grade")
    public int grade;

    @Column(name = "status")
    public int status;
}
