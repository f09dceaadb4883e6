/*
 * Drives a DataLoader for a mall screen tied to one Activity. startLoading takes a loader from the
 * subclass's getLoader, makes this object its listener, shows the loading_progress view and starts
 * the request. The loader answers through onData, which hides the spinner and clears any error
 * overlay, or through onError, which picks an overlay unless cached data is already loaded.
 * Overlays are inflated by type (1 network, 2 no data, 3 server), laid over the content
 * RelativeLayout and wired to one shared retry listener. Static helpers bind book fields into card
 * views, load covers through the runtime image cache and open the detail screen with a tracking
 * event.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taobao.reader.R;
import com.taobao.reader.mall.dataobject.BaseDataDO;
import com.taobao.reader.ui.mall.activity.BookDetailActivity;
import com.taobao.statistic.CT;
import com.taobao.statistic.TBS;

/**
 * 功能： 商城所用DataLoader的装饰类，绑定activity，自动显示/隐藏等待进度条，
 * 添加错误处理，需要子类实现具体的loader细节
 */
public abstract class BaseMallLoader<D extends BaseDataDO> implements 
	DataLoader.LoaderProvider<D>, 
	DataLoader.DataListener<D> { 
	/**
	 * Current loader; each startLoading call replaces it, and restartLoader, reload, onError and
	 * the retry listener read it.
	 */
	protected DataLoader<D> loader;
	protected Activity activity;
	/**
	 * Looked up once in the constructor, so the activity's content view must already hold
	 * loading_progress; if it is null, showLoading and hideLoading do nothing.
	 */
	protected View loadingView;
	
	/**
	 * The overlay now attached to the content layout, or null; at most one is kept, since
	 * showErrorLayout removes the old one before adding another.
	 */
	protected ViewGroup errorContainer = null;
	/**
	 * Set by onError and showErrorLayout and cleared only by onData; hasError reports it.
	 */
	private boolean errorShown = false;
	
	/**
	 * 构造函数
	 * @param activity 绑定的Activity
	 */
	public BaseMallLoader(Activity activity) {
		this.activity = activity;
		// findViewById on the activity returns null if its content view is not set yet, which
		// leaves the spinner unmanaged.
		this.loadingView = findView(R.id.loading_progress);
	}
	
	/**
	 * 开始加载DataLoader
	 * 会先取消上一次未完成的加载
	 */
	public void startLoading() {
		//销毁可能存在的上次loader
		if (loader != null) {
			// The old loader is cancelled and detached before it is replaced, so a late answer
			// from it can no longer reach onData or onError here.
			loader.cancelRequest();
			loader.setListener(null);
		}
		//生成新的loader
		loader = getLoader();
		
		// getLoader may return null; then nothing is shown or started, and loader stays null.
		if (loader != null) {
			//显示等待对话框
			showLoading();
			
			//开始加载
			loader.setListener(this);
			// The listener is attached before the request starts, so any callback the request
			// triggers finds this object.
			loader.startRequest();
		}
	}
	
	/**
	 * 展示
	 */
	public void showLoading() {
		if (loadingView != null && loadingView.getVisibility() != View.VISIBLE) {
			loadingView.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * 隐藏
	 */
	public void hideLoading() {
		if (loadingView != null && loadingView.getVisibility() != View.GONE) {
			loadingView.setVisibility(View.GONE);
		}
	}
	
	/**
	 * 重启当前的loader
	 */
	public void restartLoader() {
		// Unlike startLoading, this keeps the same loader instance and never calls getLoader;
		// before the first startLoading it does nothing.
		if (loader != null) {
			showLoading();
			loader.cancelRequest();
			loader.reload();
		}
	}
	
	public void onStart() {
		
	}
	
	public void onStop() {
		
	}
	
	/**
	 * Clears the overlay and releases the loader, but starts no new request and keeps the loader
	 * reference.
	 */
	public void reload() {
		removeErrorView();
		if (loader != null) {
			loader.release();
		}
	}

	
	/**
	 * Overriding subclasses call this first, so the overlay and spinner are cleared before they
	 * bind the new data.
	 */
	@Override
	public void onData(D data) {
		removeErrorView();
		errorShown = false;
		hideLoading();
	}

	/**
	 * Example: status 5 with nothing loaded from cache shows the network overlay (type 1), and any
	 * other non-zero status shows the server overlay (type 3). When the loader reports cached
	 * data, the status branch returns early and only the spinner is hidden.
	 */
	@Override
	public void onError(LoadError err) {
		errorShown = true;
		hideLoading();
		// A null loader counts as having no cached data.
		boolean hasLoadCacheData = loader != null ? loader.isLoadedFromCache() : false;
		if (err.status != 0) {
			if (hasLoadCacheData) return;
			
			if (err.status == 5) {//没有网络
				showErrorLayout(getContentLayoutId(), 1);
			} else {
	        	showErrorLayout(getContentLayoutId(), 3);
			}
	    }
		
		//根据不同的错误码做不同的处理 
		if (err.errorCode != 1) {
			// Error codes 2, 3, 4 and 7 show the server overlay and code 10 the no-data overlay,
			// each only without cached data; code 1 and other codes add nothing. If the status
			// branch already added an overlay, a second call replaces it.
			if (err.errorCode == 3 || err.errorCode == 2
					|| err.errorCode == 4 || err.errorCode == 7) {
				if (hasLoadCacheData) return;
				showErrorLayout(getContentLayoutId(), 3);
			} else if (err.errorCode == 10) {
				if (!hasLoadCacheData) {
					showErrorLayout(getContentLayoutId(), 2);
				}
			} 
		}
	}
	
	/**
	 * Marks the error as shown even when nothing gets attached: a negative layoutId, a missing or
	 * non-RelativeLayout content view, or an unknown type.
	 */
	protected void showErrorLayout(int layoutId, int errorType) {
		errorShown = true;
		
		if (layoutId < 0) {
			return;
		}
		ViewGroup userView = (ViewGroup) findView(layoutId);
		// The overlay is only attached to a RelativeLayout; the instanceof test already rejects
		// null.
		if (userView != null && userView instanceof RelativeLayout) {
			if (errorContainer != null) {
				userView.removeView(errorContainer);
				errorContainer = null;
			}
			
			// The inflated root is cast to ViewGroup, so each error layout needs a ViewGroup root.
			errorContainer = (ViewGroup) createErrorView(errorType);
			if (errorContainer != null) {
				// Added last with FILL_PARENT both ways, it covers the whole content layout and
				// draws above its earlier children.
				RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
				userView.addView(errorContainer, param);
			}
		}		
	}
	
	/**
	 * Returns null for any type other than 1, 2 or 3. Type 1 wires its network-settings button and
	 * type 3 its refresh button to retryClickListener; the no-data layout gets no button.
	 * Inflation uses a null parent, so the caller supplies the layout params.
	 */
	public View createErrorView(int errorType) {
		View errorView = null;
		if (errorType == 2) {
			errorView = LayoutInflater.from(activity).inflate(
					getNoDataLayoutId(), null);
		} else if (errorType == 1) {
			errorView = LayoutInflater.from(activity).inflate(
					getNetworkErrorLayoutId(), null);
			if (errorView != null) {
				View setWorkSet = errorView
						.findViewById(R.id.tv_mall_network_set);
				setWorkSet.setOnClickListener(retryClickListener);
			}
		} else if (errorType == 3) {
			errorView = LayoutInflater.from(activity).inflate(
					R.layout.bookmall_error_server, null);
			View refreshView = errorView.findViewById(R.id.tv_refresh);
			refreshView.setOnClickListener(retryClickListener);
		}
		return errorView;
	}
	
	/**
	 * Removes the overlay from its actual parent rather than from a freshly looked-up content
	 * layout; errorShown is left as it was.
	 */
	public void removeErrorView() {
		if (errorContainer != null) {
			ViewParent parent = errorContainer.getParent();
			if (parent != null && parent instanceof ViewGroup) {
				ViewGroup group = (ViewGroup) parent;
				group.removeView(errorContainer);
			}
			errorContainer = null;
		}
	}
	
	public void showNoDataView() {
		showErrorLayout(getContentLayoutId(), 2);
	}
	
	public void showServerErrorView() {
		showErrorLayout(getContentLayoutId(), 3);
	}
	
	/**
	 * Every view lookup goes through the bound activity's window.
	 */
	public View findView(int id) {
		return activity.findViewById(id);
	}
	
	/**
	 * 加载某图片
	 * @param downloadUrl
	 * @param imageView
	 */
	public static void loadCover(String downloadUrl, ImageView imageView) {
		// Without a runtime image cache, a URL or a view, nothing is loaded and the view keeps its
		// current image.
		ImageCache imageCache = ReaderRuntime.getInstance().getDownloader();
		if (imageCache != null && !TextUtils.isEmpty(downloadUrl)
				&& imageView != null) {
			// The MD5 of the URL is both cache key and file name, so one URL always maps to one
			// file in the mall image directory.
			String cacheFileName = Md5.encode(downloadUrl);
			String saveFile = StoragePaths.getInstance().getMallImageDir() + cacheFileName;

			imageCache.loadBitmapByUrl(cacheFileName, 10, downloadUrl,
					saveFile, imageView);
		}
	}
	
	/**
	 * Keyed by item id and saved in that item's directory instead of the mall image directory;
	 * unlike loadCover it checks neither URL nor view before passing them on.
	 */
	public static void loadCoverById(String itemId, String downloadUrl,
			ImageView imageView) {
		ImageCache imageCache = ReaderRuntime.getInstance().getDownloader();
		if (imageCache != null) {
			String saveFile = BookInfo.getItemDirPathById(itemId);
			imageCache.loadBitmapByUrl(itemId, 1, downloadUrl, saveFile, imageView);
		}
	}
	
	/**
	 * Asks the image cache for a cover already stored under the item id, without a download URL.
	 */
	public static void loadCachedCover(String itemId, ImageView bookCover) {
		ImageCache imageCache = ReaderRuntime.getInstance().getDownloader();
		if (imageCache != null) {
			imageCache.loadCachedBitmap(itemId, 1, bookCover);
		}
	}
	
	/**
	 * Same as bindBookView with requestCover true, so the cover is cleared and requested again.
	 */
	public static void bindBookInfo(View bookInfoParent, BaseDataDO.BookInfo book,
			boolean isHideIfNull, int cardType) {
		bindBookView(bookInfoParent, book, isHideIfNull, cardType, true);
	}
	
	/**
	 * 绑定书的封面/书名/作者
	 * 把右侧item按钮的行为绑定到detail上
	 * @param bookInfoParent
	 * @param book
	 */
	public static void bindBookView(View bookInfoParent, final BaseDataDO.BookInfo book,
			boolean isHideIfNull, final int cardType, boolean requestCover) {
		// A null book leaves the view, including its click listener, untouched.
		if (book != null) {
			final Context ctx = bookInfoParent.getContext();
			// set cover
			ImageView bookCover = (ImageView) bookInfoParent
					.findViewById(R.id.iv_mall_bookcover);
			String itemId = String.valueOf(book.id);

			if (requestCover) {
				// The old bitmap is cleared first so a reused view does not show the previous
				// book's cover while the new one loads.
				bookCover.setImageBitmap(null);
				BaseMallLoader.loadCoverById(itemId, book.picUrl, bookCover);
			} else {
				BaseMallLoader.loadCachedCover(itemId, bookCover);
			}
			// set name
			TextView bookName = (TextView) bookInfoParent
					.findViewById(R.id.tv_mall_bookname);
			// Each optional field follows one rule: an empty value hides its view only when
			// isHideIfNull is set, otherwise the view keeps its earlier text and visibility; a
			// present value sets the text and shows the view. Name and description are parsed as
			// HTML, and the author is set as plain text.
			if (bookName != null) {
				if (TextUtils.isEmpty(book.name)) {
					if (isHideIfNull) {
						bookName.setVisibility(View.GONE);
					}
				} else {
					bookName.setText(Html.fromHtml(book.name));
					bookName.setVisibility(View.VISIBLE);
				}
			}

			// set author
			TextView bookAuthor = (TextView) bookInfoParent
					.findViewById(R.id.tv_mall_bookauthor);
			if (bookAuthor != null) {
				if (TextUtils.isEmpty(book.author)) {
					if (isHideIfNull) {
						bookAuthor.setVisibility(View.GONE);
					}
				} else {
					bookAuthor.setText(book.author);
					bookAuthor.setVisibility(View.VISIBLE);
				}
			}

			// set size
			TextView bookSize = (TextView) bookInfoParent
					.findViewById(R.id.tv_mall_booksize);
			// A size that formats to an empty string counts as a missing field.
			String fileSizeDes = FileUtils3.formatFileSize(book.fileSize);
			if (bookSize != null) {
				if (TextUtils.isEmpty(fileSizeDes)) {
					if (isHideIfNull) {
						bookSize.setVisibility(View.GONE);
					}
				} else {
					bookSize.setText(ctx.getString(R.string.detail_filesize)
							+ fileSizeDes);
					bookSize.setVisibility(View.VISIBLE);
				}
			}

			// set price

			TextView bookPrice = (TextView) bookInfoParent
					.findViewById(R.id.tv_mall_bookprice);
			if (bookPrice != null) {
				String price = NumberFormatter.formatPrice(book.price);
				// Example: with price 10 and promotion 8, the price uses mall_price and style
				// text_mall_price2 with the view disabled, and the promotion view shows 8. With
				// promotion 0, the price uses mall_book_price and text_mall_price1, stays enabled,
				// and the promotion view counts as empty.
				if (book.price <= 0 || TextUtils.isEmpty(price)) {
					if (isHideIfNull) {
						bookPrice.setVisibility(View.GONE);
					}				
				} else {
					int strResId = R.string.mall_book_price;
					// Enabled state and style are reset on every bind, since the same view may be
					// bound again for a book with a promotion.
					bookPrice.setEnabled(true);
					bookPrice.setTextAppearance(ctx, R.style.text_mall_price1);
					
					if (book.promotion > 0) {
						strResId = R.string.mall_price;
						bookPrice.setEnabled(false);
						bookPrice.setTextAppearance(ctx, R.style.text_mall_price2);
					}
					
					bookPrice.setText(ctx.getString(strResId, price));
					bookPrice.setVisibility(View.VISIBLE);
				}
			}
			
			TextView bookPromotionPrice = (TextView) bookInfoParent
					.findViewById(R.id.tv_mall_promotion_bookprice);
			if (bookPromotionPrice != null) {
				String price = NumberFormatter.formatPrice(book.promotion);
				if (book.promotion <= 0 || TextUtils.isEmpty(price)) {
					if (isHideIfNull) {
						bookPromotionPrice.setVisibility(View.GONE);
					}
				} else {
					bookPromotionPrice.setText(ctx.getString(
							R.string.mall_promotion_price, price));
					bookPromotionPrice.setVisibility(View.VISIBLE);
				}
			}

			// set des
			TextView bookDes = (TextView) bookInfoParent
					.findViewById(R.id.tv_mall_bookdes);
			// The description is hidden whenever it is empty, whatever isHideIfNull says.
			if (bookDes != null) {
				if (TextUtils.isEmpty(book.description)) {
					bookDes.setVisibility(View.GONE);
				} else {
					bookDes.setText(Html.fromHtml(book.description));
					bookDes.setVisibility(View.VISIBLE);
				}
			}
			
			// The whole card opens the detail page; each bind replaces the listener, so a reused
			// view opens the book it now shows.
			bookInfoParent.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					openBookDetail(ctx, cardType, book);
				}
			});
		}
	}
	
	/**
	 * 打开书详细页面
	 * @param ctx
	 * @param cardType
	 * @param book
	 */
	public static void openBookDetail(Context ctx, int cardType, BaseDataDO.BookInfo book) {
		// Records the click with item id and card type before starting the detail screen.
		TBS.Adv.trackControl(CT.Button, "bookDetail", "item_id=" + book.id,
				"model_id=" + cardType);
		BookDetailActivity.startDetailActivity(ctx, book);
	}
	
	/**
	 * Sends the same tracking event as the other overload, but the detail screen receives only the
	 * item id.
	 */
	public static void openBookDetail(Context ctx, int cardType, long itemId) {
		TBS.Adv.trackControl(CT.Button, "bookDetail", "item_id=" + itemId, "model_id=" + cardType);
		BookDetailActivity.startDetailActivity(ctx, itemId);
	}
	
	/**
	 * Default container for overlays; subclasses may return another id, and a negative id turns
	 * overlays off.
	 */
	protected int getContentLayoutId() {
		return R.id.rl_mall_content_layout ;
	}
	
	protected int getNoDataLayoutId() {
		return R.layout.bookmall_error_no_data;
	}
	
	protected int getNetworkErrorLayoutId() {
		return R.layout.bookmall_error_network;
	}
	
	/**
	 * True after onError or any showErrorLayout call until the next onData; removing the overlay
	 * does not reset it.
	 */
	public boolean hasError() {
		return errorShown;
	}
	
	/**
	 * 重试
	 */
	private final View.OnClickListener retryClickListener = new View.OnClickListener() {
		// Shared by the network and server overlays and told apart by view id. The refresh button
		// removes the overlay and starts the current loader's request again instead of creating a
		// new loader.
		@Override
		public void onClick(View view) {
			int id = view.getId();
			if (id == R.id.tv_mall_network_set) {
				AndroidUtil.openWifiSettings(activity);
			} else if (id == R.id.tv_refresh) {
				removeErrorView();
				loader.startRequest();
			}
		}
	};

}
