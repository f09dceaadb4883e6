package com.taobao.reader.task.http.response.json;

/**
 * The magazine home page (/h5/store/getMookHomePageInfo.do): the top banners, the article list,
 * the banners placed in and below it, and the magazines shown at the foot.
 */
public class MookHomePageData {

	public MookTopBannerInfo[] topBanners;

	public MookManifest[] chapters;

	public MookBottomBannerInfo[] bottomBanners;

	public MookManifest[] mooks;

	/** A banner of the pager at the top. */
	public static class MookTopBannerInfo {
		public String name;
		public String description;
		public String picUrl;
		public String smallPicUrl;
		public String link;
	}

	/** A banner inside or below the article list. */
	public static class MookBottomBannerInfo {
		public String name;
		public String description;
		public String picUrl;
		public String link;
	}
}
