/*
 * Checked exception that writeBytes throws when the device has no space.
 */
package unnamed;

/**
 * 自定义异常. 手机存储空间不足
 *
 */
public class NoSpaceException extends Exception {
 
    public NoSpaceException(String msg) {
        super(msg);
    }
}
