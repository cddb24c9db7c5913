/*
 * Public-field record whose fields fall into three groups split by blank lines; s_status is a
 * string while status is an int, so each is set on its own.
 */
package ktx.pojo.domain;

public class Matchseason {
    public int id ;
    public String name;
    public int limits;
    public int times;
    public String starttime;
    public String endtime ;
    public String helptoken ;
    public int type;
    public int num;
    public int status;

    public int user_help_num ;
    public int un_help_num ;
    public int zl_status ;
    public int ranknum;
    public int user_points;
    public String s_status ;

    public String nickname;
    public String avatarurl ;

}
