package cyvolor.mtop.trade.buildOrder;

import mtopsdk.mtop.domain.BaseOutDo;

public class MtopTradeBuildOrderResponse extends BaseOutDo {
    /** The answer's data object as JSON text. */
    private String data;

    @Override
    public String getData() {
        return this.data;
    }
}
