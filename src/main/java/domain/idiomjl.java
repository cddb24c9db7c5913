/*
 * Maps a full idiomjl row with question, answer, grade, status and type; map_jl reads the same
 * table but only id, grade and status.
 */
package domain;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

@Table(name = "idiomjl")
public class idiomjl {
    @Column(autoGen = true, isId = true, name = "id")
    public int id;

    @Column(name = "question")
    public String question;

    @Column(name = "answer")
    public String answer;

    @Column(name = "grade")
    public int grade;

    @Column(name = "status")
    public int status;

    @Column(name = "type")
    public int type;
}
