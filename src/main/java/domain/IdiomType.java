/*
 * Maps a row of the idiomtype table: an integer id key plus a title, a code string and the integer
 * type and pid columns.
 */
package domain;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

@Table(name = "idiomtype")
public class IdiomType {

    @Column(autoGen = true, isId = true, name = "id")
    public int id;

    @Column(name = "title")
    public String title;

    @Column(name = "code")
    public String code;

    @Column(name = "type")
    public int type;

    @Column(name = "pid")
    public int pid;
}
