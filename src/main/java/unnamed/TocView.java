/*
 * Builds the table-of-contents list for the reading screen from the Athena engine's TOC entries
 * and the book's chapter ranges. The constructor loads the entries. For charge type 5 it starts
 * empty and a TocLoader fetches the list, handing it back through messageHandler. Otherwise it is
 * read directly. It may then drop entries with blank names and computes chapter page starts.
 * setListView installs TocAdapter, whose rows read tocList, pageMap and chapterPageStarts to show
 * the name, indent, buy or lock state and page number. scrollToPage uses listView, so it needs
 * setListView to have run first. A row click posts a PayEvent on EventBus, and release clears the
 * shared state and cancels the loader.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.taobao.reader.R;
import com.taobao.reader.ReaderPlugApplication;
import com.taobao.reader.athena.Athena;
import com.taobao.reader.athena.DataObject.AthTOC;
import com.taobao.reader.reader.ui.activity.ReadBookActivity;

import java.util.ArrayList;

public class TocView  {
	private BookInfo bookInfo;
	/**
	 * Row count reported by the adapter, reassigned to tocList.size() each time tocList is
	 * replaced.
	 */
	private int tocCount;
	private int currentChapter;
	private ArrayList<AthTOC> tocList;
	private Athena athena;
	private ListView listView;
	private TocAdapter tocAdapter;
	/**
	 * First global page index of each chapter, filled by computeChapterPageStarts.
	 */
	private int[] chapterPageStarts;
	/**
	 * One row per TOC entry. Element 0 is a chapter index and element 1 is a page offset inside
	 * that chapter, as read by findTocIndexForPage and getView.
	 */
	private int[][] pageMap;
	/**
	 * Original positions of the entries kept by the blank-name filter. It is set only when that
	 * filter dropped something, so that pageMap can be cut to the same rows.
	 */
	private ArrayList<Integer> tocRows;
	private ReadBookActivity activity;
	private PageStyler skinStyler;

	public TocView(ReadBookActivity activity) {
		this.activity = activity;
		athena = ReaderPlugApplication.getAthena();
		if (athena != null && athena.getBookDO() != null) {
			bookInfo = athena.getBookDO();
			// With charge type 5 the list starts empty and tocCount is 0, so the adapter shows no
			// rows until messageHandler receives the loaded list.
			if (5 == athena.getBookDO().getChargeType()) {
				tocList = new ArrayList<AthTOC>();
				tocCount = tocList.size();
			    tocLoader = new TocLoader(athena);
				tocLoader.startTask();
			} else {
				tocList = athena.getTOC();
				if(tocList == null) {
					tocList = new ArrayList<AthTOC>();
				}
				tocCount = tocList.size();
			}
				
			// For charge type 0, entries whose name is null or empty once spaces, including
			// full-width spaces, are removed. The list is replaced only when something was
			// dropped, and tocCount and the pageMap rows follow it.
			if(athena.getBookDO().getChargeType()==0){
				ArrayList<AthTOC> tempList=new ArrayList<AthTOC>();
				ArrayList<Integer> tempRows=new ArrayList<Integer>();
				for(int i=0;i<tocList.size();i++){
					AthTOC athTOC=tocList.get(i);
					if(athTOC.displayName!=null&&!StringUtils2.isEmpty(athTOC.displayName.replace(" ", "").replace(" ", "").replace("　", "").replace("　", ""))){
						tempList.add(athTOC);
						tempRows.add(i);
					}
				}
				if(tempList.size()!=tocList.size()){
					tocList=null;
					tocList=tempList;
					tocCount = tocList.size();
					tocRows=tempRows;
				}
			}
			// Runs after the filter so that tocRows is already known and pageMap is trimmed to
			// match the filtered list.
			computeChapterPageStarts();
			skinStyler = ReaderPlugApplication.getReaderSkinStyleManager();
		}
	}

	/**
	 * Builds a running sum of chapter page counts, so each chapter's first page index is known.
	 * Offsets {10, 5, 8} give starts {0, 10, 15}; the last count is never added. pageMap is
	 * refreshed even when the offsets are null, without the rows of dropped entries.
	 */
	public void computeChapterPageStarts() {
		if (bookInfo != null) {
			int[] chapterPageCountArray = bookInfo.getChapterOffsets();
			pageMap = bookInfo.getChapterRanges();
			if (pageMap != null && tocRows != null) {
				ArrayList<int[]> rows = new ArrayList<int[]>();
				for (int row : tocRows) {
					if (row < pageMap.length) {
						rows.add(pageMap[row]);
					}
				}
				pageMap = rows.toArray(new int[rows.size()][]);
			}
			if (chapterPageCountArray != null) {
				chapterPageStarts = new int[chapterPageCountArray.length];
				chapterPageStarts[0] = 0;
				for (int i = 1; i < chapterPageCountArray.length; ++i)
					chapterPageStarts[i] = chapterPageStarts[i - 1]
							+ chapterPageCountArray[i - 1];
			}
		}
	}

	/**
	 * Returns an empty string rather than null for a negative page, or when no entry is found for
	 * the page.
	 */
	public String getTocTitleForPage(int pageIndex) {
		String title = "";
		if (athena != null && bookInfo != null && tocList != null
				&& pageIndex >= 0) {
			int tocIndex = findTocIndexForPage(pageIndex);
			if (tocIndex >= 0 && tocList.size() > tocIndex) {
				AthTOC currTOC = tocList.get(tocIndex);
				if (currTOC != null) {
					title = currTOC.displayName;
				}
			}
		}
		return title;
	}

	/**
	 * Linear search for an exact chapterPath match. Unlike the other title getters, it returns
	 * null when nothing matches.
	 */
	public String getTocTitleForChapterPath(String chapterPath) {
		if (bookInfo != null && tocList != null) {
			for (AthTOC athTOC : tocList) {
				String tempChapterPath = athTOC.chapterPath;
				if (tempChapterPath != null
						&& tempChapterPath.equals(chapterPath)) {
					return athTOC.displayName;
				}
			}
		}
		return null;
	}

	/**
	 * Converts the chapter to the global index of its page 0, so the title comes from the entry
	 * that covers the chapter's first page.
	 */
	public String getTocTitleForChapter(int chapterIndex) {
		String title = "";
		if (athena != null && bookInfo != null && tocList != null) {
			int chapterPageIndex = athena
					.getTotalPageIndex(chapterIndex, 0);
			title = getTocTitleForPage(chapterPageIndex);
		}
		return title;
	}

	/**
	 * Maps a global page to a TOC row, or -1. For charge type 5 it scans from chapterIndex onward
	 * for the first clickable entry whose seqId - 1 equals the page's chapter. Otherwise it walks
	 * pageMap in order and keeps the last row in the page's chapter whose offset is not past the
	 * page. For example, with rows {0,0},{1,0},{1,4},{2,0} and chapter 1: offset 5 gives row 2,
	 * and offset 2 gives row 1.
	 */
	private int findTocIndexForPage(int currentPageIndex) {
		if (athena != null && bookInfo != null && tocList != null
				&& pageMap != null) {
			int chapterIndex = athena.getChapterIndexByPage(currentPageIndex);
			int chapterPageIndex = athena.getTotalPageIndex(chapterIndex, 0);
			// Offset of the page within its own chapter, which is compared against pageMap[i][1].
			int off = currentPageIndex - chapterPageIndex;
			int tocIndex = -1;
			if(bookInfo.getChargeType()==5&&currentPageIndex >= 0 && chapterIndex >= 0&&tocList.size()>chapterIndex){
				for (int i = chapterIndex; i < tocList.size(); ++i) {
					AthTOC temp = tocList.get(i);
					if (temp != null && temp.isClickable) {
						if (temp.seqId - 1 == chapterIndex) {
							return i;
						}
					}
				}
			}else{
			for (int i = 0; i < tocCount; ++i) {
				if (i >= pageMap.length) {
					break;
				}
				boolean f = false;
				if (pageMap[i][0] == chapterIndex && i < tocList.size()) {
					// 页面在该目录项之前，取上一个目录项
					if (off < pageMap[i][1]) {
						break;
					}
					tocIndex = i;
					f = true;
				}
				// On reaching a later chapter with no match in the page's chapter, the row before
				// it (i - 1) is taken. At i = 0 this yields -1.
				if (pageMap[i][0] > chapterIndex) {
					if (!f) {
						tocIndex = i - 1;
					}
					break;
				}
			}
			}
			return tocIndex;
		}
		return -1;
	}

	/**
	 * Row drawn as selected by getView. It is updated by scrollToPage.
	 */
	private int highlightPosition = -1;
	private int focusedPage = -1;
	/**
	 * Last page passed to scrollToPage. messageHandler replays it once a loaded list arrives, so
	 * the highlight matches the new rows.
	 */
	private int requestedPage = -1;

	/**
	 * Stores the request before the lookup, so it can be retried after an asynchronous load. The
	 * list scrolls only when a row was found.
	 */
	public void scrollToPage(int currentPageIndex) {
		requestedPage = currentPageIndex;
		highlightPosition = findTocIndexForPage(currentPageIndex);
		if (highlightPosition >= 0) {
			listView.smoothScrollToPosition(highlightPosition);
		}
	}

	public void refresh() {
		if (tocAdapter != null) {
			tocAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * 设置章节窗口中的listView
	 */
	public void setListView(ListView view) {
		listView = view;
		// The adapter is created once and reused if a new ListView is attached.
		if (tocAdapter == null) {
			tocAdapter = new TocAdapter();
		}
		listView.setAdapter(tocAdapter);
		listView.setOnItemClickListener(itemClickListener);
	}

	/**
	 * 章节窗口点击事件
	 */
	private final AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			// The click position is used directly as a tocList index, because the adapter's rows
			// follow tocList one to one.
			if (tocList != null) {
				AthTOC toc = tocList.get(position);
                if (toc != null && toc.isClickable) {
				   currentChapter = getChapterIndexAt(position);
				   String chapterPath = getChapterPathAt(position);
				   PayEvent event = new PayEvent("event_type_toc_goto_page");
                   event.putInt("param_chapter_index", currentChapter);
                   event.putString("param_chapter_path", chapterPath);
                   // The entry's seqId is added only for entries that are not authorized.
                   if (!toc.isAuthorized) {
                	   event.putString("param_toc_seq_id", toc.seqId + "");
                   }
                   EventBus.getDefault().post(event);
               }
			}
		}
	};

	/**
	 * For charge type 5 the chapter index is seqId - 1, the same rule findTocIndexForPage uses.
	 * Otherwise the engine resolves it from the entry's chapterPath.
	 */
	private int getChapterIndexAt(int positon) {
	        AthTOC toc = tocList.get(positon);
		return 5 == athena.getBookDO().getChargeType() ? toc.seqId - 1 : athena
				.getChapterIndexByPath(toc.chapterPath);
	}
	
	private String getChapterPathAt(int positon) {
		AthTOC toc = tocList.get(positon);
		return toc.chapterPath;
	}

	class TocAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// Uses tocCount, which is kept equal to tocList.size() wherever the list is swapped.
			return tocCount;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView,
				final ViewGroup parent) {
			ViewHolder holder;
			// Inflates the row layout only when there is no recycled view. Otherwise it reuses the
			// ViewHolder stored in the view's tag.
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) parent.getContext()
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.reader_toc_listitem,
						null);
				holder = new ViewHolder();
				holder.nameView = (TextView) convertView
						.findViewById(R.id.textview_toc_name);
				holder.pageView = (TextView) convertView
						.findViewById(R.id.textview_toc_page_number);
				holder.buyView = (TextView) convertView
						.findViewById(R.id.textview_buy);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			if (tocList != null) {
				AthTOC athTOC = tocList.get(position);
				if (athTOC != null && holder != null) {
					if (position == highlightPosition) {
						holder.nameView.setSelected(true);
					} else {
						holder.nameView.setSelected(false);
					}
					
					// For example, level 3 gives a 60-pixel indent. A level below 1 is written
					// back into the entry as 1 and gets no indent.
					int level = (athTOC.level - 1) * 30;// 每级目录缩进30像素
					if (athTOC.level < 1 ) {// 小于1则不缩进
						athTOC.level = 1;
						level = 0;
					}
					// 初始化显示状态
					holder.nameView.setEnabled(true);
                    holder.buyView.setVisibility(TextView.GONE);
                    holder.pageView.setVisibility(TextView.GONE);

					// Clickable entries get 10 extra pixels of left padding on top of the level
					// indent.
					if (athTOC.isClickable) {
						holder.nameView.setPadding(level + 10, holder.nameView.getPaddingTop(),
                                holder.nameView.getPaddingRight(), holder.nameView.getPaddingBottom());
						// For charge types 2, 100 and 101 the page number is shown. The row's lock
						// state is kept in an ItemTag on nameView, created once per recycled view
						// and then reused.
						if (bookInfo.getChargeType() == 2 || 100 == bookInfo.getChargeType() || 101 == bookInfo.getChargeType()) {
							holder.pageView.setVisibility(TextView.VISIBLE);
							ItemTag tag = null;
							if (holder.nameView.getTag() == null) {
								tag = new ItemTag();
                                holder.nameView.setTag(tag);
							} else {
								tag = (ItemTag) holder.nameView.getTag();
							}

							if (athTOC.isAuthorized) {
								// 不显示任何付款提示
								tag.locked = false;
							} else {
								tag.locked = true;
							}
						} else {
							// For other charge types, an entry of type 1 that is not authorized
							// shows the buy label with a disabled name. Other types show the page
							// number.
							if (1 == athTOC.type) {
								if (!athTOC.isAuthorized) {
									// 未购买的内容,购买按钮
									holder.buyView.setVisibility(TextView.VISIBLE);
									holder.nameView.setEnabled(false);
								}
							} else {
								// 显示页码
								holder.pageView.setVisibility(TextView.VISIBLE);
							}
						}
					} else {
                        holder.nameView.setPadding(level, holder.nameView.getPaddingTop(),
                        		holder.nameView.getPaddingRight(),
                        		holder.nameView.getPaddingBottom());
					}

					if (athena != null && athTOC != null) {
						holder.nameView.setText(
						        athena.convertChineseCode(athTOC.displayName));
					}
					
					// The shown page is chapterPageStarts[chapter] + 1 + offset. For example, with
					// starts {0,10,15} the row {1,3} shows 14. A chapter index of -1, or one past
					// the starts array, leaves the text empty.
					if (5 != bookInfo.getChargeType()) {
						if (pageMap != null
								&& pageMap.length > position
								&& pageMap[position].length >= 2
								&& chapterPageStarts != null) {
									int chapterIndex = pageMap[position][0];
							if (chapterPageStarts.length > chapterIndex && chapterIndex != -1) {
								int pageCount = chapterPageStarts[chapterIndex];
								final int n = pageCount + 1	+ pageMap[position][1];
								holder.pageView.setText("" + n);
								holder.pageView.setVisibility(TextView.VISIBLE);
							} else {
								holder.pageView.setText("");
							}
						} else {
							holder.pageView.setText("");
						}
					} else {
						holder.pageView.setText("");
					}
					if(skinStyler != null){
					    skinStyler.applyToView(holder.nameView);
					}
				}
			}
			return convertView;
		}

	}

	static class ViewHolder {
		TextView nameView;
		TextView pageView;
		TextView buyView;
	}
	/**
	 * 释放资源
	 */
	public void release() {
		// Clears the list in place before dropping it, so any other holder of the same list also
		// sees it empty.
		if (tocList != null) {
            tocList.clear();
            tocList = null;
        }
        if (tocLoader != null) {
            tocLoader.cancelTask();
            tocLoader = null;
        }
        // Removes any pending list delivery, so a loaded list is not installed after release.
        if (messageHandler != null) {
            messageHandler.removeMessages(LOAD_TOC_LIST);
        }
		tocAdapter = null;
		athena = null;
		listView = null;
		chapterPageStarts = null;
		pageMap = null;
		activity = null;
		skinStyler = null;
		bookInfo = null;
	}
	private static final int LOAD_TOC_LIST = 500;
	/**
	 * A Handler built with the no-argument constructor is tied to the looper of the thread that
	 * creates TocView, so list swaps and adapter updates happen on that thread.
	 */
	private final Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case LOAD_TOC_LIST:
				// The list replaces tocList only when it is non-null, and tocCount is updated with
				// it before the adapter is notified.
				ArrayList<AthTOC> tempList = (ArrayList<AthTOC>) msg.obj;
				if (tempList != null) {
					tocList = tempList;
					tocCount = tocList.size();
					if(tocAdapter != null) {
						tocAdapter.notifyDataSetChanged();
					}
				}
				// Re-runs a page request made before the list arrived, now that rows exist to
				// match it against.
				if(requestedPage >= 0) {
				    scrollToPage(requestedPage);
				}
				break;
			}
		}
	};
	
	/**
	 * Fetches the TOC in doWork and hands it to messageHandler. Only a non-null list is posted,
	 * and any older pending delivery is removed first.
	 */
	class TocLoader extends BaseTask {
		private Athena athena;
		public TocLoader(Athena athena) {
			this.athena = athena;
		}

		@Override
		protected void doWork() {
			if (athena != null) {
		    	ArrayList<AthTOC> tempList = athena.getTOC();
				if (tempList != null) {
					messageHandler.removeMessages(LOAD_TOC_LIST);
					messageHandler.sendMessage(messageHandler.obtainMessage(LOAD_TOC_LIST, tempList));
				}
			}
		}
		
		@Override
		protected void onFinish() {
			super.onFinish();
			// Drops the engine reference once the task ends.
			athena = null;
		}
	}
	
	private TocLoader tocLoader;
	
	/**
	 * Stored as the tag of a row's nameView by getView. locked is true for entries that are not
	 * authorized.
	 */
	public static class ItemTag {

		public boolean locked;

	}
}
