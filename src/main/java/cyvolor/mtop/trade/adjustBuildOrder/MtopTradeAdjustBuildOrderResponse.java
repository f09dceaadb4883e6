package cyvolor.mtop.trade.adjustBuildOrder;

import mtopsdk.mtop.domain.BaseOutDo;

public class MtopTradeAdjustBuildOrderResponse extends BaseOutDo {
    /** The answer's data object as JSON text. */
    private String data;

    @Override
    public String getData() {
        return this.data;
    }
}
