/*
 * Loads a native library through System.loadLibrary and tries again after each
 * UnsatisfiedLinkError.
 */
package unnamed;

/**
 * 按名字加载本地库
 */
public class NativeLoader {

    /**
     * 加载lib{name}.so，失败时最多尝试attempts次
     *
     * @return 是否已加载
     */
    public static boolean loadLibrary(String name, int attempts) {
        // Math.max ensures at least one try, so an attempts value of 0 or below still loads once.
        for (int i = 0; i < Math.max(attempts, 1); i++) {
            try {
                System.loadLibrary(name);
                return true;
            } catch (UnsatisfiedLinkError e) {
                LogUtils.warn("NativeLoader", "load " + name + " failed: " + e.getMessage());
            }
        }
        return false;
    }
}
