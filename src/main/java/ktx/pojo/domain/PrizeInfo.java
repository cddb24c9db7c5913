/*
 * Public-field record of twelve members, three strings and nine ints, with num, sellnum and usenum
 * kept as separate ints.
 */
package ktx.pojo.domain;

public class PrizeInfo {
    public int id;
    public int type;
    public String name;
    public String image;
    public String introduce;
    public int price;
    public int type1;
    public int num;
    public int sellnum;
    public int usenum;
    public int cost ;
    public int status;
}
