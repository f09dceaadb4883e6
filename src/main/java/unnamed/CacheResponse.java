package unnamed;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * The header map and its lists must be serializable at runtime, otherwise putCache fails and
 * returns false.
 */
public class CacheResponse implements Serializable {

    /**
     * ApiCache stores entries with Java serialization. Changing this value makes existing entries
     * unreadable, and getCache then returns null.
     */
    private static final long serialVersionUID = 7346667584637656956L;

    /**
     * 缓存的状态
     *
     */
    public static enum CacheStatus {
        /**
         * 仍然新鲜的状态
         */
        FRESH,

        /**
         * 虽然可用 但需要刷新
         */
        NEED_UPDATE,

        /**
         * 已经超时
         */
        TIMEOUT
    }

    /**
     * 标识该response数据的API地址
     */
    public String url;

    /**
     * 服务器返回的响应数据
     */
    public byte[] data;

    /**
     * 返回数据的MIME类型
     */
    public String mimeType;

    /**
     * response 中的标识符
     */
    public String etag;

    /**
     * The Max Age: used to describe a cache item's state
     */
    public long maxAge;

    /**
     * 最后修改时间
     */
    public long lastModified;

    /**
     * 状态
     */
    public CacheStatus status;

    /**
     * 是否是需要刷新
     */
    public boolean needsRefresh;

    /**
     * The Map of Hearders
     */
    public Map<String, List<String>> responseHeaders;
}
