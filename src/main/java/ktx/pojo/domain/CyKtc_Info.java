/*
 * Holds an imgurl string, answer text and four int fields, with no behaviour.
 */
package ktx.pojo.domain;

public class CyKtc_Info {
    public String imgurl;
    public String answer;
    public int score;
    public int status;
    public int id;
    public int time;
}
