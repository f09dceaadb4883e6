package unnamed;

import android.taobao.apirequest.BaseOutDo;

/**
 * Response of a request whose answer carries no data.
 */
public class NullOutDo extends BaseOutDo {

	@Override
	public Object getData() {
		return null;
	}
}
