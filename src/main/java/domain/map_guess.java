/*
 * Reads only the id, grade and status columns of the idiomguess table, leaving out the answer
 * text.
 */
package domain;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

@Table(name = "idiomguess")
public class map_guess {
    @Column(autoGen = true, isId = true, name = "id")
    public int id;

    @Column(name = "grade")
    public int grade;

    @Column(name = "status")
    public int status;
}
