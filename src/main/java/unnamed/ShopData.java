/*
 * Empty class implementing IMTOPDataObject, with no fields or methods of its own.
 */
package unnamed;

import android.taobao.common.i.IMTOPDataObject;

public class ShopData implements IMTOPDataObject {

}
