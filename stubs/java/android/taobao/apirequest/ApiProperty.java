/*
 * Stand-in for the vendor's old API layer (android.taobao.apirequest.ApiProperty): how a request is
 * sent. Every request goes to the network at once, so priority, cache policy and cache key change
 * nothing.
 */
package android.taobao.apirequest;

public class ApiProperty {

    public void setPriority(int priority) {
    }

    public void setCachePolicy(int cachePolicy) {
    }

    public void setCacheKey(String cacheKey) {
    }
}
