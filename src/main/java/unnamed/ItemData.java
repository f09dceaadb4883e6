/*
 * Empty data object, held as the payload field of ItemResponse.
 */
package unnamed;

import android.taobao.common.i.IMTOPDataObject;

public class ItemData implements IMTOPDataObject {

}
