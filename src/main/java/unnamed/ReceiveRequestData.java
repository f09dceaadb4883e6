/*
 * Request payload holding a sid and a string order id, both set only through setters.
 */
package unnamed;

import android.taobao.common.i.IMTOPDataObject;

public class ReceiveRequestData implements IMTOPDataObject {

	private String sid;
	
	private String orderId;

	public void setSid(String sid) {
		this.sid = sid;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}
	
}
