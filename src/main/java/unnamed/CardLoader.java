/*
 * Base paged loader for one card fetched from /getCardInfo.do. It fixes the response type to
 * CardData, reads the total null-safely, and appends the card id to the inherited query string.
 * Subclasses such as VipCardLoader supply parseItems.
 */
package unnamed;

import android.app.Activity;
import android.widget.ArrayAdapter;

import com.taobao.reader.mall.dataobject.BaseDataDO;

public abstract class CardLoader<T extends BaseDataDO.ItemBase> extends
		ListLoader<CardData, T> {
	protected CardLoader(Activity activity,
			ArrayAdapter<T> adapter, long cardId) {
		super(activity, adapter);
		this.cardId = cardId;
	}
	private final long cardId;
	
	@Override
	protected int parseTotal(CardData data) {
		return data.card == null ? 0 : data.card.total;
	}
	@Override
	protected Class<CardData> getDataClass() {
		return CardData.class;
	}
	@Override
	protected String getPath() {
		return "/getCardInfo.do";
	}
	@Override
	protected String getQueryParams() {
		// Appends after the inherited params, so cardId 42 adds "&cardId=42" to whatever
		// ListLoader returns.
		return super.getQueryParams() + "&cardId=" + cardId;
	}
	@Override
	protected String getCachePath() {
		return null;
	}
}
