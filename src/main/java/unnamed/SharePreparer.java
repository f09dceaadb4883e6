/*
 * Turns a target platform into a filled ShareFlags message; the two IOException subclasses are its
 * declared failures.
 */
package unnamed;

import java.io.IOException;

/**
 * 分享器预处理对象
 */
public interface SharePreparer {

    /**
     * 准备信息
     */
    ShareFlags prepare(SharePlatform platform) throws AuthException, PrepareException;

    static class AuthException extends IOException {

    }

    static class PrepareException extends IOException {

    }

}
