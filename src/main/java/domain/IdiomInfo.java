/*
 * Maps a full row of the idioms table through xUtils annotations, keyed by the idiom text in the
 * name column, with its pinyin, source, initial, explanation and the integer columns ctime, tf and
 * cstatus.
 */
package domain;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

@Table(name = "idioms")
public class IdiomInfo {

    @Column(autoGen = true, isId = true, name = "name")
    public String name;

    @Column(name = "pinyin")
    public String pinyin;

    @Column(name = "source")
    public String source;

    @Column(name = "initial")
    public String initial;

    @Column(name = "ctime")
    public int ctime;

    @Column(name = "tf")
    public int tf;

    @Column(name = "cstatus")
    public int cstatus;

    @Column(name = "explain")
    public String explain;
}
