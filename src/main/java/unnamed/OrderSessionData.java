package unnamed;

import android.taobao.common.i.IMTOPDataObject;

/**
 * Request about one order of the signed-in session: orderId and sid, both default null.
 */
public class OrderSessionData implements IMTOPDataObject {

	private String orderId;

	private String sid;

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public void setSid(String sid) {
		this.sid = sid;
	}
}
