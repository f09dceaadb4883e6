/*
 * Response wrapper whose getData returns its ItemData field, which has no setter here.
 */
package unnamed;

import android.taobao.apirequest.BaseOutDo;

public class ItemResponse extends BaseOutDo {

	private ItemData item;

	@Override
	public Object getData() {
		return item;
	}

}
