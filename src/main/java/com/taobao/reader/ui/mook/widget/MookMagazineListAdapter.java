/*
 * Binds magazine entries into rows showing name, author and description, each falling back to the
 * unknown string when empty. Each row also shows a cover requested from the runtime's ImageCache
 * at a CDN size bucket. Tapping a row tracks the click and opens MookMenuActivity for the magazine
 * id stored in the row's holder.
 */
package com.taobao.reader.ui.mook.widget;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.taobao.reader.R;
import com.taobao.reader.magazine.MookUri;
import com.taobao.reader.reader.ui.activity.MookMenuActivity;
import com.taobao.reader.task.http.response.json.MookManifest;
import com.taobao.statistic.CT;
import com.taobao.statistic.TBS;

import unnamed.ImageCache;
import unnamed.ReaderRuntime;
import unnamed.StoragePaths;

/**
 * 时刊杂志列表adapter
 */
public class MookMagazineListAdapter extends ArrayAdapter<MookManifest> {
	/**
	 * 杂志封面CDN尺寸，取120，150，200，250，300，400，600中不小于图标宽度的最小值，只计算一次
	 */
	private int mMagazineIconCDNSize = 0;

	private int mResourceId;
	private Context mContext;
	private ImageCache mImageCacheMgr;
	/**
	 * Reads the id from the holder stored as the row view's tag. getView rewrites that id on every
	 * bind, so a recycled row opens the magazine it currently shows.
	 */
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (mContext == null || v.getTag() == null
					|| !(v.getTag() instanceof MagazinePlaceHolder)) {
				return;
			}
			MagazinePlaceHolder placeHolder = (MagazinePlaceHolder) v.getTag();
			if (placeHolder != null) {
				TBS.Adv.trackControl(CT.Button, "mookMagazineClick",
						"magazine_id="
								+ String.valueOf(placeHolder.magazineId));
				MookMenuActivity.startMookMenuActivity(mContext,
						placeHolder.magazineId);
			}
		}
	};

	public MookMagazineListAdapter(Context context, int resId) {
		super(context, resId);
		mResourceId = resId;
		mContext = context;
		// The shared cache may be null; in that case covers stay on the placeholder drawable.
		mImageCacheMgr = ReaderRuntime.getInstance().getDownloader();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View itemView = convertView;
		MagazinePlaceHolder magazinePlaceHolder = null;
		if (itemView == null) {
			itemView = LayoutInflater.from(mContext).inflate(mResourceId, null);
		}
		MookManifest itemData = getItem(position);
		if (itemData != null) {
			String unknowString = mContext
					.getString(R.string.mook_unknown_string);
			// Reuses the holder of a recycled view; a new holder is built only for a freshly
			// inflated view, or one whose tag is something else.
			if (itemView.getTag() != null
					&& itemView.getTag() instanceof MagazinePlaceHolder) {
				magazinePlaceHolder = (MagazinePlaceHolder) itemView.getTag();
			} else {
				magazinePlaceHolder = new MagazinePlaceHolder();
				magazinePlaceHolder.magazineNameView = (TextView) itemView
						.findViewById(R.id.tv_mook_magazine_title);
				magazinePlaceHolder.magazineAuthorView = (TextView) itemView
						.findViewById(R.id.tv_mook_magazine_author);
				magazinePlaceHolder.magazineDescriptionView = (TextView) itemView
						.findViewById(R.id.tv_mook_magazine_des);
				magazinePlaceHolder.magazineIconView = (ImageView) itemView
						.findViewById(R.id.iv_mook_magazine_pic);
				itemView.setTag(magazinePlaceHolder);
			}
			// Refreshed on every bind, because the click listener takes the id from here rather
			// than from the list data.
			magazinePlaceHolder.magazineId = itemData.auctionId;
			if (magazinePlaceHolder.magazineAuthorView != null) {
				if (!TextUtils.isEmpty(itemData.author)) {
					magazinePlaceHolder.magazineAuthorView
							.setText(itemData.author);
				} else {
					magazinePlaceHolder.magazineAuthorView.setText(unknowString);
				}
			}
			if (magazinePlaceHolder.magazineNameView != null) {
				if (!TextUtils.isEmpty(itemData.itemName)) {
					magazinePlaceHolder.magazineNameView
							.setText(itemData.itemName);
				} else {
					magazinePlaceHolder.magazineNameView.setText(unknowString);
				}
			}
			if (magazinePlaceHolder.magazineDescriptionView != null) {
				if (!TextUtils.isEmpty(itemData.description)) {
					magazinePlaceHolder.magazineDescriptionView
							.setText(itemData.description);
				} else {
					magazinePlaceHolder.magazineDescriptionView
							.setText(unknowString);
				}
			}
			// Placeholder first, so a recycled row doesn't show the previous magazine's cover
			// while loading or when there is no picUrl.
			magazinePlaceHolder.magazineIconView
					.setImageDrawable(mContext.getResources().getDrawable(
							R.drawable.mook_magazine));
			// Computed once, from the icon width of the first bound row, and then reused for every
			// row. For example, a width of 180 becomes 200, giving "<picUrl>_200x200".
			if (mMagazineIconCDNSize == 0) {
				int magazineIconCDNSize = magazinePlaceHolder.magazineIconView
						.getLayoutParams().width;
				if (magazineIconCDNSize <= 120) {
					magazineIconCDNSize = 120;
				} else if (magazineIconCDNSize <= 150) {
					magazineIconCDNSize = 150;
				} else if (magazineIconCDNSize <= 200) {
					magazineIconCDNSize = 200;
				} else if (magazineIconCDNSize <= 250) {
					magazineIconCDNSize = 250;
				} else if (magazineIconCDNSize <= 300) {
					magazineIconCDNSize = 300;
				} else if (magazineIconCDNSize <= 400) {
					magazineIconCDNSize = 400;
				} else {
					magazineIconCDNSize = 600;
				}
				mMagazineIconCDNSize = magazineIconCDNSize;
			}
			if (!TextUtils.isEmpty(itemData.picUrl) && mImageCacheMgr != null) {
				String magazineIconCDNUrl = String.format("%s_%dx%d",
						itemData.picUrl, mMagazineIconCDNSize,
						mMagazineIconCDNSize);
				// The cache key is per magazine id, and the file goes under that magazine's
				// directory, named from the sized URL.
				mImageCacheMgr.loadBitmapByUrl(String.valueOf(itemData.auctionId) + "_topicicon",
						200,
						magazineIconCDNUrl, 
						StoragePaths.getInstance().getMookDir(String.valueOf(itemData.auctionId)) + MookUri.getFileName(magazineIconCDNUrl),
						magazinePlaceHolder.magazineIconView);
			}
			// Set again on every bind; the click listener depends on this holder tag being
			// present.
			itemView.setTag(magazinePlaceHolder);
			itemView.setOnClickListener(mOnClickListener);
		}
		return itemView;
	}

	static class MagazinePlaceHolder {
		TextView magazineNameView;
		TextView magazineAuthorView;
		TextView magazineDescriptionView;
		ImageView magazineIconView;
		long magazineId;
	}
}
