/*
 * Gives every Mook page a shared lifecycle for loading data, showing a loading indicator and
 * swapping in an error layout. A subclass supplies a DataLoader2 through createDataLoader.
 * loadData resets or creates that loader, registers this fragment as its listener and starts it,
 * and the loader answers through onDataChange or onError. needsInitialLoad and activityCreated
 * together make the first load run once, after the activity exists and the page is visible;
 * onDestroyView resets both, so a rebuilt view loads again. Opt-in broadcasts and the retry button
 * on the error layout also start a fresh load.
 */
package com.taobao.reader.ui.mook.fragment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.taobao.reader.R;
import com.taobao.reader.reader.ui.activity.MagazineActivity;
import com.taobao.reader.reader.ui.activity.MookMenuActivity;
import com.taobao.reader.ui.BaseFragment;
import com.taobao.reader.ui.mook.activity.BaseMookFragmentActivity;
import com.taobao.reader.ui.mook.activity.MookTopicActivity;

import unnamed.AndroidUtil;
import unnamed.BroadcastMessenger;
import unnamed.DataLoader2;
import unnamed.ExtendedBroadcastMessenger;
import unnamed.ImageCache;
import unnamed.LoadError;
import unnamed.Md5;
import unnamed.NumberUtil;
import unnamed.ReaderRuntime;
import unnamed.ReaderUtils;
import unnamed.StoragePaths;

/**
 * <p>
 * 此类为美文最基础的Fragment的实现类，所有页面都必须继承此基类<br/>
 * 
 */
