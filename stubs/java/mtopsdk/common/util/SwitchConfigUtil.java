/*
 * Stand-in for the vendor MTOP SDK's switch reader (mtopsdk.common.util.SwitchConfigUtil), which
 * reads switches pushed by the remote config centre. No config centre serves this host, so every
 * switch keeps the caller's default.
 */
package mtopsdk.common.util;

public class SwitchConfigUtil {

    public static String getSwitchConfig(String groupName, String key, String defaultValue) {
        return defaultValue;
    }
}
