/*
 * Stand-in for loading libathena and libathenaAgent, the native book layout and render engine,
 * which can't be had: a Robolectric shadow of unnamed.NativeLoader that reports those two loaded,
 * since ShadowAthena stands in for them. Any other library (libwebp, ...) is loaded for real here,
 * outside the instrumented class where Robolectric would skip System.loadLibrary, so a library
 * that is missing stays reported as not loaded.
 */
package stub.athena;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import unnamed.NativeLoader;

@Implements(NativeLoader.class)
public class ShadowNativeLoader {

    @Implementation
    protected static boolean loadLibrary(String name, int attempts) {
        if ("athena".equals(name) || "athenaAgent".equals(name)) {
            return true;
        }
        for (int i = 0; i < Math.max(attempts, 1); i++) {
            try {
                System.loadLibrary(name);
                return true;
            } catch (UnsatisfiedLinkError e) {
                // Tried again up to attempts times, as NativeLoader does.
            }
        }
        return false;
    }
}
