package unnamed;

import android.taobao.common.i.IMTOPDataObject;
import mtopsdk.mtop.domain.IMTOPDataObject;

/**
 * Declares no fields; it serves as the item response payload type.
 */
public class ItemData implements IMTOPDataObject {

}
