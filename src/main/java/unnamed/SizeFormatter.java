/*
 * Formats a byte count with a B, K or M suffix and at most one decimal place.
 */
package unnamed;

import java.text.DecimalFormat;

public class SizeFormatter {
    private static final DecimalFormat decimalFormat = new DecimalFormat("0.#");

    public static String formatSize(long bytes) {
        // Thresholds are strict: 1024 gives "1024B" and 1536 gives "1.5K".
        if (bytes > 1024 * 1024) {
            return decimalFormat.format((float) bytes / 1024 / 1024) + "M";
        } else if (bytes > 1024) {
            return decimalFormat.format((float) bytes / 1024) + "K";
        } else {
            return bytes + "B";
        }
    }
}
