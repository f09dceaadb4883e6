/*
 * Response data type for mtop.trade.adjustBuildOrder that declares no fields.
 */
package cyvolor.mtop.trade.adjustBuildOrder;

import mtopsdk.mtop.domain.IMTOPDataObject;

public class MtopTradeAdjustBuildOrderResponseData implements IMTOPDataObject {
}
