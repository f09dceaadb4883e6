/*
 * Builds the ranking page: a ListView whose header is a strip of navigation tabs, filled through a
 * RankMergeAdapter with at most two rank groups. Each group has a header card for its first three
 * books, an inner list for the remaining books and a footer with buttons for other ranks. Data
 * arrives in onData from the loader that getLoader creates. onData maps each rank to a tab with
 * the key rank.type + rankBookType*1000 and builds a RankCategory for each of the first two group
 * slots. Click listeners open a rank screen, open a book's detail or add a book to the shelf.
 * Cover requests are recorded so they can be replayed, and scrolling drops thumbnail tasks on a
 * fling and re-requests visible covers afterwards.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.Adapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taobao.reader.R;
import com.taobao.reader.mall.dataobject.BaseDataDO;
import com.taobao.reader.reader.widget.BookCoverView;
import com.taobao.reader.ui.mall.activity.RankActivity;
import com.taobao.statistic.CT;
import com.taobao.statistic.TBS;

import java.util.ArrayList;
import java.util.List;

public class RankSetPage extends BaseMallManager<RankListData> implements OnScrollListener {
	/**
	 * Set only in onData after the input passes its null checks; rankClickListener iterates its
	 * groups, and isDataLoaded tests it.
	 */
	private RankListData rankSetData;
	private LinearLayout navigateView; 
	private ProgressBar progressBar;
	private LinearLayout container;
	private LayoutInflater inflater;
	/**
	 * Holds the last state passed to onScrollStateChanged and starts as idle.
	 */
	private int scrollState = OnScrollListener.SCROLL_STATE_IDLE;
	private ListView rankList;
	/**
	 * Keyed by rank.type + rankBookType*1000. Keys 5 and 8 share one tab, and keys 1002 and 1007
	 * share another, so the rank processed last in onData decides that tab's text and tag.
	 */
	private SparseArray<TextView> navigateTabs;

	public RankSetPage(Activity activity) {
		super(activity);
		initViews();
	}
	
	private void initViews() {
		final LayoutCache manager = ReaderRuntime.getInstance().getTrackManager();
		inflater = activity.getLayoutInflater();

		container = (LinearLayout)findView(R.id.ll_mall_rankset_container);
		if(container != null) {
			//navigate view
			if (manager != null) {
				// A pre-inflated navigate view is reused only if it is a LinearLayout with no
				// parent, because a view that already has a parent cannot be added as a header
				// again; otherwise a fresh one is inflated.
				View v = manager.getCachedView("bookmall_rank_set_navigate");
				if (v instanceof LinearLayout) {
					navigateView = (LinearLayout) manager.getCachedView("bookmall_rank_set_navigate");
				}
			}
			if (navigateView == null || navigateView.getParent() != null) {
				navigateView = (LinearLayout)inflater.inflate(R.layout.bookmall_rank_set_navigate, null, false);
			}
			
			//rank view
			rankList = (ListView)findView(R.id.lv_mall_rankset_ranks);
			// The header and scroll listener are attached here, before onData ever calls
			// setAdapter.
			rankList.addHeaderView(navigateView);
			rankList.setOnScrollListener(this);

			progressBar = (ProgressBar)findView(R.id.progress);
			
			// Example: a group with rankBookType 1 containing a rank of type 3 produces key 1003,
			// which points at the orignal2 tab.
			navigateTabs = new SparseArray<TextView>();
			
			TextView textView = (TextView)findView(R.id.tv_mall_rankset_navigate_hotread);
			navigateTabs.put(1, textView);

			textView = (TextView)findView(R.id.tv_mall_rankset_navigate_hotcomment);
			navigateTabs.put(3, textView);

			textView = (TextView)findView(R.id.tv_mall_rankset_navigate_hotsale);
			navigateTabs.put(2, textView);

			textView = (TextView)findView(R.id.tv_mall_rankset_navigate_douban);
			navigateTabs.put(5, textView);
			navigateTabs.put(8, textView);

			textView = (TextView)findView(R.id.tv_mall_rankset_navigate_orignal1);
			navigateTabs.put(1001, textView);

			textView = (TextView)findView(R.id.tv_mall_rankset_navigate_orignal2);
			navigateTabs.put(1003, textView);

			textView = (TextView)findView(R.id.tv_mall_rankset_navigate_orignal3);
			navigateTabs.put(1002, textView);
			navigateTabs.put(1007, textView);
		}
	}
	
	public int getScrollState() {
		return scrollState;
	}

	/**
	 * 是否已经展示过排行榜数据
	 */
	public boolean isDataLoaded() {
		return rankSetData != null;
	}

	@Override
	public DataLoader<RankListData> getLoader() {
		return new RankListLoader(activity);
	}

	/**
	 * The tag is the BookInfo placed on header buttons by createHeaderView. A book already in
	 * BookDao's cache is tracked and opened through readOrDownload. Any other book is added to the
	 * shelf with 1000, and on success its button switches to the read background.
	 */
	private OnClickListener bookClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			final BaseDataDO.BookInfo book = (BaseDataDO.BookInfo)v.getTag();
			if(book == null) {
				return;
			}
			String itemId = book.getItemId();
			if (BookDao.isInCache(itemId)) {
				TBS.Adv.trackControl(CT.Button, "read", "item_id="+book.id, "model_id=1000");
				readOrDownload(itemId, (Button)v);
				return;
			}
			if(addBookToShelf(activity, book, 1000)){
				v.setBackgroundResource(R.drawable.mall_booklist_read_btn);
			}
		}
	};
	
	@Override
	public void onData(RankListData data) {
		// Old cover tasks and ranks are cleared before validation, so a null or empty result still
		// drops the previous display.
		pendingCovers.clear();
		rankAdapter.clearRanks();
		if(data == null || data.ranks == null ||container == null ) {
			return;
		} 
		super.onData(data);
		this.rankSetData = data;
		RankListAdapter adapter = new RankListAdapter(activity, R.layout.mall_rankset_booklist_item, 1);
		// Holds, for the first two group slots, the number of books beyond the top three; for
		// example, 10 books gives 7 and 2 books gives 0 after clamping.
		int[] listItemnum = new int[2];  //初始值为0
		// k counts every group, including groups skipped for having no ranks, so an empty first
		// group leaves slot 0 null and its count 0.
		RankCategory[] rankCategorys = new RankCategory[2];
		for(int k = 0; k < data.ranks.length; k++) {
			RankListData.RankGroup rankext = rankSetData.ranks[k];
			RankData.RankInfo[] ranks = rankext.ranks;
			if(ranks == null || ranks.length <= 0) {
				continue;
			}
			int len = ranks.length;
			// This list is stored by reference in the RankCategory built below, so ranks added
			// after the initial rank still reach the footer.
			List<RankBaseInfo> rankBaseInfos = new ArrayList<RankBaseInfo>();
			for(int i=0;i<len;i++) {
				RankData.RankInfo rank = ranks[i];
				BaseDataDO.BookInfo[] books = rank.books;
				// Example: rank.type 7 in a group with rankBookType 1 gives key 1007, which is the
				// orignal3 tab and gets its icon from setNavigateIcon.
				int index = rank.type+rankext.rankBookType*1000;
				TextView tv = navigateTabs.get(index);
				int rankBookType = rankext.rankBookType; 
				
				RankBaseInfo rankBaseInfo = new RankBaseInfo();
				rankBaseInfo.subType = rank.type;
				rankBaseInfo.type = rankBookType;
				rankBaseInfo.name = rank.name;
				rankBaseInfo.id = rank.id;

				if(tv != null) {
					tv.setText(rank.name);
					tv.setVisibility(View.VISIBLE);
					tv.setTag(rankBaseInfo);
					tv.setOnClickListener(rankClickListener);
					setNavigateIcon(index,tv);
				}
				// A rank is listed even without a matching tab, so the footer can still consider
				// it; the footer later filters by tab text.
				rankBaseInfos.add(rankBaseInfo);
				// A rank without books stays in the list but can never become the initial rank
				// that supplies the header and list books.
				if(books == null) {
					continue;
				}
				// Only the rank whose type equals the group's initType supplies books, and its
				// position in ranks becomes the index the header and footer use to find it.
				if(ranks[i].type == rankext.initType) {
					List<BaseDataDO.BookInfo> topBooks = new ArrayList<BaseDataDO.BookInfo>();
					int initRankBaseInfoIndex = i;
					
					adapter.setRankManager(this);
					if(k < 2) {
						int listnum = books.length-3;
						if(listnum <0) {
							listnum = 0;
						}
						listItemnum[k] = listnum;					
					}
					// The first three books go to the header card and the rest to the shared inner
					// adapter. For example, 5 books gives 3 header slots and 2 list rows. The
					// adapter receives the first group's remaining books followed by the second
					// group's.
					for(int j = 0; j < books.length; j++) {
						if (j < 3) {
							topBooks.add(books[j]);
						} else {
							adapter.add(books[j]);
						}
					}
					RankCategory category= new RankCategory(null);
					category.setRankBaseInfos(rankBaseInfos);
					category.setTopBooks(topBooks);
					category.setInitRankIndex(initRankBaseInfoIndex); 
					if(k < 2) {
						rankCategorys[k] = category;
					}
				}
			}
		}
		
		// The inner adapter, section sizes and categories are all set before setAdapter, so the
		// list sees complete data on its first layout.
		progressBar.setVisibility(View.INVISIBLE);
		rankAdapter.setInnerAdapter(adapter);
		rankAdapter.setSectionSizes(listItemnum[0],listItemnum[1]);
		rankAdapter.setRanks(rankCategorys[0], rankCategorys[1]);
		rankList.setAdapter(rankAdapter);
	}
	
	private RankMergeAdapter rankAdapter = new RankMergeAdapter() {
		@Override
		public View createHeaderView(RankCategory item, View convertView,
				ViewGroup parent) {
			View itemView = null;
			RankCategory data = item;
			// A recycled convertView is bound directly; otherwise a cached header is used only if
			// it has no parent, else a new one is inflated.
			if (convertView == null) {
				LayoutCache manager = ReaderRuntime.getInstance().getTrackManager();
				if (manager != null) {
					itemView = manager.getCachedView("bookmall_rankset_header");
				}
				if (itemView == null || itemView.getParent() != null) {
					itemView = inflater.inflate(R.layout.bookmall_rankset_header, null);
				}
			} else {
				itemView = convertView;
			}

			if (data != null) {
				List<BaseDataDO.BookInfo> topThreeBooks = data.getTopBooks();
				List<RankBaseInfo> rankInfos = data.getRankBaseInfos();
				RankBaseInfo initRankBaseInfo = null;
				int rankBookType = 0; 
				int rankType = 0;
				if(rankInfos != null) {
					int initrankInfoIndex = data.getInitRankIndex();
					// An out-of-range index leaves no initial rank, which makes the header text
					// null and the book type and rank type 0.
					if(initrankInfoIndex >=0 && initrankInfoIndex < rankInfos.size()) {
						initRankBaseInfo = rankInfos.get(initrankInfoIndex);
					}
				}
				if(initRankBaseInfo != null) {
					rankBookType = initRankBaseInfo.type; 
					rankType = initRankBaseInfo.subType;
				}
				BookCoverView[] bookcovers = new BookCoverView[3];
				RelativeLayout[] booklayouts = new RelativeLayout[3];
				TextView[] readers = new TextView[3];
				TextView[] booknames = new TextView[3];
				TextView[] authors = new TextView[3];
				Button[] buttons = new Button[3];
				TextView header = (TextView) itemView
						.findViewById(R.id.tv_mall_rankset_header);
				readers[0] = (TextView) itemView
						.findViewById(R.id.tv_mall_rankset_readers1);
				readers[1] = (TextView) itemView
						.findViewById(R.id.tv_mall_rankset_readers2);
				readers[2] = (TextView) itemView
						.findViewById(R.id.tv_mall_rankset_readers3);

				booknames[0] = (TextView) itemView
						.findViewById(R.id.tv_mall_rankset_bookname1);
				booknames[1] = (TextView) itemView
						.findViewById(R.id.tv_mall_rankset_bookname2);
				booknames[2] = (TextView) itemView
						.findViewById(R.id.tv_mall_rankset_bookname3);

				authors[0] = (TextView) itemView
						.findViewById(R.id.tv_mall_rankset_author1);
				authors[1] = (TextView) itemView
						.findViewById(R.id.tv_mall_rankset_author2);
				authors[2] = (TextView) itemView
						.findViewById(R.id.tv_mall_rankset_author3);

				buttons[0] = (Button) itemView
						.findViewById(R.id.iv_mall_rankset_add1);
				buttons[1] = (Button) itemView
						.findViewById(R.id.iv_mall_rankset_add2);
				buttons[2] = (Button) itemView
						.findViewById(R.id.iv_mall_rankset_add3);

				bookcovers[0] = (BookCoverView) itemView
						.findViewById(R.id.iv_mall_rankset_bookcover1);
				bookcovers[1] = (BookCoverView) itemView
						.findViewById(R.id.iv_mall_rankset_bookcover2);
				bookcovers[2] = (BookCoverView) itemView
						.findViewById(R.id.iv_mall_rankset_bookcover3);

				booklayouts[0] = (RelativeLayout) itemView
						.findViewById(R.id.rl_mall_rankset_book1);
				booklayouts[1] = (RelativeLayout) itemView
						.findViewById(R.id.rl_mall_rankset_book2);
				booklayouts[2] = (RelativeLayout) itemView
						.findViewById(R.id.rl_mall_rankset_book3);

				Spanned headerText = null;
				// Book type 0 uses the publish title and type 1 the original title, each joined to
				// the rank name by an HTML bullet entity and parsed with Html.fromHtml; any other
				// type gives an empty header.
				if ((rankBookType == 0) && (initRankBaseInfo != null)) {
					headerText = Html.fromHtml(activity.getResources().getString(
							R.string.mall_rankset_publish)
							+ " &#8226; " + initRankBaseInfo.name);
				} else if ((rankBookType == 1) && (initRankBaseInfo != null)) {
					headerText = Html.fromHtml(activity.getResources().getString(
							R.string.mall_rankset_orignal)
							+ " &#8226; " + initRankBaseInfo.name);
				}
				header.setText(headerText);
				// Lists longer than three are not bound at all; onData never builds one. An empty
				// list falls through to the reset loop, which clears all three slots.
				if(topThreeBooks != null && topThreeBooks.size() <= 3) {
					for (int i = 0; i < topThreeBooks.size(); i++) { // 最多3
						final BaseDataDO.BookInfo book = topThreeBooks.get(i);
						// The default cover is set before loadCover so a recycled header does not
						// keep showing the previous book's cover while the new one loads.
						bookcovers[i]
								.setImageDrawable(activity.getResources()
										.getDrawable(
												R.drawable.default_bookcover_small));
						loadCover(String.valueOf(book.id), book.picUrl,
								bookcovers[i]);
						double temp = book.rankValue;
						String readerString = activity.getResources().getString(
								R.string.mall_rank_item_readers);
						readers[i].setText("");
						if (TextUtils.isEmpty(book.name)) {
							booknames[i].setText("");
						} else {
							booknames[i].setText(Html.fromHtml(book.name));
						}
						authors[i].setText(book.author);
						buttons[i].setTag(book);
						String itemId = book.getItemId();
						// The button background is chosen from the same cache check that
						// bookClickListener uses, so the icon matches the action a tap will take.
						trackButton(itemId, buttons[i]);
						if (BookDao.isInCache(itemId)) {
							buttons[i].setBackgroundResource(R.drawable.mall_booklist_read_btn);
						} else {
							buttons[i].setBackgroundResource(R.drawable.mall_listitem_add_bookshelf_btn);
						}
						buttons[i].setOnClickListener(bookClickListener);

						// The book type and rank type travel with the book so
						// categoryClickListener can work out the card type without the category.
						BookClickInfo itemInfo = new BookClickInfo();
						itemInfo.book = book;
						itemInfo.bookType = rankBookType;
						itemInfo.rankType = rankType;
						booklayouts[i].setTag(itemInfo);
						booklayouts[i].setOnClickListener(categoryClickListener);
					}
					// Unused slots are blanked and their tags nulled; the listeners left on them
					// from earlier binds return early on a null tag.
					for (int i = topThreeBooks.size(); i < 3; i++) {
						bookcovers[i].setImageDrawable(activity.getResources()
								.getDrawable(R.drawable.default_bookcover_small));
						readers[i].setText("");
						booknames[i].setText("");
						authors[i].setText("");
						buttons[i].setTag(null);
						booklayouts[i].setTag(null);
					}
				}
				// Only the inner book areas and buttons react to taps; the header row itself is
				// marked not clickable.
				itemView.setClickable(false);
			}
			return itemView;
		}
		
		@Override
		public View createFooterView(RankCategory item, View convertView,
				ViewGroup parent) {
			View itemView = null;
			if (convertView == null) {
				LayoutCache manager = ReaderRuntime.getInstance().getTrackManager();
				if (manager != null) {
					itemView = manager.getCachedView("bookmall_rankset_bottom");
				}
				// The same rule as the header: a cached view is used only when it is not attached
				// to a parent.
				if (itemView == null || itemView.getParent() != null) {
					itemView = inflater.inflate(R.layout.bookmall_rankset_bottom, null);
				}
			} else {
				itemView = convertView;
			}

			if (item != null) {
				List<RankBaseInfo> rankInfos = item.getRankBaseInfos();
				if (rankInfos != null && rankInfos.size() != 0) {
					int size = rankInfos.size();
					RankBaseInfo initRankBaseInfo = null;
					int initrankInfoIndex = item.getInitRankIndex();
					if (initrankInfoIndex >= 0 && initrankInfoIndex < size) {
						initRankBaseInfo = rankInfos.get(initrankInfoIndex);
					}
					Button all = (Button)itemView.findViewById(R.id.btn_mall_rank_category_all);
					Button leftButton = (Button)itemView.findViewById(R.id.btn_mall_rank_category_left);
					Button rightButton = (Button)itemView.findViewById(R.id.btn_mall_rank_category_right);
					Button middleButton = (Button)itemView.findViewById(R.id.btn_mall_rank_category_middle);
					
					// Up to three ranks other than the initial one are collected, in list order.
					// Each must still own its tab, meaning the tab for its key shows its name.
					// Example: ranks A (initial), B, C, D, E that all own tabs give B, C, D, and E
					// is skipped once j reaches 3.
					RankBaseInfo[] baseInfos = new RankBaseInfo[3];
					int j = 0;
					for(int i = 0; i < rankInfos.size(); i++) {
						RankBaseInfo info = rankInfos.get(i);
						// The comparison is by identity, so only the exact initial object is
						// excluded.
						if(info == initRankBaseInfo || j >= 3) {
							continue;
						}
						int index = info.subType+info.type*1000;
						TextView tv = navigateTabs.get(index);
						if(tv == null || tv.getText() == null || !tv.getText().equals(info.name)) {
							continue;
						}
						baseInfos[j] = info;
						j++;
					}
					
					// The number of ranks found picks the layout: 3 fills left, middle and right;
					// 2 fills left and right; 1 fills left only; 0 hides all three.
					switch(j){
					case 3:{
						RankBaseInfo leftInfo = baseInfos[0];
						RankBaseInfo middleInfo = baseInfos[1];
						RankBaseInfo rightInfo = baseInfos[2];

						String left = leftInfo.name;
						String middle = middleInfo.name;
						String right = rightInfo.name;
						leftButton.setText(left);
						leftButton.setTag(leftInfo);
						leftButton.setVisibility(View.VISIBLE);

						middleButton.setText(middle);
						middleButton.setTag(middleInfo);
						middleButton.setVisibility(View.VISIBLE);

						rightButton.setText(right);
						rightButton.setTag(rightInfo);
						rightButton.setVisibility(View.VISIBLE);
						break;
						}
					case 2:{
						RankBaseInfo leftInfo = baseInfos[0];
						RankBaseInfo rightInfo = baseInfos[1];
						String left = leftInfo.name;
						String right = rightInfo.name;
						leftButton.setText(left);
						rightButton.setText(right);
						leftButton.setTag(leftInfo);
						rightButton.setTag(rightInfo);
						middleButton.setVisibility(View.GONE);
						leftButton.setVisibility(View.VISIBLE);
						rightButton.setVisibility(View.VISIBLE);
						break;
						}
					case 1:{
						RankBaseInfo leftInfo = baseInfos[0];
						String left = leftInfo.name;
						leftButton.setText(left);
						leftButton.setTag(leftInfo);
						middleButton.setVisibility(View.GONE);
						leftButton.setVisibility(View.VISIBLE);
						rightButton.setVisibility(View.GONE);
						break;
						}
					case 0:{
						middleButton.setVisibility(View.GONE);
						leftButton.setVisibility(View.GONE);
						rightButton.setVisibility(View.GONE);
						break;
						}
					default:break;
					}
					rightButton.setOnClickListener(rankMoreListener);
					if(middleButton != null) {
						middleButton.setOnClickListener(rankMoreListener);
					}
					leftButton.setOnClickListener(rankMoreListener);
					// The "all" button carries the initial rank; when that is null,
					// rankMoreListener returns without acting.
					all.setTag(initRankBaseInfo);
					all.setOnClickListener(rankMoreListener);
				}
			}
			return itemView;
		}
	};
	
	@Override
	public void onError(LoadError err) {
		// The progress bar is hidden before the base class handles the error.
		if(progressBar != null) {
			progressBar.setVisibility(View.INVISIBLE);
		}
		
		super.onError(err);
	}

	/**
	 * Attached to tabs only inside onData, after rankSetData is assigned. The rank screen opens
	 * for each group whose rankBookType equals the tab's type. The screen type is
	 * type*1000+subType; for example, type 1 and subType 3 give 1003.
	 */
	private OnClickListener rankClickListener = new OnClickListener() {
		@SuppressLint("NewApi")
		@Override
		public void onClick(View v) {
			RankBaseInfo rankbaseinfo = (RankBaseInfo)v.getTag();
			if(rankbaseinfo == null) {
				return;
			}
			for (RankListData.RankGroup rankext : rankSetData.ranks) {
				if (rankbaseinfo.type != rankext.rankBookType) {
					continue;
				}
				int type = rankbaseinfo.type * 1000 + rankbaseinfo.subType;
				TBS.Adv.trackControl(CT.Button, "rankList", "rank_name="
						+ rankbaseinfo.name);
				RankActivity.startRankActivity(activity, rankbaseinfo.name,
						rankbaseinfo.id, type);
			}
		}
	};
	/**
	 * Same launch as the tab listener, but without checking the loaded groups.
	 */
	private OnClickListener rankMoreListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			RankBaseInfo rankbaseinfo = (RankBaseInfo) v.getTag();
			if (rankbaseinfo == null) {
				return;
			}
			int type = rankbaseinfo.type * 1000 + rankbaseinfo.subType;
			TBS.Adv.trackControl(CT.Button, "rankList", "rank_name="
					+ rankbaseinfo.name);
			RankActivity.startRankActivity(activity, rankbaseinfo.name,
					rankbaseinfo.id, type);
		}
	};
	/**
	 * The card type is the rank type, plus 1000 for book type 1; for example, rankType 2 and
	 * bookType 1 give 1002. After the detail opens, the tapped view and book are recorded in
	 * clickedView and clickedBook.
	 */
	private OnClickListener categoryClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			BookClickInfo itemInfo = (BookClickInfo) v.getTag();
			if (itemInfo != null) {
				int cardType = itemInfo.rankType;
				if (itemInfo.bookType == 1) {
					cardType += 1000;
				}
				BaseMallLoader.openBookDetail(activity, cardType, itemInfo.book);
				clickedView = v;
				clickedBook = itemInfo.book;
			}
		}
	};

	/**
	 * Per-group model for the merge adapter: every rank of the group, the up to three header books
	 * and the index of the initial rank within that list.
	 */
	public static class RankCategory {// rank item
		private List<RankBaseInfo> rankBaseInfos;
		private List<BaseDataDO.BookInfo> topBooks = null;
		private int rankIndex = 0;
		/**
		 * Defaults to 0; onData always sets it from the position of the rank that supplied the
		 * books.
		 */
		private int initRankIndex = 0;
		private Adapter adapter;

		public RankCategory(Adapter mAdapter) {
			rankBaseInfos = new ArrayList<RankBaseInfo>();
			adapter = mAdapter;
		}

		public List<RankBaseInfo> getRankBaseInfos() {
			return rankBaseInfos;
		}

		public void setRankBaseInfos(List<RankBaseInfo> rankBaseInfos) {
			this.rankBaseInfos = rankBaseInfos;
		}

		public void setInitRankIndex(int initRankBaseInfoIndex) {
			this.initRankIndex = initRankBaseInfoIndex;
		}

		public int getInitRankIndex() {
			return initRankIndex;
		}

		public void setTopBooks(List<BaseDataDO.BookInfo> list) {
			topBooks = list;
		}

		public List<BaseDataDO.BookInfo> getTopBooks() {
			return topBooks;
		}
	}

	static class RankBaseInfo {
		public int type;
		public int subType;
		public String name;
		public long id;//排行榜ID

		private RankBaseInfo() {}
	}

	/**
	 * Only keys 1002, 1007, 8 and 5 get a left drawable; every other key leaves the tab's
	 * drawables unchanged.
	 */
	private void setNavigateIcon(int type,TextView textView) {
		if (textView == null) {
			return;
		}
		switch(type) {
		case 1002:
			textView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.original_salewell, 0, 0, 0);
			break;
		case 1007:
			textView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.original_complete, 0, 0, 0);
			break;
		case 8:
			textView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.publish_new, 0, 0, 0);
			break;
		case 5:
			textView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.publish_douban, 0, 0, 0);
			break;
		default:break;
		}
		return;
	}

	static class CoverLoadTask {
		public String itemId;
		public String downloadUrl;
		public ImageView imageView;

		private CoverLoadTask() {}
	}

	/**
	 * Holds at most one task per ImageView, so reloadCovers replays only the latest request for
	 * each cover; onData empties it on every new result.
	 */
	private List<CoverLoadTask> pendingCovers = new ArrayList<CoverLoadTask>();
	private void loadCover(final String itemId,final String downloadUrl,final ImageView imageView) {
		// The scan runs backwards so that removing an entry does not shift indexes that are still
		// to be visited.
		for (int i = pendingCovers.size() - 1; i >= 0; i--) {
			CoverLoadTask old = pendingCovers.get(i);
			if (old != null && old.imageView == imageView) {
				pendingCovers.remove(i);
			}
		}
		CoverLoadTask task = new CoverLoadTask();
		task.itemId = itemId;
		task.downloadUrl = downloadUrl;
		task.imageView = imageView;
		pendingCovers.add(task);
		BaseMallLoader.loadCoverById(itemId, downloadUrl, imageView);
	}

	/**
	 * Re-requests every recorded header cover through loadCoverById, using the id, URL and view
	 * kept from the last bind.
	 */
	public void reloadCovers() {
		if (pendingCovers != null) {
			for (int i = 0; i < pendingCovers.size(); i++) {
				CoverLoadTask info = pendingCovers.get(i);
				if (info != null) {
					loadCoverById(info.itemId, info.downloadUrl,info.imageView);
				}
			}
		}
	}

	static class BookClickInfo {
		BaseDataDO.BookInfo book;
		int bookType;// 0-publish,1-original
		int rankType;

		private BookClickInfo() {}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

	}

	/**
	 * On a fling, thumbnail tasks with argument 1 are removed from the downloader. When the list
	 * comes to rest, or goes from a fling straight into a touch scroll, covers are re-requested
	 * for the visible rows whose tag is a RankListAdapter.ViewHolder.
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (view == null) {
			return;
		}
		int oldState = this.scrollState;
		// The new state is stored before the checks so getScrollState reflects it, and the old
		// state is kept for the fling-to-touch case.
		this.scrollState = scrollState;
		if (scrollState == OnScrollListener.SCROLL_STATE_FLING) {
			ImageCache imageCache = ReaderRuntime.getInstance().getDownloader();
			if (imageCache != null) {
				imageCache.removeThumbnailTasks(1); // 移去封面任务
			}
		}
		if ((scrollState == OnScrollListener.SCROLL_STATE_IDLE || (oldState == OnScrollListener.SCROLL_STATE_FLING && scrollState == OnScrollListener.SCROLL_STATE_TOUCH_SCROLL))
				&& rankList != null) {
			int childCount = rankList.getChildCount();
			for (int i = 0; i < childCount; i++) {
				View itemView = rankList.getChildAt(i);
				if (itemView != null) {
					ImageView bookCover = null;
					BaseDataDO.BookInfo book = null;
					// Rows whose tag is null, such as rows with no holder, yield no cover and book
					// and are skipped by the check below.
					RankListAdapter.ViewHolder holder = (RankListAdapter.ViewHolder) itemView
							.getTag();
					if (holder != null) {
						bookCover = holder.coverImage;
						book = holder.bookInfo;
					}
					if (bookCover != null && book != null) {
						loadCoverById(String.valueOf(book.id),
								book.picUrl, bookCover);
					}
				}
			}
		}
	}
}
