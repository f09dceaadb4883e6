/*
 * Response wrapper whose getData returns its PayData field, which has no setter here.
 */
package unnamed;

import android.taobao.apirequest.BaseOutDo;

public class PayResponse extends BaseOutDo {
	private PayData pay;

	@Override
	public Object getData() {
		return pay;
	}

}
