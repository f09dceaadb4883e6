/*
 * Response wrapper for mtop.trade.queryTradeBuy that extends BaseOutDo and overrides getData to
 * return the typed payload stored through setData.
 */
package cyvolor.mtop.trade.queryTradeBuy;

import mtopsdk.mtop.domain.BaseOutDo;

public class MtopTradeQueryTradeBuyResponse extends BaseOutDo {
    private MtopTradeQueryTradeBuyResponseData data;
    
    @Override
    public MtopTradeQueryTradeBuyResponseData getData() {
        return this.data;
    }
    
    public void setData(MtopTradeQueryTradeBuyResponseData data) {
        this.data = data;
    }
}
