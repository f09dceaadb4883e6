/*
 * Renders list rows that pair a magazine's name, author and icon with an article's title,
 * description or picture, and favorite count. getView reuses a holder stored in each row view,
 * resolves the article's magazine from its father entries, and asks a shared image cache for the
 * icon and the picture. The constructor registers the adapter as a listener on the cache, and
 * onDestory removes it. Every holder ever created stays in mHolders, so cache callbacks can find
 * the rows still waiting for an icon. A single click listener uses the view id to either open the
 * article or open the magazine menu, and records a tracking event first.
 */
package com.taobao.reader.ui.mook.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.taobao.reader.R;
import com.taobao.reader.magazine.MookUri;
import com.taobao.reader.reader.ui.activity.MagazineActivity;
import com.taobao.reader.reader.ui.activity.MookMenuActivity;
import com.taobao.reader.task.http.response.json.MookManifest;
import com.taobao.reader.widget.BaseImageView;
import com.taobao.statistic.CT;
import com.taobao.statistic.TBS;

import java.util.ArrayList;

import unnamed.ImageCache;
import unnamed.ImageCache.BitmapListener;
import unnamed.NumberUtil;
import unnamed.ReaderRuntime;
import unnamed.StringUtils2;
import unnamed.StoragePaths;

public class MookArticleListAdapter extends ArrayAdapter<MookManifest>
		implements BitmapListener {

	/**
	 * The runtime's shared downloader; this adapter receives every bitmap callback it raises.
	 */
	private final ImageCache mImageCacheMgr;

	private final Context mContext;

	/**
	 * The icon size requested from the CDN. It is worked out once, from the first bound row's icon
	 * width, and reused for every row.
	 */
	private int mMagazineIconCDNSize = 0;

	/**
	 * The list width used to scale article pictures. It stays 0 until a parent with a non-zero
	 * width has been seen.
	 */
	private int mArticelPicWidth = 0;

	private final int mResourceId;

	/**
	 * Holds every holder created by getView and never removes any, so callbacks scan all row views
	 * ever inflated.
	 */
	private final ArrayList<ArticlePlaceHolder> mHolders;

	public MookArticleListAdapter(Context context, int textViewResourceId) {
		super(context, textViewResourceId);
		mResourceId = textViewResourceId;
		mContext = context;
		mImageCacheMgr = ReaderRuntime.getInstance().getDownloader();
		mHolders = new ArrayList<MookArticleListAdapter.ArticlePlaceHolder>();
		// This registration is undone only by onDestory.
		mImageCacheMgr.addListener(this);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View articleView = convertView;
		if (articleView == null) {
			articleView = LayoutInflater.from(mContext).inflate(mResourceId,
					null);
		}

		MookManifest article = getItem(position);
		if (article != null) {
			long articleId = article.itemId;
			long magazineId = article.auctionId;
			String magazineName = "";
			String magazineAuthor = "";
			String categoryImageUrl = "";
			String currentCategoryImageUrl = "";
			String currentMagazineName = mContext
					.getString(R.string.mook_unknown_string);
			String currentMagazineAuthor = mContext
					.getString(R.string.mook_unknown_string);
			ArticlePlaceHolder holder = null;
			// A recycled row view already carries its holder in its tag. A new view gets one built
			// from its children and added to mHolders.
			if (articleView.getTag() != null
					&& articleView.getTag() instanceof ArticlePlaceHolder) {
				holder = (ArticlePlaceHolder) articleView.getTag();
			} else {
				holder = new ArticlePlaceHolder();
				holder.itemPicView = (ImageView) articleView
						.findViewById(R.id.iv_mook_article_pic);
				if (holder.itemPicView instanceof BaseImageView) {
					((BaseImageView) holder.itemPicView)
							.setUnDrawBgWhenForegroundExists(true);
				}
				holder.titleView = (TextView) articleView
						.findViewById(R.id.tv_mook_article_title);
				holder.desView = (TextView) articleView
						.findViewById(R.id.tv_mook_article_des);
				holder.praiseView = (TextView) articleView
						.findViewById(R.id.tv_mook_article_praise);
				holder.magazineNameView = (TextView) articleView
						.findViewById(R.id.tv_mook_magazine_name);
				holder.magazineAuthorView = (TextView) articleView
						.findViewById(R.id.tv_mook_magazine_author);
				holder.magazineIconView = (ImageView) articleView
						.findViewById(R.id.iv_mook_magazine_icon);
				if (holder.magazineIconView instanceof BaseImageView) {
					((BaseImageView) holder.magazineIconView)
							.setUnDrawBgWhenForegroundExists(true);
				}
				holder.magazineInfoWrapperLayout = (RelativeLayout) articleView
						.findViewById(R.id.rl_magazine_info);
				holder.articleInfoWrapperLayout = (RelativeLayout) articleView
						.findViewById(R.id.rl_article_info);
				articleView.setTag(holder);
				mHolders.add(holder);
			}
			// The flag is reset on each bind, so a recycled row waits again for its new magazine's
			// icon.
			holder.isDefaultMagazineIcon = true;
			holder.articleId = articleId;
			// 组装数据
			if (article.father != null) {
				for (MookManifest self : article.father) {
					if (self.auctionId > 0l
							&& (self.auctionId == magazineId || magazineId <= 0l)) {
						if (magazineId <= 0l) {
							magazineId = self.auctionId;
							article.auctionId = magazineId;
						}
						if (!TextUtils.isEmpty(self.author)) {
							currentMagazineAuthor = self.author;
						} else {
							currentMagazineAuthor = mContext
									.getString(R.string.mook_empty_author);
						}
						if (!TextUtils.isEmpty(self.itemName)) {
							currentMagazineName = self.itemName;
						} else {
							currentMagazineName = mContext
									.getString(R.string.mook_empty_name);
						}
						if (!TextUtils.isEmpty(self.picUrl)) {
							currentCategoryImageUrl = self.picUrl;
						}
						break;
					}
				}
			}

			magazineName = currentMagazineName;
			magazineAuthor = currentMagazineAuthor;

			holder.magazineNameView.setText(magazineName);
			holder.magazineAuthorView.setText(magazineAuthor);

			// 根据分辨率适配图标大小
			if (mMagazineIconCDNSize == 0) {
				int iconWidth = holder.magazineIconView.getLayoutParams().width;
				if (iconWidth <= 36) {
					iconWidth = 36;
				} else if (iconWidth <= 48) {
					iconWidth = 48;
				} else if (iconWidth <= 60) {
					iconWidth = 60;
				} else if (iconWidth <= 70) {
					iconWidth = 70;
				} else if (iconWidth <= 80) {
					iconWidth = 80;
				} else if (iconWidth <= 120) {
					iconWidth = 120;
				} else {
					iconWidth = 160;
				}
				mMagazineIconCDNSize = iconWidth;
			}
			// 加载titleIcon图标
			categoryImageUrl = currentCategoryImageUrl;
			if (!TextUtils.isEmpty(categoryImageUrl) && mImageCacheMgr != null) {
				// The bucket is appended as a size suffix, for example "<url>_60x60".
				String categoryImageCDNUrlString = String.format(
						"%s_%dx%d",
						categoryImageUrl,
						mMagazineIconCDNSize,
						mMagazineIconCDNSize);
				// All rows of one magazine share this key. onBitmapPrepared matches the cache's key
				// for it, so one loaded icon fills every such row still waiting.
				holder.magazineIconKey = String.valueOf(magazineId)
						+ "_categoryicon";
				// The icon is cached under the magazine's directory. The callbacks treat a
				// non-null objValue as an icon result; this call passes articleId as the value,
				// and the picture request below passes none.
				mImageCacheMgr.loadBitmapWithValue(
						holder.magazineIconKey,
						200,
						categoryImageCDNUrlString, StoragePaths.getInstance()
								.getMookDir(String.valueOf(magazineId))
								+ MookUri.getFileName(categoryImageCDNUrlString),
						holder.magazineIconView, articleId);
			} else {
				// Clearing the key stops a recycled row from taking a later icon callback that
				// belongs to the magazine it showed before.
				holder.magazineIconKey = null;
				holder.magazineIconView.setImageDrawable(null);
			}

			// 获取ArticletItem资料
			String title = article.itemName;
			String picUrl = article.picUrl;
			String des = article.description;
			long praise = article.favoriteCount;
			// 加载informationItem的资料
			if (!TextUtils.isEmpty(des)) {
				holder.desView.setText(des);
				holder.desView.setVisibility(View.VISIBLE);
			} else {
				holder.desView.setText("");
				holder.desView.setVisibility(View.GONE);
			}

			// 加载infoItem的图片资料
			if (mArticelPicWidth == 0 && parent != null) {
				mArticelPicWidth = parent.getWidth();
			}

			if (TextUtils.isEmpty(picUrl)) {
				holder.itemPicView.setVisibility(View.GONE);
				holder.articlePicKey = null;

			} else {
				// Reads the picture's size from the last two '-'-separated parts of the URL,
				// cutting the height before '.'. For "a-640-480.jpg" in a 1080-wide list, the
				// height is 1080 / 640 * 480 = 810.
				String arr[] = picUrl.split("-");
				String picWidth = "0";
				String picHeight = "0";
				if (arr != null && arr.length >= 2) {
					int len = arr.length;
					String heightStr = arr[len - 1];
					picWidth = arr[len - 2];
					picHeight = StringUtils2.substringBefore(heightStr, ".");
				}
				float width = NumberUtil.parseFloat(picWidth);
				float height = NumberUtil.parseFloat(picHeight);
				if (width > 0 && height > 0) {
					float picHeightAfterChanged = mArticelPicWidth / width
							* height;
					LayoutParams params = (LayoutParams) holder.itemPicView
							.getLayoutParams();
					params.height = (int) (picHeightAfterChanged + 0.5);
					holder.itemPicView.setLayoutParams(params);
				} else {
					holder.itemPicView.setLayoutParams(new LayoutParams(
							LayoutParams.MATCH_PARENT,
							LayoutParams.WRAP_CONTENT));
				}

				// Clearing the image first keeps a recycled row from showing the previous
				// article's picture while the new one loads.
				holder.itemPicView.setImageDrawable(null);
				holder.articlePicKey = "" + articleId;
				if (mImageCacheMgr != null) {
					// The request URL carries the suffix from appendDimmenSuffix, but the local
					// file name is built from the bare picUrl.
					StringBuilder builder = MookUri
							.appendDimmenSuffix(picUrl);
					String picUrlNow = picUrl + builder.toString();
					mImageCacheMgr.loadBitmapByUrl(
							holder.articlePicKey,
							200,
							picUrlNow,
							StoragePaths.getInstance().getMookDir(
									String.valueOf(magazineId))
									+ MookUri.getFileName(picUrl),
							holder.itemPicView);
				}
				holder.itemPicView.setVisibility(View.VISIBLE);
				// Rows that have a picture hide the description, so each row shows either a
				// picture or a description.
				holder.desView.setVisibility(View.GONE);
			}

			holder.titleView.setText(title);
			holder.praiseView.setText("" + praise);

			// The click listener reads these tags: the article on the article area, and the
			// magazine id as a boxed Long on the magazine area.
			holder.articleInfoWrapperLayout.setTag(article);
			holder.articleInfoWrapperLayout.setOnClickListener(mOnClickListener);

			holder.magazineInfoWrapperLayout.setTag(magazineId);
			holder.magazineInfoWrapperLayout
					.setOnClickListener(mOnClickListener);
		}
		return articleView;
	}

	/**
	 * Dispatches on the view id. Each branch acts only when the tag has the expected type.
	 */
	private final OnClickListener mOnClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if (mContext != null) {
				int id = v.getId();
				if (id == R.id.rl_article_info) {
					if (v.getTag() instanceof MookManifest) {
						MookManifest article = (MookManifest) v.getTag();
						if (article != null) {
							TBS.Adv.trackControl(CT.Button, "mookArticleClick",
									"article_id=" + article.itemId,
									"magazine_id=" + article.auctionId);
							MagazineActivity.startMagazineActivity(mContext,
									String.valueOf(article.auctionId),
									article.itemId);
						}
					}
				} else if (id == R.id.rl_magazine_info) {
					if (v.getTag() instanceof Long) {
						long magazineId = (Long) v.getTag();
						TBS.Adv.trackControl(CT.Button, "mookMagazineClick",
								"magazine_id=" + String.valueOf(magazineId));
						MookMenuActivity.startMookMenuActivity(mContext,
								magazineId);
					}
				}
			}

		}
	};

	@Override
	public void onBitmapPrepared(String key, Bitmap bitmap, Object objValue) {
		for (ArticlePlaceHolder holder : mHolders) {
			if (objValue != null) {
				if (holder.isDefaultMagazineIcon
						&& holder.magazineIconKey != null
						&& key.equals(mImageCacheMgr.buildKey(holder.magazineIconKey, 200))) {
					holder.magazineIconView.setImageBitmap(bitmap);
					holder.isDefaultMagazineIcon = false;
				}
			} else {
				if (holder.articlePicKey != null
						&& key.contains(holder.articlePicKey)) {
				}
			}
		}
	}

	@Override
	public void onBitmapFailed(String key, int errId, Object objValue) {
		if (objValue != null) {
			for (ArticlePlaceHolder holder : mHolders) {
				if (holder.isDefaultMagazineIcon
						&& holder.magazineIconKey != null
						&& holder.magazineIconKey.equals(key)) {
					holder.isDefaultMagazineIcon = false;
				}
			}
		}
	}

	/**
	 * Detaches the adapter from the shared cache, undoing the constructor's registration.
	 */
	public void onDestory() {
		if (mImageCacheMgr != null) {
			mImageCacheMgr.removeListener(this);
		}
	}

	/**
	 * Caches a row view's children together with the keys of the image loads pending for that row.
	 */
	static class ArticlePlaceHolder {

		/**
		 * The id of the article last bound to this row.
		 */
		long articleId;

		String articlePicKey;
		String magazineIconKey;

		TextView titleView;
		TextView desView;
		TextView praiseView;
		TextView magazineNameView;
		TextView magazineAuthorView;
		ImageView itemPicView;
		ImageView magazineIconView;
		RelativeLayout magazineInfoWrapperLayout;
		RelativeLayout articleInfoWrapperLayout;

		/**
		 * True from each bind until an icon arrives or fails for this row's key; only rows with
		 * this flag set accept an icon in onBitmapPrepared.
		 */
		boolean isDefaultMagazineIcon;

		private ArticlePlaceHolder() {
		}

	}

}
