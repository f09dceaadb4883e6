/*
 * Holds one resolution result: the URL, an integer code (0 until set), the matching pattern and
 * extracted parameters. setParams ignores null, so getParams never returns null.
 */
package unnamed;

import java.util.HashMap;
import java.util.Map;

public class UrlInfo {

	private String url;
	private int code;
	private String rule;
	private Map<String, String> params = new HashMap<String, String>();

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public void setRule(String rule) {
		this.rule = rule;
	}

	public Map<String, String> getParams() {
		return params;
	}

	public void setParams(Map<String, String> params) {
		if(params != null){
			this.params = params;
		}
	}
}
