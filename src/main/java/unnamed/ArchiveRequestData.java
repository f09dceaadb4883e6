/*
 * Request payload carrying a sid string, a numeric order id and an archive flag, each set through
 * its own setter.
 */
package unnamed;

import android.taobao.common.i.IMTOPDataObject;

public class ArchiveRequestData implements IMTOPDataObject {

	private long orderId;
	
	private String sid;
	
	private boolean archive = false;

	public void setSid(String sid) {
		this.sid = sid;
	}

	public void setArchive(boolean archive) {
		this.archive = archive;
	}

	public void setOrderId(long orderId) {
		this.orderId = orderId;
	}
	
}
