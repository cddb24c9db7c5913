/*
 * Maps a gameprogress row: an integer id key, a name, and the two integers allnum and curnum
 * stored side by side.
 */
package domain;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

@Table(name = "gameprogress")
public class gameprogress {

    @Column(autoGen = true, isId = true, name = "id")
    public int id;

    @Column(name = "name")
    public String name;

    @Column(name = "allnum")
    public int allnum;

    @Column(name = "curnum")
    public int curnum;

}
