/*
 * Public-field record of six ints and one string, name, with no logic.
 */
package ktx.pojo.domain;

public class RegionInfo {
    public int id;
    public int pid;
    public String name;
    public int rid;
    public int type;
    public int status;
    public int cid;
}
