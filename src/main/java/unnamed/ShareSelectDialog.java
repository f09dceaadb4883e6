/*
 * Bottom dialog that lists share targets in a grid and reports the chosen position or a cancel to
 * a ShareSelectListener. setItems swaps the list the adapter reads, refreshes it and switches
 * between the grid and an empty tip. Each click dismisses the dialog before the listener is told.
 */
package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.taobao.reader.R;

import java.util.List;

public class ShareSelectDialog extends BottomDialog {

	private GridView listView;
	private List<ShareItem> items;
	private ShareSelectListener listener;
	private View contentView;
	private ShareItemAdapter adapter;
	
	public ShareSelectDialog(Activity owner) {
		super(owner);
		
		// Runs right after the superclass constructor; the lookups inside use the layout that
		// getView inflates.
		initViews();
		
	}
	
	public void setItems(List<ShareItem> list) {
		// The list is kept as given and read by the adapter on every getCount and getView.
		items = list;
		if(adapter != null) {
			adapter.notifyDataSetChanged();
			
			View tip = findViewById(R.id.gridview_select_share_empty_tip);
			
			// A null or empty list hides the grid and shows the empty tip.
			if (adapter.getCount() <= 0) {
				this.listView.setVisibility(View.GONE);
				tip.setVisibility(View.VISIBLE);
			} else {
				this.listView.setVisibility(View.VISIBLE);
				tip.setVisibility(View.GONE);
			}
		}
		
	}
	
	public void setListener(ShareSelectListener listener) {
		this.listener = listener;
	}
	
	@Override
	protected View getView(Dialog dialog) {
		
		contentView = inflateView(R.layout.share_manager_select_share_component);
		return contentView;
	}

	private void initViews() {
		
		listView = (GridView) findViewById(R.id.gridview_select_share_component);
		adapter = new ShareItemAdapter();
		// No items are set yet, so the count is 0 here and the empty tip starts out visible.
		if (adapter.getCount() <= 0) {
			this.listView.setVisibility(View.GONE);
			View tip = findViewById(R.id.gridview_select_share_empty_tip);
			tip.setVisibility(View.VISIBLE);
		}
		
		listView.setAdapter(adapter);

		View cancel = findViewById(R.id.text_view_cancel);
		cancel.setOnClickListener(cancelListener);
	}
	
	private View.OnClickListener cancelListener = new View.OnClickListener() {
		
		public void onClick(View v) {
			dismiss();
			if(listener != null) {
				listener.onCancel();
			}
		}
	};

	private View.OnClickListener itemClickListener = new View.OnClickListener() {
		
		public void onClick(View v) {
			dismiss();
			// The holder supplies the position last bound to the row, which indexes the list
			// passed to setItems.
			ShareItemHolder holder = (ShareItemHolder)v.getTag();
			if(holder != null && listener != null) {
				listener.onItemSelected(holder.position);
			}
		}
	};
	
	public static class ShareItem {
		
		public Drawable icon;
		public String label;
		
		public ShareItem(Drawable icon, String label) {
			this.icon = icon;
			this.label = label;
		}
	}
	
	class ShareItemAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return items == null ? 0 : items.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns null; selection is reported by position instead.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			
			ShareItemHolder holder = null;
			Context context = parent.getContext();
			
			if (convertView == null) {
				holder = new ShareItemHolder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.share_mananger_select_share_component_listitem,
						parent, false);
				holder.icon = (ImageView) convertView.findViewById(R.id.imageview_icon);
				holder.content = (TextView) convertView.findViewById(R.id.textview_content);
				convertView.setTag(holder);
			} else {
				holder = (ShareItemHolder)convertView.getTag();
			}

			// The listener and position are set on every bind, so a recycled row reports the
			// position it now shows.
			convertView.setOnClickListener(itemClickListener);
			
			holder.position = position;
			
			if(items != null) {
				ShareItem itemData = items.get(position);
				holder.icon.setBackgroundDrawable(itemData.icon);
				holder.content.setText(itemData.label);
			}
			
			return convertView;
		}
		
	}
	
	class ShareItemHolder {
		ImageView icon;
		TextView content;
		int position;
	}
	
	/**
	 * onCancel comes only from the cancel button; item clicks call onItemSelected.
	 */
	public interface ShareSelectListener {
		void onCancel();
		void onItemSelected(int position);
	}
}
