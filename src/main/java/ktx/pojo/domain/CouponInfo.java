/*
 * Public-field record mixing ints and strings; createtime, endtime and outtime are kept as
 * strings, not date types.
 */
package ktx.pojo.domain;

public class CouponInfo {
    public int id;
    public String typename;
    public int userid;
    public int type;
    public String createtime;
    public int num;
    public int usenum;
    public String endtime;
    public int status;
    public String outtime;
}
