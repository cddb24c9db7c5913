/*
 * Maps each row of the idiomexplain table onto public fields through xUtils annotations: an
 * idiom's name and explanation, a grade and a status.
 */
package domain;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 *
 * 看释义猜成语
 *
 */

@Table(name = "idiomexplain")
public class idiomexplain {
    @Column(autoGen = true, isId = true, name = "id")
    public int id;

    @Column(name = "name")
    public String name;

    @Column(name = "explain")
    public String explain;

    @Column(name = "grade")
    public int grade;

    @Column(name = "status")
    public int status;
}
