/*
 * Serializable list of OrderButton items; getItems returns the field itself, so callers share that
 * list, and it is null until assigned.
 */
package unnamed;

import android.taobao.common.i.IMTOPDataObject;

import java.io.Serializable;
import java.util.ArrayList;

public class OrderItemList implements IMTOPDataObject, Serializable {

	private static final long serialVersionUID = 9158509144765387556L;
	
	private ArrayList<OrderButton> items;
	
	public ArrayList<OrderButton> getItems() {
		return items;
	}

}
