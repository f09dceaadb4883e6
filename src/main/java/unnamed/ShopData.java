package unnamed;

import android.taobao.common.i.IMTOPDataObject;
import mtopsdk.mtop.domain.IMTOPDataObject;

/**
 * Declares no fields; it carries no shop attributes of its own.
 */
public class ShopData implements IMTOPDataObject {

}
