/*
 * Public-field record of an order row: mostly strings, then ints, with cost as the one float.
 */
package ktx.pojo.domain;

public class PrizeOrder {
    public String name;
    public String image;
    public int status;
    public String createtime;
    public String expressname;
    public String handletime;
    public String expresscode;
    public String billcode;
    public String contacts;
    public String phone;
    public String provincename;
    public String cityname;
    public String regionname;
    public String address ;
    public String remarks ;
    public String reason;
    public int id;
    public int userid;
    public int type;
    public int type1;
    public int num;
    public int price;
    public int pid;
    /**
     * cost is a float while price and cash are ints, so arithmetic that mixes them widens to
     * float.
     */
    public float cost;

    public int cash;
}
