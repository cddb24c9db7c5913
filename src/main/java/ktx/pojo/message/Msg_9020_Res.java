/*
 * Reply with Result, one Matchseason and an ArrayList of MAchievement, declared as the concrete
 * ArrayList type rather than List.
 */
package ktx.pojo.message;

import java.util.ArrayList;

import ktx.pojo.domain.MAchievement;
import ktx.pojo.domain.Matchseason;

public class Msg_9020_Res {
    public int Result ;
    public Matchseason matchseason ;
    public ArrayList<MAchievement> malist;
}