public class BaseMookFragment<D> extends BaseFragment implements
		DataLoader2.DataListener<D> {

	/**
	 * Created lazily by loadData or by pull-up paging, and destroyed and cleared when the view or
	 * the fragment goes away.
	 */
	protected DataLoader2<D> dataLoader;
	// 是否已经显示错误页面
	protected boolean errorShown = false;
	/**
	 * Set in onActivityCreated; setUserVisibleHint checks it so a load never starts before the
	 * activity is created.
	 */
	private boolean activityCreated = false;
	/**
	 * The error layout currently attached, kept so it can be detached before another one is shown
	 * or when data arrives.
	 */
	protected ViewGroup errorView = null;
	/**
	 * Stays true until the first load starts; subclasses clear it when they already hold the data.
	 */
	protected boolean needsInitialLoad = true;
	private Handler handler = null;
	private ExtendedBroadcastMessenger broadcastManager;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The messenger is only built when a subclass opts in, and it listens for the type that
		// getBroadcastType returns.
		if (isBroadcastRequired()) {
			broadcastManager = new ExtendedBroadcastMessenger(getActivity(),
					getBroadcastType());
			broadcastManager.setListener(broadcastListener);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onDestroyView() {
		{
			// Destroying the loader and setting needsInitialLoad back to true means a recreated
			// view fetches its data again through a new loader.
			if (dataLoader != null) {
				dataLoader.destroy();
			}
			dataLoader = null;
			needsInitialLoad = true;
			activityCreated = false;
		}
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		
		if (broadcastManager != null) {
			broadcastManager.release();
			broadcastManager = null;
		}

		if(dataLoader != null){
			dataLoader.destroy();
			dataLoader = null;
		}
		activityCreated = false;
	}

	/**
	 * 子类如果需要监听广播，重写此方法
	 */
	protected boolean isBroadcastRequired(){
		return false;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		activityCreated = true;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// If the first load has already started, the loading indicator is hidden here.
		if (!needsInitialLoad) {
			hideLoading();
		}
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public void onDataChange(D data) {
		// A successful delivery clears both the loading indicator and any earlier error page.
		hideLoading();
		removeErrorView();
		errorShown = false;
	}

	/**
	 * 返回true时不再调用onBroadcastReceived
	 * @param broadCastId
	 * @param intent
	 */
	private boolean handleBroadcast(int broadCastId, Intent intent) {
        return false;
    }

	protected void onBroadcastReceived(int broadCastId, Intent intent) {
		// Reloads only while an error page is up, so this broadcast leaves a page that already
		// shows data alone.
		if(broadCastId == 4
				&& errorShown){
			removeErrorView();
			loadData(true);
		}
	}
	@Override
	public void onError(LoadError error) {
		hideLoading();
		// When the loader served cached data, that data stays on screen and no error layout is
		// shown.
		boolean hasLoadCacheData = false;
		if (dataLoader != null) {
			hasLoadCacheData = dataLoader.isFromCache();
		}
		// A nonzero status chooses the network or the server error layout, then errorCode is
		// checked too. If both match, the second showErrorView detaches the first layout and
		// replaces it.
		if (error.status != 0) {
			if (hasLoadCacheData) {
				return;
			}
			if (error.status == 5) {
				showErrorView(getErrorViewParentId(), R.layout.mook_error_network);
			} else {
				showErrorView(getErrorViewParentId(), R.layout.mook_error_server);
			}
		}
		// Codes 2, 3, 4 and 7 map to the server error layout and 10 to the no-data layout; any
		// other code adds nothing.
		if (error.errorCode != 1) {
			if (error.errorCode == 3
					|| error.errorCode == 2
					|| error.errorCode == 4
					|| error.errorCode == 7) {
				if (!hasLoadCacheData) {
					showErrorView(getErrorViewParentId(), R.layout.mook_error_server);
				}
			} else if (error.errorCode == 10) {
				if (!hasLoadCacheData) {
					showErrorView(getErrorViewParentId(), R.layout.mook_error_no_data);
				}
			}
		}
	}
	/**
	 * @return 加载错误时的页面挂在的ID
	 */
	protected int getErrorViewParentId() {
		return R.id.rl_mook_content_layout;
	}

	protected int getLoadingViewId() {
		return R.id.loading_progress;
	}

	protected void showLoading() {
		// An id of zero or less means the subclass has no loading indicator.
		if(getLoadingViewId() > 0){
			View fView = getView();
			if(fView == null){
				return;
			}
			View loadingBar = getView().findViewById(getLoadingViewId());
			if(loadingBar != null){
				loadingBar.setVisibility(View.VISIBLE);
			}
		}
	}
	
	private void hideLoading(){
		if(getLoadingViewId() > 0 && getView() != null){
			View loadingBar = getView().findViewById(getLoadingViewId());
			if(loadingBar != null){
				loadingBar.setVisibility(View.GONE);
			}
		}
	}

	public void removeErrorView() {
		if (errorView != null) {
			ViewParent parent = errorView.getParent();
			if (parent != null && parent instanceof ViewGroup) {
				((ViewGroup) parent).removeView(errorView);
			}
			errorView = null;
		}
	}

	protected void showErrorView(int parentId, int errViewId){
		// A negative parent id turns error pages off, and without a view there is nothing to
		// attach one to.
		if(parentId < 0 || getView() == null){
			return;
		}
		// The flag is set before the parent lookup, so it is true even when no layout ends up
		// attached.
		errorShown = true;
		ViewGroup parentViewGroup = (ViewGroup) getView().findViewById(parentId);
		// Only a RelativeLayout parent is used, matching the fill-parent RelativeLayout params
		// added below.
		if (parentViewGroup != null && parentViewGroup instanceof RelativeLayout) {
			// Any earlier error layout is removed first so that only one is attached at a time.
			if (errorView != null) {
				parentViewGroup.removeView(errorView);
				errorView = null;
			}
			errorView = (ViewGroup) LayoutInflater.from(getActivity())
					.inflate(errViewId, null);
			if (errorView != null) {
				// Both buttons share one listener, which tells them apart by view id.
				View view = errorView.findViewById(R.id.tv_mook_network_set);
				if (view != null) {
					view.setOnClickListener(retryClickListener);
				}
				view = errorView.findViewById(R.id.tv_refresh);
				if (view != null) {
					view.setOnClickListener(retryClickListener);
				}
				RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
				parentViewGroup.addView(errorView, param);
			}
		}
	}

	public DataLoader2<D> createDataLoader() {
		return null;
	}

	/**
	 * 子类需要监听特殊的广播，覆盖此方法
	 */
	protected int getBroadcastType() {
		return 4;
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser){
		super.setUserVisibleHint(isVisibleToUser);
		// Starts the first load when the page becomes visible after the activity was created and
		// nothing has loaded yet.
		if(isVisibleToUser &&needsInitialLoad && activityCreated){
			boolean show = true;
			loadData(show);
			needsInitialLoad = false;
		}
	}

	protected void loadData(boolean showLoadingView){
		// 如果有其他的dataLoader在加载，先重置
		if(dataLoader != null){
			// A loader that is already present is reset and reused rather than built again.
			dataLoader.reset();
		}
		if(dataLoader == null){
			dataLoader = createDataLoader();
		}
		if (dataLoader != null) {
			if (showLoadingView) {
				showLoading();
			}
			// The listener is set on every load because the loader may have just been created.
			dataLoader.setListener(this);
			dataLoader.load();
		}
	}

	/**
	 * <p>
	 * 加载图片的公共方法 <br/>
	 * </p>
	 * 
	 * @param downloadUrl
	 *            图片的地址
	 * @param imageView
	 *            图片将要呈现的imageView
	 */
	public static void loadImage(String downloadUrl, ImageView imageView) {
		ImageCache icm = ReaderRuntime.getInstance().getDownloader();
		if (icm != null && !TextUtils.isEmpty(downloadUrl) && imageView != null) {
			// The MD5 of the URL names the cache file, so the same URL always maps to the same
			// file in the image directory.
			String cacheFileName = Md5.hash(downloadUrl);
			String savePath = StoragePaths.getInstance().getMallImageDir()
					+ cacheFileName;
			icm.loadBitmapByUrl(cacheFileName, 10,
					downloadUrl, savePath, imageView);
		}
	}
	
    protected void setActivityTitle(String title) {
	    if (getActivity() instanceof BaseMookFragmentActivity) {
	        ((BaseMookFragmentActivity)getActivity()).setTitle(title);
	    }
    }
    
    /**
     * <p>打开链接 <br/>
     * 如"waplugin://reader/mook/reader?id=...&chapterId=..." <br/>
     * 当有chapterId参数的时候，就是要阅读某期里面单独的某一篇<br/>
     * 
     * 或者 "waplugin://reader/mook/topic?id=..." <br/>
     * http 就是打开网页
     * </p>
     * @param url
     * @param title
     */
    public void openUrl(String url, String title) {
    	
    	Activity activity = getActivity();
    	if (TextUtils.isEmpty(url) || activity == null) {
    		return;
    	}

  		Uri origin = Uri.parse(url);
		String id = origin.getQueryParameter("id");
		String chapterId = origin.getQueryParameter("chapterId");
		
    	// A reader link with a chapterId opens that single article; without a chapterId it opens
    	// the issue menu. Links without an id do nothing.
    	if (url.startsWith("waplugin://reader/mook/reader")) {

			if (!TextUtils.isEmpty(id)) {
				if (TextUtils.isEmpty(chapterId)) {
					MookMenuActivity.startMookMenuActivity(activity, NumberUtil.parseLong(id));
				} else {
					MagazineActivity.startMagazineActivity(activity, id, NumberUtil.parseLong(chapterId));
				}
			}
			
		} else if (url.startsWith("waplugin://reader/mook/topic")) {

			if (!TextUtils.isEmpty(id)) {
				MookTopicActivity.startTopicActivity(activity, title, Long.valueOf(id));
			}
			
		} else if (url.startsWith("http")) {
			
			ReaderUtils.openWebPageWithTitle(getActivity(), url, title);
			
		}

    }
	private final BroadcastMessenger.MessageListener broadcastListener = new BroadcastMessenger.MessageListener() {
		@Override
		public void onMessage(int broadCastId, Intent intent) {
			// Broadcasts that arrive while the activity is finishing are dropped. handleBroadcast
			// returns false here, so onBroadcastReceived gets each one.
			if (!getActivity().isFinishing()) {
				if (!handleBroadcast(broadCastId, intent)) {
					onBroadcastReceived(broadCastId, intent);
				}
			}
		}
	};
	private final View.OnClickListener retryClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int id = v.getId();
			if (id == R.id.tv_mook_network_set) {
				AndroidUtil.openWifiSettings(getActivity());
			} else if (id == R.id.tv_refresh) {
				removeErrorView();
				loadData(true);
			}
		}
	};
}
