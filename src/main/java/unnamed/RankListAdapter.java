/*
 * Adapter that turns a list of BookInfo items into ranking rows. Each inflated row caches its
 * child views in a ViewHolder stored as the view tag, so recycled rows skip the lookups. Cover
 * binding and button tracking go to a RankSetPage that must be set with setRankManager. Until then
 * getView returns the row unfilled. The serial status, category visibility and bottom separator
 * are then set from the item and its position.
 */
package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.taobao.reader.R;
import com.taobao.reader.mall.dataobject.BaseDataDO;

public class RankListAdapter extends ArrayAdapter<BaseDataDO.BookInfo> {
	private final int itemLayoutId;
	private final LayoutInflater inflater;
	private final int rankType;

	/**
	 * Stays null until setRankManager is called, and getView leaves rows unfilled while it is
	 * null.
	 */
	private RankSetPage rankManager = null;
	

	public RankListAdapter(Context context, int itemLayoutId, int rankType) {
		// Resource 0 is passed because getView inflates itemLayoutId itself and never uses the
		// default ArrayAdapter row creation.
		super(context, 0);
		
		this.itemLayoutId = itemLayoutId;
		this.inflater = LayoutInflater.from(context);
		this.rankType = rankType;
	}
	
	@Override
	public View getView(final int position, 
			View convertView, ViewGroup parent) {
		View view = convertView;
		ViewHolder viewHolder = null;
		
		BaseDataDO.BookInfo item = getItem(position);		
		
		if (view == null) {
			view = inflater.inflate(itemLayoutId, parent, false);
			if (view != null) {
				// A holder is created only for a freshly inflated view; a recycled view gets its
				// holder back from the tag set below.
				viewHolder = new ViewHolder();
				viewHolder.readersText = (TextView)view.findViewById(R.id.tv_mall_bookreaders); 
				viewHolder.serialText = (TextView)view.findViewById(R.id.tv_mall_bookserial);
				viewHolder.categoryText = (TextView)view.findViewById(R.id.tv_mall_bookcategory);
				viewHolder.addButton = (Button)view.findViewById(R.id.btn_mall_add_or_read_book);
				viewHolder.coverImage = (ImageView)view.findViewById(R.id.iv_mall_bookcover); 
				view.setTag(viewHolder);
			}
		} else {
			viewHolder = (ViewHolder)view.getTag();
		}
		
		// Records which book this possibly recycled row now shows.
		viewHolder.bookInfo = item;
		
		if(item == null || rankManager == null || viewHolder == null) {
			return view;
		}
		
		ImageView bookCover = viewHolder.coverImage;
		TextView category = viewHolder.categoryText;
		Button addButton = viewHolder.addButton;
		Resources res = getContext().getResources();
		if(view == null) {
			return view;
		}
		// Clearing first keeps a recycled row from showing the previous book's cover.
		bookCover.setImageDrawable(null);
		// while flinging the cover is bound differently from the idle case
		if(rankManager.getScrollState() == OnScrollListener.SCROLL_STATE_FLING) {
			rankManager.bindBookCardWithTag(view, item, true, rankType);
		} else {
			rankManager.bindBookCoverCard(view, item, true, rankType);
		}

		
		
		double readers = item.rankValue;
		String readersText = res.getString(R.string.mall_rank_item_readers);
		// The readers line is blanked on every bind, so recycled rows never carry over old text.
		viewHolder.readersText.setText("");
		
		int done = item.isDone;
		boolean visible = false;
		// Hidden by default, so an isDone value other than 0 or 1 leaves the serial text hidden
		// and, through visible staying false, the category too.
		viewHolder.serialText.setVisibility(View.GONE);

		if(done == 1) {	
			visible = true;
			viewHolder.serialText.setText(res.getString(R.string.mall_rank_item_done));
			viewHolder.serialText.setTextColor(res.getColor(R.color.rank_item_serial_done_text_color));
			viewHolder.serialText.setVisibility(View.VISIBLE);
		} else if(done == 0) {
			visible = true;
			viewHolder.serialText.setTextColor(res.getColor(R.color.rankset_textcolor_gray));
			String serial = String.format(res.getString(R.string.mall_rank_item_serial), item.chapterNums);
			SpannableStringBuilder spanString = new SpannableStringBuilder();
			spanString.append(serial);
			ForegroundColorSpan ftcSpan = new ForegroundColorSpan(res.getColor(R.color.rank_item_serial_text_color));						
			// Only the first two characters of the formatted serial text get the highlight colour,
			// so that text must be at least two characters long or setSpan fails.
			spanString.setSpan(ftcSpan, 0, 2, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			viewHolder.serialText.setText(spanString);
			viewHolder.serialText.setVisibility(View.VISIBLE);
		}  
		
		// The category is shown only when a serial status was shown and the name is non-null.
		if(visible && item.categoryName != null) {
			category.setText(item.categoryName);
			category.setVisibility(View.VISIBLE);
		}else {
			category.setVisibility(View.GONE);
		}
		
		if(addButton != null) {
			rankManager.trackButton(item.getItemId(), addButton);
		}
		
		View lineView = view.findViewById(R.id.v_mall_item_bottom_line);
		if(lineView != null) {
			// Integer division picks the row ending the first half: with 10 rows the line is
			// hidden at positions 4 and 9, with 7 rows at 2 and 6.
			lineView.setVisibility(position == getCount() - 1 
					|| position == getCount()/2 - 1 ? View.INVISIBLE : View.VISIBLE);
		}
		
		return view;
	}
	
	public void setRankManager(RankSetPage manager) {
		this.rankManager = manager;
	}
	
	/**
	 * Plain field holder filled once per inflated view and reused for every later bind of that
	 * view.
	 */
	public static class ViewHolder{	
		TextView readersText;
		TextView serialText;
		TextView categoryText;
		Button addButton;
		ImageView coverImage;
		BaseDataDO.BookInfo bookInfo;
	}
}
