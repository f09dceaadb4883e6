/*
 * Reads CPU details from Linux sysfs and procfs text files: cpu0's maximum frequency as an int
 * taken from the file's first line, and the text after the colon on the first line of
 * /proc/cpuinfo. A missing file or an I/O error is swallowed, yielding 0 or null.
 */
package unnamed;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

public final class CpuInfo {
    public static int readMaxCpuFreq() {
        // Returns the file's integer as written, with no unit conversion.
        return readIntFromFile("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq");
    }

    private static int readIntFromFile(String path) {
        FileReader fileReader = null;
        BufferedReader bufferedReader = null;
        // Stays 0 when the file is missing, unreadable or empty.
        int val = 0;
        try {
            fileReader = new FileReader(path);
            bufferedReader = new BufferedReader(fileReader);
            String line = bufferedReader.readLine();
            if (line != null) {
                // A first line that is not an integer throws NumberFormatException to the caller,
                // since only file and I/O exceptions are caught.
                val = Integer.parseInt(line.trim());
            }
        } catch (FileNotFoundException ignore) {
        } catch (IOException ignore) {
        } finally {
            // Each reader is closed in its own try, so a failure closing one does not skip the
            // other.
            if (fileReader != null) {
                try {
                    fileReader.close();
                } catch (IOException ignore) {
                }
            }
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                }
            }
        }
        return val;
    }

    public static String readCpuModel() {
        String result = null;
        FileReader fileReader = null;
        BufferedReader bufferedReader = null;
        try {
            fileReader = new FileReader("/proc/cpuinfo");
            bufferedReader = new BufferedReader(fileReader);
            String line = bufferedReader.readLine();
            if (line != null) {
                // The limit of 2 keeps later colons in the value, e.g. "model name\t: Foo: Bar"
                // gives "Foo: Bar". The line needs a colon followed by whitespace; otherwise
                // arrays[1] throws ArrayIndexOutOfBoundsException, which is not caught.
                String[] arrays = line.split(":\\s+", 2);
                result = arrays[1];
            }
        } catch (FileNotFoundException ignore) {
        } catch (IOException ignore) {
        } finally {
            if (fileReader != null) {
                try {
                    fileReader.close();
                } catch (IOException ignore) {
                }
            }
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                }
            }
        }
        return result;
    }
}
