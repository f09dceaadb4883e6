package unnamed;

import android.taobao.common.i.IMTOPDataObject;

/**
 * Order rating request: the order, the session and the rating texts of the main order and of its
 * sub orders.
 */
public class OrderRateInfo implements IMTOPDataObject {

	private String orderId;

	private String sid;

	private String mainOrderRateInfo;

	private String subOrderRateInfo;

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public void setSid(String sid) {
		this.sid = sid;
	}

	public void setMainOrderRateInfo(String mainOrderRateInfo) {
		this.mainOrderRateInfo = mainOrderRateInfo;
	}

	public void setSubOrderRateInfo(String subOrderRateInfo) {
		this.subOrderRateInfo = subOrderRateInfo;
	}
}
