package unnamed;

import android.taobao.common.i.IMTOPDataObject;
import mtopsdk.mtop.domain.IMTOPDataObject;

/**
 * Declares no fields; used as the payload type of CartResponse.
 */
public class CartData implements IMTOPDataObject {

}
