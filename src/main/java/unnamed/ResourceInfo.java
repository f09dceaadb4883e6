package unnamed;

/**
 * What the web cache keeps about a stored resource, taken from its response headers.
 */
public class ResourceInfo {

    public String url;

    /** The time in milliseconds after which the stored copy is stale. */
    public long expireTime;

    public long lastModified;

    public String etag;

    public String mimeType;

    public String encoding;
}
