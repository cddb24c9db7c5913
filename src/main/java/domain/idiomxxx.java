/*
 * Maps a full idiomxxx row; the Java field answer is bound to the column named idioms, so queries
 * must use that column name.
 */
package domain;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 *
 * 成语消消消
 *
 */

@Table(name = "idiomxxx")
public class idiomxxx {
    @Column(autoGen = true, isId = true, name = "id")
    public int id;

    @Column(name = "idioms")
    public String answer;

    @Column(name = "grade")
    public int grade;

    @Column(name = "status")
    public int status;
}
