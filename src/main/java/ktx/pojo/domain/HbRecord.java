/*
 * Public-field record of one row; money is a float while price is an int, so the two carry
 * different numeric types.
 */
package ktx.pojo.domain;

public class HbRecord {
    public int id;
    public int userid;
    public String username;
    public String userimage;
    public int type;
    public String name;
    public String image;
    public int price;
    public int type1;
    public float money;
    public int pid;
    public String createtime;
    public String billcode;
}
