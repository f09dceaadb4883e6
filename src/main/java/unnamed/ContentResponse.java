/*
 * Serializable response whose getData returns the ContentData field; that type is Serializable
 * too.
 */
package unnamed;

import android.taobao.apirequest.BaseOutDo;

import java.io.Serializable;

public class ContentResponse extends BaseOutDo implements Serializable {

	private static final long serialVersionUID = -1095132825818530180L;

	private ContentData content;
	
	@Override
	public Object getData() {
		return content;
	}

}
