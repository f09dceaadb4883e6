/*
 * Callback that receives a resolved URL and a request type.
 */
package unnamed;

public interface FilterListener {

	public void onFilterResult(UrlInfo urlInfo, int reqType);
}
