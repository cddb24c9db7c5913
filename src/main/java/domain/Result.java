/*
 * Holds ids, an idiom string and two integer status values together; it has no table annotations,
 * so it lives only in memory.
 */
package domain;

public class Result {
    public String ids;
    public String idiom;
    public int status;
    public int promptstatus;

    public Result(String ids, String idiom, int status,int promptstatus) {
        this.ids = ids;
        this.idiom = idiom;
        this.status = status;
        this.promptstatus = promptstatus;
    }
}
