/*
 * Pages through one special rank, chosen by id, via /getSpecialRank.do. Total and books are read
 * from RankData, and an optional VIP filter is added to the query.
 */
package unnamed;

import android.app.Activity;
import android.widget.ArrayAdapter;

import com.taobao.reader.mall.dataobject.BaseDataDO;

public class SpecialRankLoader extends ListLoader<RankData, BaseDataDO.BookInfo> {

	private final long rankId;
	public SpecialRankLoader(Activity activity,
			ArrayAdapter<BaseDataDO.BookInfo> adapter, long rankId) {
		super(activity, adapter);
		this.rankId = rankId;
	}

	/**
	 * This is a boxed Boolean that getQueryParams unboxes, so setting it to null leads to a
	 * NullPointerException there.
	 */
	private Boolean vipOnly = false;

	public void setVipOnly(Boolean vipOnly) {
		this.vipOnly = vipOnly;
	}

	@Override
	protected int parseTotal(RankData data) {
		// With no rank object, the total is zero and parseItems returns null.
		return data.rank == null ? 0 : data.rank.total;
	}

	@Override
	protected BaseDataDO.BookInfo[] parseItems(RankData data) {
		return data.rank == null ? null : data.rank.books;
	}

	@Override
	protected Class<RankData> getDataClass() {
		return RankData.class;
	}

	@Override
	protected String getPath() {
		return "/getSpecialRank.do";
	}

	@Override
	protected String getQueryParams() {
		// With rankId 5 the suffix is "&rankId=5", plus "&isVip=1" when vipOnly is true. A change
		// made through setVipOnly affects the next query that is built.
		return vipOnly ? super.getQueryParams() + "&rankId=" + rankId + "&isVip=1"
				: super.getQueryParams() + "&rankId=" + rankId;
	}

	@Override
	protected String getCachePath() {
		return null;
	}
}
