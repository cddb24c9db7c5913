/*
 * Reads the same idioms table as IdiomInfo but maps only its name key and initial, so each loaded
 * row is smaller.
 */
package domain;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

@Table(name = "idioms")
public class IdiomSimple {

    @Column(autoGen = true, isId = true, name = "name")
    public String name;

    @Column(name = "initial")
    public String initial;

}
