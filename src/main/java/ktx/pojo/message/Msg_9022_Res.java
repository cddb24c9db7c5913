/*
 * Reply with Result and an ArrayList of RegionInfo named regionlist.
 */
package ktx.pojo.message;

import java.util.ArrayList;

import ktx.pojo.domain.RegionInfo;

public class Msg_9022_Res {
    public int Result ;
    public ArrayList<RegionInfo> regionlist ;
}
