/*
 * Public-field record; starttime and endtime are held as plain strings, not parsed dates.
 */
package ktx.pojo.domain;

public class MAInfo {
    public String name;
    public int status;
    public int allpoints;
    public String starttime;
    public String endtime;
    public int ranknum;
    public int couponnum;
    public int mnum;
}
