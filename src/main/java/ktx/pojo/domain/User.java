/*
 * Public-field record of twenty members, twelve strings and eight ints. It is nested as UserData
 * in the 9003 request and in the 9003 and 9004 replies, so a field added here travels with all
 * three.
 */
package ktx.pojo.domain;

public class User {
    public int id ;
    public String phone ;
    public int points ;
    public int grade ;
    public String tokenkey ;
    public String nickname ;
    public String avatarurl ;
    public int gender ;
    public String province ;
    public String city ;
    public String openid ;
    public String unionid ;
    public int status ;
    public String region ;
    public String createtime ;
    public String lastlogintime ;
    public int couponnum ;
    public String realname ;
    public int SignStatus;
    public int usecouponnum;
}
