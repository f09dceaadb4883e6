/*
 * Response wrapper whose getData returns its ShopInfo field, which is null until assigned.
 */
package unnamed;

import android.taobao.apirequest.BaseOutDo;

public class ShopResponse extends BaseOutDo {

	private ShopInfo shop;

	@Override
	public Object getData() {
		return shop;
	}

}
