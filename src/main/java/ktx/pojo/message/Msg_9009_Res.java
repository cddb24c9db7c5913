/*
 * Reply with Result, a list of UserRank and one extra UserRank, myrank.
 */
package ktx.pojo.message;

import java.util.List;

import ktx.pojo.domain.UserRank;

public class Msg_9009_Res {
    public int Result ;
    public List<UserRank> datalist ;
    public UserRank myrank;
}
