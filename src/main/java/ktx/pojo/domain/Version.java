/*
 * Four public strings, size included, so any numeric use of size needs parsing first.
 */
package ktx.pojo.domain;

public class Version {
    public String code;
    public String url;
    public String size;
    public String content;
}
