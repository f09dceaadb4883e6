/*
 * Card loader whose items are the card's books. An optional VIP-only switch adds "&isVip=1" after
 * CardLoader's query, which already carries the card id.
 */
package unnamed;

import android.app.Activity;
import android.widget.ArrayAdapter;

import com.taobao.reader.mall.dataobject.BaseDataDO;

public class VipCardLoader extends CardLoader<BaseDataDO.BookInfo> {

	public VipCardLoader(Activity activity,
			ArrayAdapter<BaseDataDO.BookInfo> adapter, long cardId) {
		super(activity, adapter, cardId);
	}
	/**
	 * A boxed Boolean that getQueryParams unboxes, so null there throws a NullPointerException; a
	 * change applies to the next query built.
	 */
	private Boolean vipOnly = false;
	@Override
	protected BaseDataDO.BookInfo[] parseItems(CardData data) {
		return data.card == null ? null : data.card.books;
	}
	public void setVipOnly(Boolean vipOnly) {
		this.vipOnly = vipOnly;
	}
	@Override
	protected String getQueryParams() {
		return vipOnly ? super.getQueryParams() + "&isVip=1": super.getQueryParams();
	}
}
