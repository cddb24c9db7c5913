/*
 * Request with Mac, an int Points and a nested User, null until assigned.
 */
package ktx.pojo.message;

import ktx.pojo.domain.User;

public class Msg_9003_Req {
    public String Mac ;
    public int Points ;
    public User UserData ;

}
