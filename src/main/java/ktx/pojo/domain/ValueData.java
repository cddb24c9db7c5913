/*
 * Eight public int slots, Value01 to Value08, sent as Pros in the 9003 and 9004 replies.
 */
package ktx.pojo.domain;

public class ValueData {
    public int Value01;
    public int Value02;
    public int Value03;
    public int Value04;
    public int Value05;
    public int Value06;
    public int Value07;
    public int Value08;
}
