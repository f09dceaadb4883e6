/*
 * Query payload with a status id, a query string and an archive flag; only the status id has a
 * getter.
 */
package unnamed;

import android.taobao.common.i.IMTOPDataObject;

public class OrderQueryData implements IMTOPDataObject {

	private int statusId;
	
	private String query;
	
	public int getStatusId() {
		return statusId;
	}

	public void setStatusId(int statusId) {
		this.statusId = statusId;
	}

	public void setQuery(String q) {
		query = q;
	}

	private boolean archive;
	
	public void setArchive(boolean archive) {
		this.archive = archive;
	}
	
}
