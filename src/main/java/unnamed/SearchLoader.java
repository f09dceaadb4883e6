/*
 * Runs a keyword search through /search.do as a paged list. startRequest refuses a null or empty
 * keyword by reporting an error. Otherwise getQueryParams adds the search type, the GB2312-encoded
 * keyword and an optional category filter to the inherited paging params. Results are read from
 * SearchResultData, with total and books taken as sent.
 */
package unnamed;

import android.app.Activity;
import android.text.TextUtils;
import android.widget.ArrayAdapter;

import com.taobao.reader.mall.dataobject.BaseDataDO;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class SearchLoader extends
		ListLoader<SearchResultData, BaseDataDO.BookInfo> {
	private final int type;
	private final String keyWord;
	private final long categoryId;

	public SearchLoader(Activity activity,
			ArrayAdapter<BaseDataDO.BookInfo> adapter, int type, String keyWord,long categoryId) {
		super(activity, adapter);
		this.type = type;
		this.keyWord = keyWord;
		this.categoryId = categoryId;
	}

	@Override
	public void startRequest() {
		// TextUtils.isEmpty is true for both null and "", so neither one reaches the server.
		if (TextUtils.isEmpty(keyWord)) {
			notifyError();
		} else {
			super.startRequest();
		}
	}

	@Override
	protected int parseTotal(SearchResultData data) {
		return data.total;
	}

	@Override
	protected BaseDataDO.BookInfo[] parseItems(SearchResultData data) {
		return data.books;
	}

	@Override
	protected String getPath() {
		return "/search.do";
	}

	@Override
	protected String getQueryParams() {
		String encodedKey = null;
		try {
			// The keyword is percent-encoded as GB2312 bytes, and spaces become '+'.
			encodedKey = URLEncoder.encode(keyWord, "GB2312");
		} catch (UnsupportedEncodingException e) {
			notifyError();
		}
		StringBuilder sb = new StringBuilder(super.getQueryParams());
		sb.append("&type=").append(type).append("&content=").append(encodedKey);
		// Only a positive id adds the filter; for example categoryId 3 appends "&categoryId=3",
		// while 0 or a negative id leaves the parameter out.
		if(categoryId>0){
			sb.append("&categoryId=");
			sb.append(categoryId);
		}
		return sb.toString();
	}

	@Override
	protected Class<SearchResultData> getDataClass() {
		return SearchResultData.class;
	}

	@Override
	protected String getCachePath() {
		return null;
	}

}
