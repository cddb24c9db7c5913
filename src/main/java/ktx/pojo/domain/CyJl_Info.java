/*
 * Public-field record pairing a question string with an answer, score, status, id and time.
 */
package ktx.pojo.domain;

public class CyJl_Info {
    public String question;
    public int type;
    public String answer;
    public int score;
    public int status;
    public int id;
    public int time;
}
