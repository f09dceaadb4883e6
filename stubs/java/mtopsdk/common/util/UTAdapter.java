/*
 * Stand-in for the vendor MTOP SDK's user-track adapter (mtopsdk.common.util.UTAdapter): the
 * statistics event goes to the log.
 */
package mtopsdk.common.util;

import java.util.Arrays;

public class UTAdapter {

    public static void commit(String page, int eventId, Object arg1, Object arg2, Object arg3, String... args) {
        TBSdkLog.d("mtopsdk.UTAdapter", page + " " + eventId + " " + arg1 + " " + arg2 + " " + arg3 + " "
                + Arrays.toString(args));
    }
}
