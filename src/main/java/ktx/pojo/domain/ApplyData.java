/*
 * Public-field holder of six strings and the int pid, with no logic.
 */
package ktx.pojo.domain;

public class ApplyData {
    public String cname;
    public String pname;
    public String rname;
    public String contacts;
    public String phone;
    public String address;
    public int pid;
}
