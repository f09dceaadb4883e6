/*
 * Reports the device's connectivity as a text label and finds a local IPv4 address by walking the
 * network interfaces. Neither method keeps any state.
 */
package unnamed;

import android.content.Context;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

/**
 * 网络状态与本机地址
 */
public class NetworkUtils {

    /**
     * @return "wifi"、"mobile"，无网络时为"none"
     */
    public static String getNetworkState(Context context) {
        // Wi-Fi is checked first, so a device with both Wi-Fi and mobile data reports "wifi".
        if (AndroidUtil.isWifiConnected(context)) {
            return "wifi";
        }
        return AndroidUtil.isNetworkAvailable(context) ? "mobile" : "none";
    }

    /**
     * 本机第一个非回环的IPv4地址，没有时返回null
     */
    public static String getLocalIpAddress() {
        try {
            Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
            // NetworkInterface.getNetworkInterfaces returns null when the device has no
            // interfaces, so the loop checks for null before using it.
            while (interfaces != null && interfaces.hasMoreElements()) {
                Enumeration<InetAddress> addresses = interfaces.nextElement().getInetAddresses();
                while (addresses.hasMoreElements()) {
                    InetAddress address = addresses.nextElement();
                    // Loopback and IPv6 addresses are skipped, and the first match in enumeration
                    // order is returned.
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (SocketException e) {
            // The exception is only printed, and the method then falls through to return null.
            e.printStackTrace();
        }
        return null;
    }
}
