/*
 * Request payload carrying only a sid, set through setSid.
 */
package unnamed;

import android.taobao.common.i.IMTOPDataObject;

public class SidRequestData implements IMTOPDataObject {

	private String sid;
	
	public void setSid(String sid) {
		this.sid = sid;
	}

}
