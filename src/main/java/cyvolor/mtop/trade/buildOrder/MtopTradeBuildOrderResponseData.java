/*
 * Response data type for mtop.trade.buildOrder that declares no fields.
 */
package cyvolor.mtop.trade.buildOrder;

import mtopsdk.mtop.domain.IMTOPDataObject;

public class MtopTradeBuildOrderResponseData implements IMTOPDataObject {
}
