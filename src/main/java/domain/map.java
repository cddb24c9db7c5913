/*
 * Plain in-memory triple of id, status and grade, set through its constructor and bound to no
 * table.
 */
package domain;

public class map {

    public int id;
    public int status;
    public int grade;

    public map(int id, int status, int grade) {
        this.id = id;
        this.status = status;
        this.grade = grade;
    }
}
