/*
 * Plain data holder of text fields and ints; unset ints default to zero and strings to null.
 */
package ktx.pojo.domain;

public class CyInfo {
    public String category;
    public int level;
    public String name;
    public String pinyin;
    public String initials;
    public String explains;
    public String source;
    public int tf;
    public int cstatus;
    public int ctime;
}
