/*
 * Binds magazine entries to grid cells: each cell shows a title, or a fallback string when the
 * title is empty, and a cover image fetched at a CDN size picked from the cell width. getView
 * measures that width once per adapter, keeps a view holder in each cell's tag and refreshes the
 * holder's magazine id on every bind. A single shared click listener reads that id back from the
 * tag, logs the tap and opens the magazine menu screen.
 */
package com.taobao.reader.ui.mook.widget;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taobao.reader.R;
import com.taobao.reader.magazine.MookUri;
import com.taobao.reader.reader.ui.activity.MookMenuActivity;
import com.taobao.reader.task.http.response.json.MookManifest;
import com.taobao.statistic.CT;
import com.taobao.statistic.TBS;

import java.lang.reflect.Method;

import unnamed.AndroidUtil;
import unnamed.ImageCache;
import unnamed.ReaderRuntime;
import unnamed.StoragePaths;

public class MookSelectionListAdapter extends ArrayAdapter<MookManifest> {
	private Context mContext;
	private int mResourceId;
	private ImageCache mImageCacheMgr;
	/**
	 * Cell side length in pixels; 0 means not yet measured, so getView measures it on the first
	 * bind whose parent is a GridView and reuses it for every later cell.
	 */
	private int mMagazineIconWidth = 0;
	/**
	 * Width asked of the image CDN, which is the display width rounded up to a fixed tier; it is
	 * appended to the picture URL.
	 */
	private int mMagazineIconCdnWidth = 0;

	public MookSelectionListAdapter(Context context, int resource) {
		super(context, resource);
		this.mResourceId = resource;
		this.mContext = context;
		
		mImageCacheMgr = ReaderRuntime.getInstance().getDownloader();

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View itemView = convertView;
		if (itemView == null) {
			// A new cell is inflated only when the list passes no recycled view to reuse.
			itemView = LayoutInflater.from(mContext).inflate(mResourceId,
					parent, false);
		}
		MookManifest itemData = getItem(position);
		if (null == itemData){
			return itemView;
		}

		if(0 == mMagazineIconWidth && parent != null && parent instanceof GridView){
			boolean canUseGetColumnWidth = false;
			try {
				// getDeclaredMethod only sees methods declared on the parent's own runtime class
				// and throws NoSuchMethodException otherwise, which leaves canUseGetColumnWidth
				// false and sends control to the fallback in finally.
				Method getColumnWidth = parent.getClass().getDeclaredMethod("getColumnWidth");
				if (getColumnWidth != null) {
					mMagazineIconWidth = ((GridView)parent).getColumnWidth();
					canUseGetColumnWidth = true;
				}
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			}finally{
				if(!canUseGetColumnWidth){
					// The fallback assumes three columns: screen width minus the padding on both
					// sides, divided by 3, minus one spacing. For example, a 1080-pixel screen
					// with 30-pixel padding and 10-pixel spacing gives (1080 - 60) / 3 - 10 = 330.
					mMagazineIconWidth = ((AndroidUtil.getScreenWidth(mContext))-mContext.getResources().getDimensionPixelSize(R.dimen.mook_selection_grid_horizontal_padding)*2)/3;
					mMagazineIconWidth -= mContext.getResources().getDimensionPixelSize(R.dimen.mook_selection_grid_horizontal_spacing);
				}
			}
			
			// 图片CDN尺寸取不小于显示宽度的最近档位
			int cdnWidth = mMagazineIconWidth;
			// With the 330 from above, the chain stops at the 350 tier; anything over 600 gets
			// 800, and 0 or less gets 150.
			if(cdnWidth <= 150){
				cdnWidth = 150;
			}else if(cdnWidth <= 200){
				cdnWidth = 200;
			}else if(cdnWidth <= 250){
				cdnWidth = 250;
			}else if(cdnWidth <= 300){
				cdnWidth = 300;
			}else if(cdnWidth <= 350){
				cdnWidth = 350;
			}else if(cdnWidth <= 400){
				cdnWidth = 400;
			}else if(cdnWidth <= 490){
				cdnWidth = 490;
			}else if(cdnWidth <= 600){
				cdnWidth = 600;
			}else{
				cdnWidth = 800;
			}
			
			mMagazineIconCdnWidth = cdnWidth;
		}
		String unknownString = mContext.getString(R.string.mook_unknown_string);
		SelectionPlaceHolder child;
		// A recycled cell already carries its holder, so the view lookups and layout params below
		// happen only once per cell view.
		if (itemView.getTag() != null && itemView.getTag() instanceof SelectionPlaceHolder) {
			child = (SelectionPlaceHolder) itemView.getTag();
		} else {
			child = new SelectionPlaceHolder();
			child.magazineNameView = (TextView) itemView
					.findViewById(R.id.tv_mook_magazine_title);
			child.magazineIconView = (ImageView) itemView
					.findViewById(R.id.iv_mook_magazine_pic);
			if( null != child.magazineIconView ) {
				// Makes the picture a square whose side is the measured cell width.
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(mMagazineIconWidth,mMagazineIconWidth);
				child.magazineIconView.setLayoutParams(layoutParams);
			}
			itemView.setTag(child);
		}
		
		// The id is refreshed on every bind, so a click on a recycled cell opens the item it
		// currently shows.
		child.magazineId = itemData.auctionId;
		if (null != child.magazineNameView) {
			if (!TextUtils.isEmpty(itemData.itemName)) {
				child.magazineNameView.setText(itemData.itemName);
			} else {
				child.magazineNameView.setText(unknownString);
			}

		}
		
		// The default cover is set before the asynchronous load so that a recycled cell does not
		// keep showing the previous item's picture.
		child.magazineIconView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.mook_magazine));
		
		if (!TextUtils.isEmpty(itemData.picUrl) && null != mImageCacheMgr) {
			// A picUrl ending in .jpg with a 350 CDN width becomes ...jpg_350x350.
			String urlString = String.format("%s_%dx%d", itemData.picUrl,
					mMagazineIconCdnWidth, mMagazineIconCdnWidth);
			// The cache key combines the magazine id with a fixed suffix, and the local file goes
			// in that magazine's directory under a name derived from the sized URL.
			mImageCacheMgr.loadBitmapByUrl(String.valueOf(itemData.auctionId)
					+ "_selectionicon", 200, urlString, 
					StoragePaths.getInstance().getMookDir(String.valueOf(itemData.auctionId)) + MookUri.getFileName(urlString), 
					child.magazineIconView);
		}
		itemView.setTag(child);

		itemView.setOnClickListener(mOnClickListener);
		return itemView;
	}

	/**
	 * One listener serves all cells; it finds the magazine through the holder stored in the
	 * clicked view's tag and ignores views without one.
	 */
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (null == mContext || null == v.getTag()){
				return;
			}
			if(!(v.getTag() instanceof SelectionPlaceHolder)){
				return;
			}
			SelectionPlaceHolder holder = (SelectionPlaceHolder)v.getTag();
			if(null != holder){
				TBS.Adv.trackControl(CT.Button, "mookMagazineClick", "magazine_id="+String.valueOf(holder.magazineId));
				MookMenuActivity.startMookMenuActivity(mContext, holder.magazineId);
			}
			
		}

	};

	/**
	 * View holder kept in each cell's tag; its private constructor leaves creation to the
	 * enclosing adapter.
	 */
	static class SelectionPlaceHolder {
		TextView magazineNameView;
		ImageView magazineIconView;
		long magazineId;

		private SelectionPlaceHolder() {
		}
	}

}
