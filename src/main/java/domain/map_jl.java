/*
 * Reads only the id, grade and status columns of the idiomjl table, leaving out the question,
 * answer and type.
 */
package domain;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

@Table(name = "idiomjl")
public class map_jl {

    @Column(autoGen = true, isId = true, name = "id")
    public int id;

    @Column(name = "grade")
    public int grade;

    @Column(name = "status")
    public int status;

}
