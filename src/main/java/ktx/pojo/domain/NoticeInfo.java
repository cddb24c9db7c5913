/*
 * Public-field record with starttime, endtime and createtime all stored as strings, and no check
 * of their format.
 */
package ktx.pojo.domain;

public class NoticeInfo {
    public int id;
    public String title;
    public String content;
    public String starttime;
    public String endtime;
    public int num;
    public int status;
    public String createtime;
    public String url;
    public String img ;
}
