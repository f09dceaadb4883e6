/*
 * Builds and inspects the URLs a magazine WebView works with. getExtraInfoForImage composes an
 * image-request suffix from the screen width, the dimensions parsed out of the URL, the Wi-Fi
 * state and the API level, picking a width from SCALE_SIZE when the image is wider than the
 * screen. appendMookIdentify writes the identify, content, chapter and page parameters that
 * isMookUri detects and MookWebClient reads back. The suffix helpers map a URL path's extension to
 * a MIME type through a table built once from MimeTypeEnum.
 */
package com.taobao.reader.magazine;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import unnamed.AndroidUtil;
import unnamed.NumberUtil;
import unnamed.ReaderRuntime;

public class MookUri {

	public static final String SCHEME_MOOK = "mook";
	
	public static final String AUTHORITY_MAGAZINE = "taobao";
	
	/** 杂志标识**/
	public static final String IDENTIFY = "mk_identify";
	/** 文章ID **/
	public static final String CONTENT_ID= "content_id";
	/** 间关ID**/
	public static final String CHAPTER_ID = "mk_chapter_id";
	/** 间关标号**/
	public static final String CHAPTER_INDEX = "mk_chapter_index";
	/** 页码**/
	public static final String PAGE_INDEX = "mk_page_index";
	
	
	/**
	 * Matches two runs of one to five digits joined by a hyphen, read as width-height.
	 */
	private static final String REGEX_DIMEN = "\\d{1,5}-\\d{1,5}";
	
	public static final String SUFFIX_WEBP = ".webp";

	/**
	 * Rows are {width, height} in ascending width; getMostApproachSize returns a row itself, so
	 * callers must not write into it.
	 */
	private static final int[][] SCALE_SIZE = new int[][] { { 490, 490 },
		{ 500, 450 }, { 540, 540 }, { 560, 560 }, { 570, 10000 },
		{ 580, 10000 }, { 600, 600 }, { 620, 10000 }, { 640, 640 },
		{ 670, 670 }, { 720, 720 }, { 728, 728 }, { 760, 760 },
		{ 790, 10000 }, { 960, 960 }, { 970, 970 }, { 1200, 1200 }, };

	/**
	 * Keyed by suffix without the dot, all lower case, so getMimeType lowercases before lookup.
	 */
	private static Map<String, String> mimeTypes = new HashMap<String, String>();

	static {
		for (MimeTypeEnum type : MimeTypeEnum.values()) {
			mimeTypes.put(type.getSuffix(), type.getMimeType());
		}
	}

	
	/**
	 * Result is "_", then "WxH" only if rescaled, then a quality part, then "_.webp" if allowed.
	 * Example: a URL containing 800-600, screen width 720, Wi-Fi, API 19: 800 > 720, nearest row
	 * {720, 720}, giving "_720x720Q85.jpg_.webp". URLs ending in png get the WebP part only from
	 * API 19, others from API 14.
	 */
	public static String getExtraInfoForImage(String url){
		StringBuilder sb = appendDimmenSuffix(url);
		if (url.endsWith("png")) {
			if (Build.VERSION.SDK_INT >= 19) {
				appendSuffix(sb, true);
			} else {
				appendSuffix(sb, false);
			}
		} else {
			appendSuffix(sb, true);
		}
		return sb.toString();
	}

	public static void appendSuffix(StringBuilder sb, boolean isSupportWEBP) {
		if (sb != null) {
			Context context = ReaderRuntime.getInstance().getContext();
			if(AndroidUtil.isWifiConnected(context)){
				sb.append("Q85.jpg");
			}else{
				sb.append("Q60.jpg");
			}
			// Both the API-level check and the caller's flag must allow WebP.
			if (isSupportWEBP() && isSupportWEBP) {
				sb.append("_");
				sb.append(SUFFIX_WEBP);
			}
		}
	}
	public static StringBuilder appendDimmenSuffix(String url) {
		StringBuilder sb = new StringBuilder();
		Context context = ReaderRuntime.getInstance().getContext();
		// Without a context nothing is appended here, not even the "_".
		if(context != null){
			int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
			sb.append("_");
			//图片真实宽高
			int[] size = parseImageDimenFromUrl(url);
			// A URL with no parsable dimensions yields width 0, so no size is appended.
			if(size[0] > screenWidth ){
				size = getMostApproachSize(screenWidth);
				sb.append(size[0]);
				sb.append("x");
				sb.append(size[1]);
			}
		}
		return sb;
	}
	public static int[] getMostApproachSize(int width) {
		int count = SCALE_SIZE.length;
		int minDistance = Integer.MAX_VALUE;
		int target = 0;
		// Strict < keeps the earlier row on ties: width 575 is 5 from both 570 and 580 and yields
		// {570, 10000}.
		for (int i = 0; i < count; i++) {
			int scaleWidth = SCALE_SIZE[i][0];
			int distance = Math.abs(scaleWidth - width);
			if (distance < minDistance) {
				minDistance = distance;
				target = i;
			}
		}
		return SCALE_SIZE[target];
	}
	public static int[] parseImageDimenFromUrl(String url) {
		int[] s = new int[2];
		Pattern pattern = Pattern.compile(REGEX_DIMEN);
		Matcher m = pattern.matcher(url);
		String str = null;
		// Keeps the last match, so "a_100-50/b_800-600.jpg" yields 800-600.
		while (m.find()) {
			str = m.group();
		}
		// With no match the array stays {0, 0}.
		if (!TextUtils.isEmpty(str)) {
			String[] size = str.split("-");
			if (size != null && size.length == 2 && !TextUtils.isEmpty(size[0])
					&& !TextUtils.isEmpty(size[1])) {
				s[0] = NumberUtil.parseInt(size[0]);
				s[1] = NumberUtil.parseInt(size[1]);
			}
		}
		return s;
	}

