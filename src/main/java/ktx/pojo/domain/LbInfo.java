/*
 * Data holder with public fields and two constructors, so it can be filled field by field or in
 * one call.
 */
package ktx.pojo.domain;

public class LbInfo {
    public String img;
    public String content;
    public int type;
    public String url;
    public String createtime;


    /**
     * Leaves every field at its default, null strings and type 0, for code that sets fields
     * afterwards.
     */
    public LbInfo(){}
    /**
     * Assigns the arguments one to one and checks none of them, so null strings pass through
     * unchanged.
     */
    public LbInfo(String img, String content, int type, String url, String createtime){
        this.img = img;
        this.content = content;
        this.type = type;
        this.url = url;
        this.createtime = createtime;
    }
}
