package unnamed;

import android.taobao.apirequest.BaseOutDo;

/**
 * Response whose data is kept as parsed, without a class of its own.
 */
public class ObjectOutDo extends BaseOutDo {

	private Object data;

	@Override
	public Object getData() {
		return data;
	}
}
