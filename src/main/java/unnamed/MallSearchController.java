/*
 * Drives a search results page made of a text field, search and clear buttons, and a result count
 * label. Submitting, by editor action or the search button, either opens a web page when the text
 * starts with "http" or stores the keyword, locks the inputs, empties the adapter and starts
 * loading. getLoader builds a SearchLoader from the current keyword, list type and category.
 * onData and onError both unlock the inputs through resetSearchState; onData also shows the
 * highlighted total or the empty state.
 */
package unnamed;

import android.app.Activity;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.taobao.reader.R;
import com.taobao.reader.mall.dataobject.BaseDataDO;
import com.taobao.reader.reader.widget.pullrefresh.PullToRefreshListView;

/**
 * mall search result page
 */
public class MallSearchController extends PullRefreshListController<SearchResultData, BaseDataDO.BookInfo, ListView> implements
		View.OnClickListener {
	/**
	 * Keyword read by getLoader; performSearch sets it before startLoading, and resetSearchState
	 * sets it to null once a response arrives.
	 */
	private String searchKey;
	private final int listType;
	private final EditText searchInput;
	private final View searchButton;
	private final View clearButton;
	private final TextView resultCountView;
	private final long categoryId;
	private Activity hostActivity;

	public MallSearchController(Activity activity, BookListAdapter adapter, PullToRefreshListView listView, int listType,
			String searchKey, long categoryId) {
		super(activity, listView, adapter);
		this.hostActivity = activity;
		this.listType = listType;
		this.searchKey = searchKey;
		this.categoryId = categoryId;

		adapter.setListManager(this);

		searchInput = (EditText) findView(R.id.et_mall_search);
		// Prefills the field with the starting keyword and puts the cursor at its end.
		if (StringUtils2.isNotEmpty(this.searchKey)) {
			searchInput.setText(this.searchKey);

			try {
				searchInput.setSelection(this.searchKey.length());
			} catch (Exception e) {
			}
		}
		// Every editor action, whatever its actionId, starts a search, and returning true consumes
		// the event.
		searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				performSearch();

				return true;
			}
		});

		searchButton = findView(R.id.iv_mall_search);
		searchButton.setOnClickListener(this);
		clearButton = findView(R.id.iv_mall_search_clear);
		clearButton.setOnClickListener(this);
		resultCountView = (TextView) findView(R.id.tv_search_result_count);
		resultCountView.setVisibility(View.GONE);
	}

	private void performSearch() {
		String keyWord = searchInput.getEditableText().toString();
		if (TextUtils.isEmpty(keyWord)) {
			Toast.makeText(hostActivity, R.string.mall_empty_search_key, Toast.LENGTH_LONG).show();
		} else {
			findView(R.id.layout_mall_search_contianer).setVisibility(View.VISIBLE);
			findView(R.id.layout_mall_search_recommend_container).setVisibility(View.GONE);

			if (keyWord.startsWith("http")) {
				openUrl(keyWord);
			} else {
				searchKey = keyWord;
				clearButton.setVisibility(View.GONE);
				// Disabling the button and the field blocks a second search while one is loading;
				// resetSearchState re-enables them.
				searchButton.setEnabled(false);

				AndroidUtil.hideSoftKeyboard(searchInput);

				searchInput.setEnabled(false);
				resultCountView.setVisibility(View.GONE);
				// Old results are cleared before loading so they are not mixed with the new ones.
				adapter.clear();
				startLoading();
			}
		}
	}
	
	private void openUrl(String url) {
		// Empty text or a bare "http" in any case falls back to a bundled asset page.
		if (StringUtils2.isEmpty(url) || "http".equalsIgnoreCase(url)) {
			url = "file:///android_asset/html/test.html";
		}
		
		ReaderUtils.openWebPageDefault(hostActivity, url);
	}

	private void resetSearchState() {
		searchKey = null;
		clearButton.setVisibility(View.VISIBLE);
		searchButton.setEnabled(true);
		searchInput.setEnabled(true);
	}

	@Override
	public DataLoader<SearchResultData> getLoader() {
		return new SearchLoader(hostActivity, adapter, listType, searchKey, categoryId);
	}

	@Override
	public void onData(SearchResultData data) {
		super.onData(data);
		// For a total of 25, start is where "25" first appears in the formatted string, and the
		// colour span covers the two characters from there.
		if (data.total > 0) {
			String totalStr = String.valueOf(data.total);
			String resultDes = hostActivity.getString(R.string.mall_search_result_count, totalStr);
			int start = resultDes.indexOf(totalStr);
			SpannableString ss = new SpannableString(resultDes);
			ss.setSpan(
					new ForegroundColorSpan(hostActivity.getResources().getColor(R.color.bookmall_count)),
					start,
					start + totalStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			resultCountView.setText(ss);
			resultCountView.setVisibility(View.VISIBLE);
			removeErrorView();
			removeErrorView();
		} else {
			// A total of zero or less shows the empty-list state instead of a count.
			showEmptyList();
		}

		// Runs on both paths so the inputs are usable again after every response.
		resetSearchState();
	}

	@Override
	public void onError(LoadError err) {
		super.onError(err);
		resetSearchState();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.iv_mall_search) {
			performSearch();
		} else if (id == R.id.iv_mall_search_clear) {
			// Only empties the text; the current results stay in the list.
			searchInput.setText("");
		}
	}
}
