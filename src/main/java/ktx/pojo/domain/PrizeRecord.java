/*
 * Public-field record with two ints, id and price, and six strings.
 */
package ktx.pojo.domain;

public class PrizeRecord {
    public int id;
    public String username;
    public String userimage;
    public String name;
    public String image;
    public int price;
    public String createtime;
    public String billcode;
}
