/*
 * Fetches all rank groups from /getRanks.do with no query parameters. It overrides the API prefix
 * to "/api3", which none of the other loaders here do.
 */
package unnamed;

import android.app.Activity;

public class RankListLoader extends DataLoader<RankListData> {
	public RankListLoader(Activity activity) {
		super(activity);
	}
	@Override
	protected Class<RankListData> getDataClass() {
		return RankListData.class;
	}
	@Override
	protected String getPath() {
		return "/getRanks.do";
	}
	@Override
	protected String getQueryParams() {
		return "";
	}
	@Override
	protected String getApiPrefix() {
		return "/api3";
	}
}
