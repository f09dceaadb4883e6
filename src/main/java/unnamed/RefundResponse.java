/*
 * Response wrapper whose getData returns its RefundData field, which has no setter here.
 */
package unnamed;

import android.taobao.apirequest.BaseOutDo;

public class RefundResponse extends BaseOutDo {

	private RefundData refund;

	@Override
	public Object getData() {
		return refund;
	}

}
