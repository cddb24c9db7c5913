/*
 * Public-field record; usergrade is a string here, though User.grade is an int.
 */
package ktx.pojo.domain;

public class UserRank {
    public int type;
    public int num;
    public int id;
    public int userid;
    public String username;
    public String userimg;
    public String usergrade;
}
