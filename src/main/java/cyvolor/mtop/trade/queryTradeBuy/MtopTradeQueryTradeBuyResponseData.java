/*
 * Response data type for mtop.trade.queryTradeBuy that declares no fields.
 */
package cyvolor.mtop.trade.queryTradeBuy;

import mtopsdk.mtop.domain.IMTOPDataObject;

public class MtopTradeQueryTradeBuyResponseData implements IMTOPDataObject {
}
