/*
 * Response wrapper whose getData returns the CancelData field, which is null until something
 * assigns it.
 */
package unnamed;

import android.taobao.apirequest.BaseOutDo;

public class CancelResponse extends BaseOutDo {

	private CancelData cancel;

	@Override
	public Object getData() {
		return cancel;
	}

}
