package ktx.pojo.domain;

/**
 * Plain field holder; ints start at 0 and Strings at null until assigned.
 */
public class AnswerRecord {
    public int userid;
    public int type;    //活动类型
    public int maintype;
    public int adtype;
    public String mac;
    public int num;    //次数
    public int points; //积分
    public int allpoints; //总分
    public int status; //状态
    public String typename; //活动名称
}
