/*
 * Stand-in for the vendor's old API layer (android.taobao.apirequest.ApiCallback): a request that
 * names its URL and parses the answer's bytes (see ApiRequestMgr).
 */
package android.taobao.apirequest;

public interface ApiCallback {

    String getApiUrl();

    Object syncPaser(byte[] data);
}
