/*
 * Reply bundling a Result code, one Version and a list of LbInfo entries.
 */
package ktx.pojo.message;

import java.util.List;

import ktx.pojo.domain.LbInfo;
import ktx.pojo.domain.Version;

public class Msg_9002_Res {
    public int  Result ;
    public Version VersionInfo ;
    public List<LbInfo> Lblist ;
}
