/*
 * Serializable holder for one string, exposed read-only through getContent.
 */
package unnamed;

import java.io.Serializable;

public class ContentData implements Serializable {

	private static final long serialVersionUID = 4988018007703728020L;
	private String content;

	public String getContent() {
		return content;
	}
}
