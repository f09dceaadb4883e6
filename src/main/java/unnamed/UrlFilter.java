/*
 * Base for URL filters; subclasses decide acceptance and may honor enabled.
 */
package unnamed;

public abstract class UrlFilter {

	protected boolean enabled = true;
	public abstract boolean accept(String url);
}
