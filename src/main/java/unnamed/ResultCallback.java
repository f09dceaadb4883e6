/*
 * Callback that is handed a SpdySessionHolder once a result is available.
 */
package unnamed;

public interface ResultCallback {

    /**
     * 获取结果的回调接口
     */
    public void onResult(SpdySessionHolder holder);
}
