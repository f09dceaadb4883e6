// Stand-in for the single sign-on SDK's record of a calling process: its pid and uid, and the
// time (in milliseconds) until which each auth token it reported stays valid.
package unnamed;

import java.util.HashMap;
import java.util.Map;

public class TokenInfo {

    public int pid;

    public int uid;

    public final Map<Integer, Long> tokenExpireTimes = new HashMap<Integer, Long>();
}
