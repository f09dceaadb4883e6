/*
 * Payment request payload with a sid, a numeric order id and an integer pay type, each set by its
 * own setter.
 */
package unnamed;

import android.taobao.common.i.IMTOPDataObject;

public class PayRequestData implements IMTOPDataObject {
	private String sid;
	private long orderId;
	private int payType;
	
	public void setSid(String sid) {
		this.sid = sid;
	}

	public void setOrderId(long orderId) {
		this.orderId = orderId;
	}

	public void setPayType(int payType) {
		this.payType = payType;
	}
	
}
