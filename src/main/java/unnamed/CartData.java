/*
 * Empty data object, held as the payload field of CartResponse.
 */
package unnamed;

import android.taobao.common.i.IMTOPDataObject;

public class CartData implements IMTOPDataObject {

}
