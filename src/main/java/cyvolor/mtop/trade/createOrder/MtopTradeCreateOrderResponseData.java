/*
 * Response data type for mtop.trade.createOrder that declares no fields.
 */
package cyvolor.mtop.trade.createOrder;

import mtopsdk.mtop.domain.IMTOPDataObject;

public class MtopTradeCreateOrderResponseData implements IMTOPDataObject {
}
