/*
 * Pairs an int type with a content string; both are public.
 */
package ktx.pojo.domain;

public class RuleInfo {
    public int type;
    public String content;
}
