package unnamed;

import android.taobao.apirequest.BaseOutDo;

/**
 * Order detail response; the detail is kept as parsed.
 */
public class PayloadOutDo extends BaseOutDo {

	private Object data;

	@Override
	public Object getData() {
		return data;
	}
}
