/*
 * Loads the first page of one fixed special rank and, when the data arrives, appends its books
 * straight into the given adapter. It then hands off to the base onDataLoaded.
 */
package unnamed;

import android.app.Activity;
import android.widget.ArrayAdapter;

import com.taobao.reader.mall.dataobject.BaseDataDO;

public class RankFirstPageLoader extends DataLoader<RankData> {
	private ArrayAdapter<BaseDataDO.BookInfo> adapter;
	
	public RankFirstPageLoader(Activity activity,
			ArrayAdapter<BaseDataDO.BookInfo> adapter) {
		super(activity);
		this.adapter = adapter;
	}

	@Override
	protected Class<RankData> getDataClass() {
		return RankData.class;
	}

	@Override
	public void onDataLoaded() {
		RankData data = getData();
		if (data != null) {
			// Locking on the activity keeps these adds from interleaving with any other code that
			// synchronizes on the same activity.
			synchronized (activity) {
				// 添加数据时不触发通知
				adapter.setNotifyOnChange(false);

				if (data != null) {
					if (data.rank != null) {
						if (data.rank.books != null) {
							for (BaseDataDO.BookInfo item : data.rank.books) {
								adapter.add(item);
							}
						}
					}
				}
			}
		}
		super.onDataLoaded();
	}
	@Override
	protected String getPath() {
		return "/getSpecialRank.do";
	}
	@Override
	protected String getQueryParams() {
		// The fixed values give "&page=1&pageSize=64&rankId=-300". The inherited params are not
		// used, so only this first page is requested.
		StringBuilder sb = new StringBuilder();
		
		sb.append("&page=").append(1).append("&pageSize=").append(64).append(
		"&rankId=-300");
		
		return sb.toString();
	}
	@Override
	protected String getCachePath() {
		return null;
	}
}
