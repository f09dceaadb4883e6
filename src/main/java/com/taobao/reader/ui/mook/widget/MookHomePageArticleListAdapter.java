/*
 * Binds a list of MookManifest entries into two kinds of rows, chosen by getItemViewType. Banner
 * rows are MookHomePageMiddleBanner entries and show a single image that opens the banner link
 * through the fragment. Article rows show the title, the description or a picture sized to the
 * list width, the praise count, and the parent magazine's name, author and icon. One shared click
 * listener reads view tags to choose between the fragment's openUrl, MagazineActivity and
 * MookMenuActivity, and tracks each click with TBS. Images come from the runtime's ImageCache; the
 * adapter registers as its bitmap listener at construction and keeps every article holder so
 * callbacks can find matching rows, and onDestory unregisters it.
 */
package com.taobao.reader.ui.mook.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taobao.reader.R;
import com.taobao.reader.magazine.MookUri;
import com.taobao.reader.reader.ui.activity.MagazineActivity;
import com.taobao.reader.reader.ui.activity.MookMenuActivity;
import com.taobao.reader.task.http.response.json.MookHomePageMiddleBanner;
import com.taobao.reader.task.http.response.json.MookManifest;
import com.taobao.reader.ui.mook.fragment.MookHomePageFragment;
import com.taobao.reader.widget.BaseImageView;
import com.taobao.statistic.CT;
import com.taobao.statistic.TBS;

import java.util.ArrayList;

import unnamed.ImageCache;
import unnamed.NumberUtil;
import unnamed.ReaderRuntime;
import unnamed.StoragePaths;
import unnamed.StringUtils2;

/**
 * 时刊首页文章列表adapter，包含文章项和中部banner项
 */