	// 仅在Android 4.0及以上使用WEBP
	private static boolean isSupportWEBP() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
	}
	
	/**
	 * 默认追加当前的文章,杂志，间关，第几页信息
	 * @param base
	 * @param identify
	 * @param mgId
	 * @param chapterId
	 * @param chapterIndex
	 * @param pageIndex
	 * @return
	 */
	public static String appendMookIdentify(String base, String identify, long mgId, long chapterId, int chapterIndex , int pageIndex){
		StringBuilder sb = new StringBuilder(base);
		boolean has = base.contains("?");
		if(has){
			sb.append("&");
		}else{
			sb.append("?");
		}
		sb.append(IDENTIFY).append("=").append(identify);
		sb.append("&").append(CONTENT_ID).append("=").append(mgId);
		sb.append("&").append(CHAPTER_ID).append("=").append(chapterId);
		
		// The written chapter index is one less than passed, e.g. 3 becomes 2; pageIndex is
		// written as given.
		chapterIndex--;
		sb.append("&").append(CHAPTER_INDEX).append("=").append(chapterIndex);
		sb.append("&").append(PAGE_INDEX).append("=").append(pageIndex);
		return sb.toString();
	}
	/**
	 * 是否Mook的链接
	 * @param url
	 * @return
	 */
	public static boolean isMookUri(String url){
		// Substring test on the parameter name anywhere in the URL, not a parsed query check.
		return url.contains(IDENTIFY);
	}
	/**
	 * 是否淘客的链接
	 * @param url
	 * @return
	 */
	public static boolean isTaoKe(String url){
		return false;
	}
	/**
	 * 是否js或css资源
	 * @param url
	 * @return
	 */
	public static boolean isRes(String url){
		String suffix = getSuffix(url);
		// Case-sensitive: a path ending in .JS is not matched here.
		return MimeTypeEnum.JS.getSuffix().equals(suffix) 
				||MimeTypeEnum.CSS.getSuffix().equals(suffix);
	}
	
	/**
	 * 是否图片请求
	 * @param url
	 * @return
	 */
	public static boolean isImg(String url){
		String mime = getMimeType(url);
		// True only for jpg, jpeg, png, webp and gif suffixes in any case; unknown suffixes give
		// "" and fail.
		return mime.startsWith("image");
		
	}
	
	public static boolean isHtml(String url){
		boolean ret = false;
		if(!TextUtils.isEmpty(url)){
			final Uri uri = Uri.parse(url);
			String path = uri.getPath();
			// Paths are compared case-sensitively; an empty or root path counts as HTML, while a
			// null path or empty URL gives false.
			ret = path != null && (path.endsWith("."+MimeTypeEnum.HTM.getSuffix())
					|| path.endsWith("."+MimeTypeEnum.HTML.getSuffix())
					|| path.endsWith("."+MimeTypeEnum.XHTML.getSuffix())
					|| TextUtils.isEmpty(path)
					|| "/".equals(path));
		}
		return ret;
	}

	public static String getSuffix(String url) {
		String ret = "";
		if(TextUtils.isEmpty(url)){
			return ret;
		}
		final Uri uri = Uri.parse(url);
		String path = uri.getPath();
		if(path != null){
			// Only the URI path is examined, so query and fragment are ignored; a dot in a
			// directory name, as in /a.b/c, yields "b/c".
			int index = path.lastIndexOf(".");
			if(index != -1){
				ret = path.substring(index+1);
			}
		}
		return ret;
	}

	public static String getFileName(String url) {
		String ret = "";
		if(TextUtils.isEmpty(url)){
			return ret;
		}
		final Uri uri = Uri.parse(url);
		String path = uri.getPath();
		// Returns the whole path, such as /x/y.png, not only its last segment; may be null for a
		// URI without a path.
		ret = path;
		return ret;
	}

	public static String getMimeType(String url) {
		String suffix = getSuffix(url);
		String mimeType=mimeTypes.get(suffix.toLowerCase());
		return (mimeType == null) ? "" : mimeType;
	}

	/**
	 * 判断两个MimeType的主类型是否一致
	 */
	public static boolean isMimeTypeMainEqual(String main, String mimeType) {
		boolean ret = false;
		if(!TextUtils.isEmpty(main) && !TextUtils.isEmpty(mimeType)){
			String[] ms = main.split("/");
			String[] mt = mimeType.split("/");
			// Only the part before the first slash is compared, ignoring case: "image/png" and
			// "IMAGE/gif" match, and a bare "image" matches "image/webp".
			if(ms != null && ms[0] != null && mt != null && mt[0] != null && ms[0].equalsIgnoreCase(mt[0])){
				ret = true;
			}
		}
		return ret;
	}


	public static enum MimeTypeEnum {
		JS("js", "application/x-javascript"), 
		CSS("css", "text/css"), 
		JPG("jpg", "image/jpeg"), 
		JPEG("jpeg", "image/jpeg"), 
		PNG("png", "image/png"), 
		WEBP("webp", "image/webp"), 
		GIF("gif", "image/gif"), 
		HTM("htm", "text/html"),
		HTML("html", "text/html"),
		XHTML("xhtml", "text/html");

		private String suffix;
		private String mimeType;

		private MimeTypeEnum(String suffix, String mimeType) {
			this.suffix = suffix;
			this.mimeType = mimeType;
		}

		public String getSuffix() {
			return suffix;
		}

		public void setSuffix(String suffix) {
			this.suffix = suffix;
		}

		public String getMimeType() {
			return mimeType;
		}

		public void setMimeType(String mimeType) {
			this.mimeType = mimeType;
		}
	}
}
