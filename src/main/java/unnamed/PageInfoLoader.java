/*
 * Loads the banner-and-cards data for one category from /getPageInfo.do into a BannerCardData.
 */
package unnamed;

import android.app.Activity;

public class PageInfoLoader extends DataLoader<BannerCardData> {

	private String categoryId;
	public PageInfoLoader(Activity activity, String categoryId) {
		super(activity);
		this.categoryId = categoryId;
	}

	@Override
	protected Class<BannerCardData> getDataClass() {
		return BannerCardData.class;
	}

	@Override
	protected String getPath() {
		return "/getPageInfo.do";
	}

	@Override
	protected String getQueryParams() {
		// Builds the query from the category id alone and does not call the inherited
		// getQueryParams; id "7" gives "&categoryId=7".
		return "&categoryId=" + categoryId;
	}

}
