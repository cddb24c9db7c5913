/*
 * Public-field record of thirteen members, three strings and ten ints, with no behaviour or
 * validation.
 */
package ktx.pojo.domain;

public class MAchievement {
    public int userid;
    public String userimg;
    public String username;
    public int mnum;
    public int status;
    public int type;
    public String reason;
    public int helpnum;
    public int pnum;
    public int ranknum;
    public int id;
    public int allpoints;
    public int couponnum;
}
