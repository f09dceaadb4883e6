/*
 * Shop name and id pair, readable through getters, with no setters here.
 */
package unnamed;

import android.taobao.common.i.IMTOPDataObject;

public class ShopInfo implements IMTOPDataObject {
	
	private String shopName;
	
	private String shopId;

	public String getShopName() {
		return shopName;
	}

	public String getShopId() {
		return shopId;
	}
	
}
