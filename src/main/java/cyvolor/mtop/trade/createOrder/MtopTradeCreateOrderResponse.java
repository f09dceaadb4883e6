package cyvolor.mtop.trade.createOrder;

import mtopsdk.mtop.domain.BaseOutDo;

public class MtopTradeCreateOrderResponse extends BaseOutDo {
    /** The answer's data object as JSON text. */
    private String data;

    @Override
    public String getData() {
        return this.data;
    }
}
