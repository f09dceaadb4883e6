/*
 * Stand-in for the vendor's old API layer (android.taobao.apirequest.ApiProperty): how a request is
 * sent. The stand-in honours the method (GET, or POST with the query as form body); every request
 * goes to the network, so priority, cache policy and cache key are only kept.
 */
package android.taobao.apirequest;

public class ApiProperty {

    private boolean post;
    private int priority;
    private int cachePolicy;
    private String cacheKey;

    public void setPost(boolean post) {
        this.post = post;
    }

    public boolean isPost() {
        return post;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public void setCachePolicy(int cachePolicy) {
        this.cachePolicy = cachePolicy;
    }

    public void setCacheKey(String cacheKey) {
        this.cacheKey = cacheKey;
    }
}
