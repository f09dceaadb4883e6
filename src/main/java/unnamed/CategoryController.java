/*
 * Shows one category's book list under a grid of its sub-categories. The CategoryLoader fills the
 * shared book adapter; onData then sets the activity title and stores the sub-category titles, and
 * setDownloadListener rebuilds the four-column grid in one of three sizes. Dragging the list up
 * shrinks the grid to one row, dragging down while the list is at its top grows it to two rows,
 * and the more cell shows every sub-category. Tapping a cell changes categoryId and restarts the
 * same loader for that id.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.taobao.reader.R;
import com.taobao.reader.mall.dataobject.BaseDataDO;
import com.taobao.reader.reader.widget.pullrefresh.PullToRefreshListView;
import com.taobao.statistic.CT;
import com.taobao.statistic.TBS;

import java.util.ArrayList;
import java.util.List;

public class CategoryController extends PullRefreshListController<CategoryData, BaseDataDO.BookInfo, ListView> implements
		View.OnTouchListener, AbsListView.OnScrollListener, AdapterView.OnItemClickListener {
	/**
	 * One per controller. The constructor sets allItem.id to its categoryId, so it holds this
	 * controller's id.
	 */
	private CategoryData.CategoryTitle allItem = new CategoryData.CategoryTitle("全部", 0);
	/**
	 * getView and onItemClick recognize these two cells only by their ids near Integer.MIN_VALUE;
	 * being static, they are shared by every controller.
	 */
	private static CategoryData.CategoryTitle moreItem = new CategoryData.CategoryTitle("更多", Integer.MIN_VALUE + 1);

	private static CategoryData.CategoryTitle emptyItem = new CategoryData.CategoryTitle("", Integer.MIN_VALUE + 2);

	/**
	 * Selected category; starts as the parent id that allItem also holds and changes when a cell
	 * is tapped.
	 */
	private long categoryId;
	/**
	 * Starts empty, so setDownloadListener builds nothing until onData supplies titles.
	 */
	private CategoryData.CategoryTitle[] categories = new CategoryData.CategoryTitle[0];
	
	private CategoryLoader categoryLoader;
	private GridView categoryGrid;
	private View selectedView;
	/**
	 * Integer.MIN_VALUE means no drag is in progress; the first ACTION_MOVE records the start.
	 */
	private int touchStartY = Integer.MIN_VALUE;
	private int touchSlop;
	private boolean atTop;

	enum ScrollState {
		ALL, SCROLL_UP, SCROLL_DOWN
	}

	/**
	 * Null until the first grid is built, so the first call made while titles exist always builds.
	 */
	private ScrollState currentState;

	public CategoryController(Activity activity, long categoryId, PullToRefreshListView bookList, BookListAdapter adapter) {
		super(activity, bookList, adapter);
		adapter.setListManager(this);
		
		this.categoryId = categoryId;
		allItem.id = categoryId;
		// Scaled for the device, so drags shorter than the system slop do not resize the grid.
		touchSlop = ViewConfiguration.get(activity).getScaledTouchSlop();
		categoryGrid = (GridView)findView(R.id.second_category);
		categoryGrid.setOnItemClickListener(this);
		categoryGrid.setNumColumns(4);
		
		bookList.setOnScrollListener(this);
		bookList.getRefreshableView().setOnTouchListener(this);
		// Categories are still empty here, so this returns at once; the grid is first built from
		// onData.
		setDownloadListener(ScrollState.SCROLL_DOWN);
	}

	/**
	 * Rebuilds only when titles exist and the state changes, always with allItem first. Example
	 * with 9 titles (categoryCount 10): SCROLL_DOWN gives all, six titles and more (8 cells);
	 * SCROLL_UP gives all, two titles and more (4 cells); ALL gives all, nine titles and two empty
	 * cells (12 cells).
	 */
	private void setDownloadListener(ScrollState state) {
		if(categories == null || categories.length == 0 || currentState == state) return;
		currentState = state;
		
		List<CategoryData.CategoryTitle> secCategoryList = new ArrayList<CategoryData.CategoryTitle>();
		secCategoryList.add(allItem);
		int categoryCount = categories.length + 1;
		switch (state) {
		case ALL: {
			// Pads the last row to four columns: 10 cells give 4 - 10 % 4 = 2 empty cells, while 8
			// cells give 4, reset to 0.
			int emptyCount = 4 - categoryCount % 4;
			if(emptyCount == 4) {
				emptyCount = 0;
			}
			for (int i = 0; i < categoryCount + emptyCount - 1; i++) {
				if (i < categoryCount - 1) {
					secCategoryList.add(categories[i]);
				} else {
					secCategoryList.add(emptyItem);
				}
			}
			break;
		}
		case SCROLL_UP: {
			// Three titles or fewer fit in one row; with 2 titles this gives all, both titles and
			// one empty cell.
			if (categoryCount <= 4) {
				for (int i = 0; i < 3; i++) {
					if (i < categoryCount - 1) {
						secCategoryList.add(categories[i]);
					} else {
						secCategoryList.add(emptyItem);
					}
				}
				break;
			}

			// The loop adds nothing at i == 3, so exactly four cells result.
			for (int i = 0; i < 4; i++) {
				if (i < 2) {
					secCategoryList.add(categories[i]);
				} else if (i == 2) {
					secCategoryList.add(moreItem);
				}
			}
			break;
		}
		case SCROLL_DOWN: {
			int totalCount = 8;
			// Up to seven titles fit in two rows without a more cell, and with three or fewer only
			// one row of four is built.
			if (categoryCount <= 8) {
				if (categoryCount <= 4) {
					totalCount = 4;
				}
				for (int i = 0; i < totalCount - 1; i++) {
					if (i < categoryCount - 1) {
						secCategoryList.add(categories[i]);
					} else {
						secCategoryList.add(emptyItem);
					}
				}
				break;
			}

			for (int i = 0; i < 8; i++) {
				if (i < 6) {
					secCategoryList.add(categories[i]);
				} else if (i == 6) {
					secCategoryList.add(moreItem);
				}
			}
			break;
		}
		}
		// A new adapter is set each time, and its getView moves selectedView to the cell matching
		// categoryId.
		categoryGrid.setAdapter(new CategoryAdapter(activity, secCategoryList));
		categoryGrid.invalidateViews();
	}

	/**
	 * One CategoryLoader is kept and reused, and each call points it at the current categoryId.
	 */
	@Override
	public DataLoader<CategoryData> getLoader() {
		if (categoryLoader == null) {
			categoryLoader = new CategoryLoader(activity, categoryId, adapter);
		}
		categoryLoader.setCategoryId(categoryId);
		return categoryLoader;
	}

	@Override
	public void restartLoader() {
		// Before the first startLoading there is no loader and nothing restarts; otherwise the
		// loader gets the new id before the base restart reloads it.
		if (categoryLoader != null) {
			categoryLoader.setCategoryId(categoryId);
			super.restartLoader();
		}
	}

	@Override
	public void onData(CategoryData data) {
		// The base handling runs first, hiding the spinner and refreshing the list adapter, before
		// the title and grid change.
		super.onData(data);
		if (data != null) {
			CategoryData.CategoryBooks category = data.category;
			if (category != null && !TextUtils.isEmpty(category.name)) {
				activity.setTitle(category.name);
			}
			if (data.categoryTitles != null) {
				// New titles replace the old ones, but the grid is rebuilt only if currentState is
				// not already SCROLL_DOWN.
				categories = data.categoryTitles;
				setDownloadListener(ScrollState.SCROLL_DOWN);
			}
		}
	}

	public class CategoryAdapter extends ArrayAdapter<CategoryData.CategoryTitle> {
		private LayoutInflater inflater = LayoutInflater.from(activity);
		/**
		 * Left padding of the first bound name view, read once and used for every cell's padding.
		 */
		private int basePaddingLeft;
		
		public CategoryAdapter(Context context, List<CategoryData.CategoryTitle> objects) {
			super(context, -1, -1, objects);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			CategoryData.CategoryTitle data = getItem(position);
			if (data != null) {
				View itemView = convertView;
				if (itemView == null) {
					itemView = inflater.inflate(R.layout.bookmall_category_second_item, parent, false);
				}
				TextView cateName = (TextView) itemView.findViewById(R.id.tv_mall_category_name);
				cateName.setText(data.name);
				if(basePaddingLeft == 0) {
					basePaddingLeft = cateName.getPaddingLeft();
				}
				// The more cell gets an arrow sized to its intrinsic bounds and three times the
				// base padding on the right; other cells reset both, because views are reused.
				if (data.id == moreItem.id) {
					Drawable array = activity.getResources().getDrawable(R.drawable.arrow_category_ic);
					array.setBounds(0, 0, array.getIntrinsicWidth(), array.getIntrinsicHeight());
					cateName.setCompoundDrawables(null, null, array, null);
					cateName.setPadding(basePaddingLeft, 0, basePaddingLeft*3, 0);
				} else {
					cateName.setPadding(basePaddingLeft, 0, basePaddingLeft, 0);
					cateName.setCompoundDrawables(null, null, null, null);
				}
				cateName.setSelected(false);
				// The highlight follows categoryId, so the all cell is highlighted while the
				// parent category is selected.
				if(categoryId == data.id) {
					cateName.setSelected(true);
					selectedView = cateName;
				}
				return itemView;
			}
			return convertView;
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// atTop holds only while position 0 is the first visible item; onTouch reads it before
		// growing the grid.
		atTop = false;
		if(firstVisibleItem == 0) {
			atTop = true;
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_MOVE:
			// The start is taken at the first move, not at ACTION_DOWN. Example with slop 8: start
			// 500 and now 510 give yMove 10, a downward drag that grows the grid only at the list
			// top; now 490 gives -10 and shrinks it.
			if (touchStartY == Integer.MIN_VALUE) {
				touchStartY = (int) event.getRawY();
			}
			int yMove = (int) (event.getRawY() - touchStartY);
			if (Math.abs(yMove) > touchSlop) {
				if (yMove > 0) {
					if(atTop) {
						setDownloadListener(ScrollState.SCROLL_DOWN);
					}
				} else {
					setDownloadListener(ScrollState.SCROLL_UP);
				}
			}
			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			touchStartY = Integer.MIN_VALUE;
			break;
		default:
			break;
		}
		// Returning false leaves the event to the list, so it still scrolls.
		return false;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		CategoryData.CategoryTitle dataItem = (CategoryData.CategoryTitle)parent.getItemAtPosition(position);
		// An empty cell is ignored and keeps categoryId and the highlighted cell. "More" expands
		// the grid and keeps categoryId.
		if(dataItem == null || dataItem.id == emptyItem.id) {
			return;
		} else if(dataItem.id == allItem.id) {
			categoryId = allItem.id;
			restartLoader();
			TBS.Adv.trackControl(CT.Button, "SecondCategoryAll");
		}  else if(dataItem.id == moreItem.id) {
			setDownloadListener(ScrollState.ALL);
			TBS.Adv.trackControl(CT.Button, "SecondCategoryMore");
		} else {
			categoryId = dataItem.id;
			restartLoader();
			TBS.Adv.trackControl(CT.Button, "SecondCategory", "category_id=" + categoryId);
		}
		
		// The tapped cell is highlighted at once; a different earlier cell is cleared and the grid
		// redrawn, and its getView highlights the cell matching categoryId again.
		View cateName = view.findViewById(R.id.tv_mall_category_name);
		cateName.setSelected(true);
		if(selectedView != null && cateName != selectedView) {
			selectedView.setSelected(false);
			categoryGrid.invalidateViews();
		}
		selectedView = cateName;
	}
}
