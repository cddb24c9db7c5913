/*
 * Holds an idioms string plus the score, status, id and time ints.
 */
package ktx.pojo.domain;

public class CyXxx_Info {
    public String idioms;
    public int score;
    public int status;
    public int id;
    public int time;
}
