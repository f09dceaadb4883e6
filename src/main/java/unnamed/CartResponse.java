/*
 * Response wrapper whose getData returns its CartData field, which has no setter here.
 */
package unnamed;

import android.taobao.apirequest.BaseOutDo;

public class CartResponse extends BaseOutDo {

	private CartData cart;

	@Override
	public Object getData() {
		return cart;
	}

}
