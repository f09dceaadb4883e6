package unnamed;

import android.taobao.common.i.IMTOPDataObject;

/**
 * Order cancel request: the session, the reason chosen, the cancel type and the order id.
 */
public class RefundRequestData2 implements IMTOPDataObject {

	private String sid;

	private int reasonId;

	private int type;

	private long bizOrderId;

	public void setSid(String sid) {
		this.sid = sid;
	}

	public void setReasonId(int reasonId) {
		this.reasonId = reasonId;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setBizOrderId(long bizOrderId) {
		this.bizOrderId = bizOrderId;
	}
}
