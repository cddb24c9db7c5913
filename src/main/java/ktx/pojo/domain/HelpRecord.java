/*
 * Public-field record; oldnum and newnum sit beside num as separate ints, and nothing in the class
 * links them.
 */
package ktx.pojo.domain;

public class HelpRecord {
    public int userid;
    public String username;
    public String userimage;
    public int num;
    public int type;
    public int status;
    public String createtime;
    public int get_userid;
    public int oldnum;
    public int newnum;
}
