/*
 * Public-field record; status and seestatus are separate ints, and createtime is held as a string.
 */
package ktx.pojo.domain;

public class MessageInfo {
    public int id;
    public int userid;
    public int status;
    public String createtime;
    public int seestatus;
    public String typename;
    public String url;
    public int type;
    public String iconurl;
    public String content;
}