public class MookHomePageArticleListAdapter extends
		ArrayAdapter<MookManifest> implements ImageCache.BitmapListener {
	/**
	 * View type ids returned by getItemViewType; they must stay within 0 to getViewTypeCount() -
	 * 1, since the list recycles row views separately per type.
	 */
	public static final int NORMAL_TYPE = 0;
	public static final int BANNER_TYPE = 1;

	private final int mResourceId;
	private final Context mContext;
	private final MookHomePageFragment mFragment;
	private final ImageCache mImageCacheMgr;
	/**
	 * Every ArticlePlaceHolder built in getView, added once when its row view is first bound and
	 * never removed; the bitmap callbacks scan this whole list.
	 */
	private final ArrayList<ArticlePlaceHolder> mHolders;
	/**
	 * The keyed banner tag is checked first, so a banner image opens its link without needing an
	 * id case. Otherwise the view id picks the article or magazine area, and a tag of the wrong
	 * type ends the click with no action.
	 */
	private final View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (mContext == null || mFragment == null) {
				return;
			}
			Object object = v
					.getTag(R.string.mook_home_page_footer_mook_topic_tag);
			if (object != null && object instanceof MookHomePageMiddleBanner) {
				final MookHomePageMiddleBanner mookTopic = (MookHomePageMiddleBanner) object;
				mFragment.openUrl(mookTopic.getLink(), mookTopic.getName());
			} else {
				final int id = v.getId();
				switch (id) {
				case R.id.rl_article_info:// to MagazineActivity
					if (!(v.getTag() instanceof MookManifest)) {
						return;
					}
					MookManifest article = (MookManifest) v.getTag();
					if (article != null) {
						TBS.Adv.trackControl(CT.Button, "mookArticleClick",
								"article_id=" + article.itemId,
								"magazine_id=" + article.auctionId);
						MagazineActivity.startMagazineActivity(mContext,
								String.valueOf(article.auctionId),
								article.itemId);
					}
					break;
				case R.id.rl_magazine_info:// to MookMenuActivity
					// This tag is the boxed magazineId set at the end of getView, which may be a
					// parent magazine's id resolved during binding.
					if (!(v.getTag() instanceof Long)) {
						return;
					}
					long magazineId = (Long) v.getTag();
					TBS.Adv.trackControl(CT.Button, "mookMagazineClick",
							"magazine_id=" + String.valueOf(magazineId));
					MookMenuActivity.startMookMenuActivity(mContext,
							magazineId);
					break;
				default:
					break;
				}
			}
		}
	};

	/**
	 * fragment.getActivity() must be non-null here, because it serves both as the ArrayAdapter
	 * context and as mContext for inflation and resources. Registering with the shared ImageCache
	 * must be paired with onDestory.
	 */
	public MookHomePageArticleListAdapter(MookHomePageFragment fragment,
			int resId) {
		super(fragment.getActivity(), resId);
		mResourceId = resId;
		mContext = fragment.getActivity();
		mFragment = fragment;
		mImageCacheMgr = ReaderRuntime.getInstance().getDownloader();
		mHolders = new ArrayList<ArticlePlaceHolder>();
		if (mImageCacheMgr != null) {
			mImageCacheMgr.addListener(this);
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View itemView = convertView;
		ArticlePlaceHolder articlePlaceHolder = null;
		MookManifest itemData = getItem(position);
		final int type = getItemViewType(position);
		if (type == BANNER_TYPE) {
			BannerPlaceHolder bannerPlaceHolder;
			if (itemView == null) {
				itemView = LayoutInflater.from(mContext).inflate(
						R.layout.mook_home_page_middle_banner, null);
				bannerPlaceHolder = new BannerPlaceHolder();
				bannerPlaceHolder.imageView = (BaseImageView) itemView
						.findViewById(R.id.iv_middle_banner);
				if (bannerPlaceHolder.imageView != null) {
					bannerPlaceHolder.imageView
							.setUnDrawBgWhenForegroundExists(true);
				}
				itemView.setTag(bannerPlaceHolder);
			} else {
				// The list only hands back a convertView of the same view type, so a recycled
				// banner row always carries a BannerPlaceHolder tag.
				bannerPlaceHolder = (BannerPlaceHolder) itemView.getTag();
			}
			if (itemData != null) {
				MookHomePageMiddleBanner bannerInfo = (MookHomePageMiddleBanner) itemData;
				bannerPlaceHolder.imageView.setOnClickListener(mOnClickListener);
				// Stored under a resource key rather than the plain tag; the click listener looks
				// for this keyed tag before anything else.
				bannerPlaceHolder.imageView.setTag(
						R.string.mook_home_page_footer_mook_topic_tag,
						bannerInfo);
				bannerPlaceHolder.imageView.setDetachFromWindow(false);
				// Resets to the placeholder drawable first, so a recycled banner view doesn't keep
				// showing the previous banner while the new picture loads.
				bannerPlaceHolder.imageView.setImageDrawable(mContext
						.getResources().getDrawable(R.drawable.mook_article2));
				MookHomePageFragment.loadImage(bannerInfo.getPicUrl(),
						bannerPlaceHolder.imageView);
			}
		} else {
			if (itemView == null) {
				itemView = LayoutInflater.from(mContext).inflate(mResourceId,
						null);
			}
			if (itemData != null) {
				// Width available to the article picture: list width minus padding on both sides.
				// For example, a 720 px list with 20 px padding gives 680.
				final int contentWidth = parent.getWidth()
						- (int) (2 * mContext.getResources().getDimension(
								R.dimen.mook_home_page_padding));
				final long articleId = itemData.itemId;
				long magazineId = itemData.auctionId;
				String magazineName = mContext
						.getString(R.string.mook_unknown_string);
				String magazineAuthor = mContext
						.getString(R.string.mook_unknown_string);
				String magazineIconUrl = "";
				if (itemView.getTag() != null
						&& itemView.getTag() instanceof ArticlePlaceHolder) {
					articlePlaceHolder = (ArticlePlaceHolder) itemView.getTag();
				} else {
					articlePlaceHolder = new ArticlePlaceHolder();
					articlePlaceHolder.itemPicView = (ImageView) itemView
							.findViewById(R.id.iv_mook_article_pic);
					if (articlePlaceHolder.itemPicView instanceof BaseImageView) {
						((BaseImageView) articlePlaceHolder.itemPicView)
								.setUnDrawBgWhenForegroundExists(true);
					}
					articlePlaceHolder.titleView = (TextView) itemView
							.findViewById(R.id.tv_mook_article_title);
					articlePlaceHolder.desView = (TextView) itemView
							.findViewById(R.id.tv_mook_article_des);
					articlePlaceHolder.praiseView = (TextView) itemView
							.findViewById(R.id.tv_mook_article_praise);
					articlePlaceHolder.magazineNameView = (TextView) itemView
							.findViewById(R.id.tv_mook_magazine_name);
					articlePlaceHolder.magazineAuthorView = (TextView) itemView
							.findViewById(R.id.tv_mook_magazine_author);
					articlePlaceHolder.magazineIconView = (ImageView) itemView
							.findViewById(R.id.iv_mook_magazine_icon);
					if (articlePlaceHolder.magazineIconView instanceof BaseImageView) {
						((BaseImageView) articlePlaceHolder.magazineIconView)
								.setUnDrawBgWhenForegroundExists(true);
					}
					articlePlaceHolder.magazineInfoWrapperLayout = (RelativeLayout) itemView
							.findViewById(R.id.rl_magazine_info);
					articlePlaceHolder.articleInfoWrapperLayout = (RelativeLayout) itemView
							.findViewById(R.id.rl_article_info);
					itemView.setTag(articlePlaceHolder);
					mHolders.add(articlePlaceHolder);
				}
				// Per-bind reset: a recycled holder forgets the previous row's icon key and is
				// marked default again, so a late callback for the old key no longer matches this
				// row.
				articlePlaceHolder.isDefaultMagazineIcon = true;
				articlePlaceHolder.magazineIconKey = null;
				articlePlaceHolder.articleId = articleId;
				// Takes the first parent with a positive auctionId that either equals the
				// article's magazineId or, when the article has none (<= 0), is any positive id.
				// That id is written back into itemData, so later binds and the magazine click use
				// it. With no matching parent, name and author stay the unknown string.
				if (itemData.father != null) {
					for (MookManifest magazine : itemData.father) {
						if (magazine.auctionId > 0
								&& (magazine.auctionId == magazineId || magazineId <= 0)) {
							if (magazineId <= 0) {
								magazineId = magazine.auctionId;
								itemData.auctionId = magazineId;
							}
							if (!TextUtils.isEmpty(magazine.author)) {
								magazineAuthor = magazine.author;
							} else {
								magazineAuthor = mContext
										.getString(R.string.mook_empty_author);
							}
							if (!TextUtils.isEmpty(magazine.itemName)) {
								magazineName = magazine.itemName;
							} else {
								magazineName = mContext
										.getString(R.string.mook_empty_name);
							}
							if (!TextUtils.isEmpty(magazine.picUrl)) {
								magazineIconUrl = magazine.picUrl;
							}
							break;
						}
					}
				}
				articlePlaceHolder.magazineNameView.setText(magazineName);
				articlePlaceHolder.magazineAuthorView.setText(magazineAuthor);
				articlePlaceHolder.magazineIconView
						.setImageDrawable(mContext.getResources().getDrawable(
								R.drawable.mook_magazine));
				if (!TextUtils.isEmpty(magazineIconUrl)
						&& mImageCacheMgr != null) {
					// Rounds the icon's layout width up to the nearest CDN size of 36, 48, 60, 70,
					// 80, 120 or 160. For example, 50 becomes 60, giving "<url>_60x60"; widths of
					// 36 or less, including the negative MATCH_PARENT and WRAP_CONTENT values, map
					// to 36.
					int magazineIconCDNSize = articlePlaceHolder.magazineIconView
							.getLayoutParams().width;
					if (magazineIconCDNSize <= 36) {
						magazineIconCDNSize = 36;
					} else if (magazineIconCDNSize <= 48) {
						magazineIconCDNSize = 48;
					} else if (magazineIconCDNSize <= 60) {
						magazineIconCDNSize = 60;
					} else if (magazineIconCDNSize <= 70) {
						magazineIconCDNSize = 70;
					} else if (magazineIconCDNSize <= 80) {
						magazineIconCDNSize = 80;
					} else if (magazineIconCDNSize <= 120) {
						magazineIconCDNSize = 120;
					} else {
						magazineIconCDNSize = 160;
					}
					String magazineIconCDNUrl = String.format("%s_%dx%d",
							magazineIconUrl, magazineIconCDNSize,
							magazineIconCDNSize);
					// The key is per magazine, not per article, so all rows of one magazine
					// request the same icon. onBitmapPrepared rebuilds the full key with buildKey
					// and the same 200, so the two values must stay equal.
					articlePlaceHolder.magazineIconKey = String
							.valueOf(magazineId) + "_categoryicon";
					mImageCacheMgr.loadBitmapWithValue(
							articlePlaceHolder.magazineIconKey,
							200,
							magazineIconCDNUrl, StoragePaths.getInstance()
									.getMookDir(String.valueOf(magazineId))
									+ MookUri.getFileName(magazineIconCDNUrl),
							articlePlaceHolder.magazineIconView, articleId);
				}
				String title = itemData.itemName;
				String url = itemData.picUrl;
				String des = itemData.description;
				long praises = itemData.favoriteCount;
				// This visibility only holds for rows without a picture; when a picture is shown,
				// the description is hidden further down.
				if (!TextUtils.isEmpty(des)) {
					articlePlaceHolder.desView.setText(des);
					articlePlaceHolder.desView.setVisibility(View.VISIBLE);
				} else {
					articlePlaceHolder.desView.setText("");
					articlePlaceHolder.desView.setVisibility(View.GONE);
				}
				if (TextUtils.isEmpty(url)) {
					articlePlaceHolder.itemPicView.setVisibility(View.GONE);
					articlePlaceHolder.articlePicKey = null;
				} else {
					// picture size is encoded in the url as "...-width-height.ext"
					String[] urlTokens = url.split("-");
					// Example: "a-b-400-300.jpg" gives a last token of "300.jpg" and "400" before
					// it, so width is 400 and height 300. With fewer than two tokens, both stay
					// "0".
					String width = "0";
					String height = "0";
					if (urlTokens != null && urlTokens.length >= 2) {
						final int len = urlTokens.length;
						String picName = urlTokens[len - 1];
						width = urlTokens[len - 2];
						height = StringUtils2.substringBefore(picName, ".");
					}
					float picWidth = NumberUtil.parseFloat(width);
					float picHeight = NumberUtil.parseFloat(height);
					// Scales the height to the content width while keeping the aspect ratio: 300
					// of 400 at 680 px wide gives 510, and +0.5 rounds to the nearest pixel.
					// Without a usable size, the picture falls back to wrap_content.
					if (picWidth > 0 && picHeight > 0) {
						picHeight = (contentWidth / picWidth) * picHeight;
						RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) articlePlaceHolder.itemPicView
								.getLayoutParams();
						lp.height = (int) (picHeight + 0.5);
						articlePlaceHolder.itemPicView.setLayoutParams(lp);
					} else {
						articlePlaceHolder.itemPicView
								.setLayoutParams(new RelativeLayout.LayoutParams(
										RelativeLayout.LayoutParams.WRAP_CONTENT,
										RelativeLayout.LayoutParams.WRAP_CONTENT));
					}
					// Clears the recycled row's old picture before the new one loads.
					articlePlaceHolder.itemPicView.setImageDrawable(null);
					articlePlaceHolder.articlePicKey = String
							.valueOf(articleId);
					if (mImageCacheMgr != null) {
						String convertUrl = url
								+ MookUri.appendDimmenSuffix(url).toString();
						mImageCacheMgr.loadBitmapByUrl(
								articlePlaceHolder.articlePicKey,
								200,
								convertUrl, StoragePaths.getInstance().getMookDir(
										String.valueOf(magazineId))
										+ MookUri.getFileName(url),
								articlePlaceHolder.itemPicView);
					}
					articlePlaceHolder.itemPicView.setVisibility(View.VISIBLE);
					// Overrides the visibility set above, so a description only shows on rows
					// without a picture.
					articlePlaceHolder.desView.setVisibility(View.GONE);
				}
				articlePlaceHolder.titleView.setText(title);
				articlePlaceHolder.praiseView.setText(praises + "");
				// These tags are what mOnClickListener reads: the article area carries the whole
				// MookManifest, and the magazine area carries the resolved magazineId.
				articlePlaceHolder.articleInfoWrapperLayout.setTag(itemData);
				articlePlaceHolder.articleInfoWrapperLayout
						.setOnClickListener(mOnClickListener);
				articlePlaceHolder.magazineInfoWrapperLayout
						.setTag(magazineId);
				articlePlaceHolder.magazineInfoWrapperLayout
						.setOnClickListener(mOnClickListener);
			}
		}
		return itemView;
	}

	private View createMookTopicView(MookHomePageMiddleBanner bannerInfo) {
		LinearLayout layout = (LinearLayout) LayoutInflater.from(mContext)
				.inflate(R.layout.mook_home_page_middle_banner, null);
		BaseImageView iv = (BaseImageView) layout.findViewById(R.id.iv_middle_banner);
		iv.setOnClickListener(mOnClickListener);
		iv.setTag(R.string.mook_home_page_footer_mook_topic_tag, bannerInfo);
		iv.setDetachFromWindow(false);
		MookHomePageFragment.loadImage(bannerInfo.getPicUrl(), iv);
		return layout;
	}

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
		// Prepared results match the cache's full key, failures the bare key. A failure also clears
		// the flag, so later results no longer change that row's icon.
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

	@Override
	public int getViewTypeCount() {
		// One banner type and one article type, matching BANNER_TYPE and NORMAL_TYPE.
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		MookManifest itemData = getItem(position);
		// get view type by identifying if instanceof
		// MookHomePageMiddleBanner class
		return itemData instanceof MookHomePageMiddleBanner ? BANNER_TYPE
				: NORMAL_TYPE;
	}

	/**
	 * Call when the adapter is discarded; until then the shared ImageCache keeps this adapter as a
	 * listener and keeps delivering callbacks to its holders.
	 */
	public void onDestory() {
		if (mImageCacheMgr != null) {
			mImageCacheMgr.removeListener(this);
		}
	}

	/**
	 * Stored as an article row's tag so recycled rows skip findViewById. The key and flag fields
	 * are reset on every bind and read by the bitmap callbacks.
	 */
	static class ArticlePlaceHolder {
		ImageView itemPicView;
		TextView titleView;
		TextView desView;
		TextView praiseView;
		TextView magazineNameView;
		TextView magazineAuthorView;
		ImageView magazineIconView;
		RelativeLayout magazineInfoWrapperLayout;
		RelativeLayout articleInfoWrapperLayout;
		String magazineIconKey;
		String articlePicKey;
		long articleId;
		boolean isDefaultMagazineIcon;
	}

	/**
	 * Kept as a banner row's tag so a recycled banner view reuses its image view.
	 */
	static class BannerPlaceHolder {
		BaseImageView imageView;
	}
}
