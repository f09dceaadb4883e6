/*
 * Loads the mook manifest for one book through MookManifestRequest, forwards the results to an
 * outer listener, and manages an error overlay inside the activity. startLoad makes a fresh loader
 * each time and wraps its callbacks, so only the newest loader reaches this class. On data, each
 * resource URL is tagged with book, content, chapter and index ids once per manifest object.
 * MookCacheManager is then pointed at the book's mook directory before the outer listener is told.
 * On error, the load status and error code choose an overlay, whose buttons open Wi-Fi settings or
 * restart loading. destroy drops the loader and listener and tears down the cache manager
 * singleton.
 */
package com.taobao.reader.magazine;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.taobao.reader.R;
import com.taobao.reader.task.http.response.json.MookManifest;

import unnamed.AndroidUtil;
import unnamed.BookInfo;
import unnamed.DataLoader2;
import unnamed.LoadError;
import unnamed.MookManifestRequest;
import unnamed.StoragePaths;

public class MookLoader implements DataLoader2.DataListener<MookManifest>{
	/**
	 * Error overlay kinds passed to showErrorView and genErrorView.
	 */
	protected static final int ERR_TYPE_NETWORK = 1;
	protected static final int ERR_TYPE_EMPTY = 2;
	protected static final int ERR_TYPE_SERVER = 3;
	private final BookInfo mBookDO;
	private DataLoader2.DataListener<MookManifest> mLoaderListener;
	private final Activity mActivity;
	private DataLoader2<MookManifest> mLoader;
	private View mErrorView;
	private boolean mIsErrorOccur = false;
	/**
	 * The last manifest object whose URLs were tagged; compared by reference so the same object
	 * delivered again is not tagged twice.
	 */
	private MookManifest mTaggedData;
	
	public MookLoader(Activity activity,BookInfo book,String chapterId,DataLoader2.DataListener<MookManifest> listener){
		this.mActivity = activity;
		this.mBookDO = book;
		mLoaderListener = listener; 
	}
	
	@Override
	public void onDataChange(MookManifest data) {
		removeErrorView();
		mIsErrorOccur = false;
		if(data != mTaggedData){
			addMookIndentify(data);
			mTaggedData = data;
		}
		// Runs on every delivery and before the outer listener is called, so resource requests it
		// makes can already use the disk cache.
		MookCacheManager.getInstance().init(StoragePaths.getInstance().getMookDir(this.mBookDO.getItemId()));
		if(mLoaderListener!=null){
			mLoaderListener.onDataChange(data);
		}
	}

	@Override
	public void onError(LoadError error) {
		mIsErrorOccur = true;
		// A nonzero status shows an overlay first: 5 means a network error and any other value a
		// server error.
		if(error.status != 0){
			if(error.status == 5){
				showErrorView(getBottomLayoutIdForErrorView(), ERR_TYPE_NETWORK);
			}else{
				showErrorView(getBottomLayoutIdForErrorView(), ERR_TYPE_SERVER);
			}
		}
		// Error code 1 skips the second overlay choice and is never forwarded to the outer
		// listener.
		if(error.errorCode != 1){
			switch (error.errorCode) {
			case 3://服务异常,请点击刷新重新请求
			case 2://服务异常,请点击刷新重新请求
			case 4://服务异常,请点击刷新重新请求
			case 7://服务异常,请点击刷新重新请求
				// showErrorView removes any overlay shown above, so this choice replaces the one
				// picked from the status.
				showErrorView(getBottomLayoutIdForErrorView(), ERR_TYPE_SERVER);
				break;
			case 10://空内容
				showErrorView(getBottomLayoutIdForErrorView(), ERR_TYPE_EMPTY);
				break;
			default:
			}
			boolean fromCache = false;
			if(mLoader!=null){
				fromCache = mLoader.isFromCache();
			}
			// Errors are not forwarded when the loader reports its data came from cache.
			if(mLoaderListener!=null && !fromCache){
				mLoaderListener.onError(error);
			}
		}
	}
	
	public DataLoader2<MookManifest> createLoader(){
		return new MookManifestRequest(mActivity,this.mBookDO.getItemId());
	}
	
	public void startLoad(){
		final DataLoader2<MookManifest> loader = createLoader();
		this.mLoader = loader;
		loader.setListener(new DataLoader2.DataListener<MookManifest>() {
			@Override
			public void onDataChange(MookManifest data) {
				// Callbacks from a loader that a later startLoad replaced, or that destroy
				// cleared, are ignored.
				if(mLoader == loader){
					MookLoader.this.onDataChange(data);
				}
			}

			@Override
			public void onError(LoadError error) {
				if(mLoader == loader){
					MookLoader.this.onError(error);
				}
			}
		});
		loader.load();
	}
	
	private void addMookIndentify(MookManifest mook){
		String itemId = this.mBookDO.getItemId();
		long contentId = mook.itemId;
		if(mook!=null && mook.children!=null){
			for(MookManifest chapter:mook.children){
				// The index i is passed so that each resource in a chapter is tagged with its
				// position in the chapter's res list.
				for(int i=0;i<chapter.res.size();i++){
					MookManifest.MookResInfo resInfo = chapter.res.get(i);
					resInfo.url = MookUri.appendMookIdentify(resInfo.url, itemId, contentId, chapter.itemId, chapter.sequence,i);
				}
			}
		}
	}
	
	public void destroy(){
		mLoader = null;
		mLoaderListener = null;
		MookCacheManager.getInstance().destroy();
	}
	
	
	
	/************************** Error view related stuff ******************************/
	
	private final View.OnClickListener mClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if(v.getId() == R.id.tv_mook_network_set){
				//弹出网络设置
				AndroidUtil.openWifiSettings(mActivity);
			}
			else if(v.getId() == R.id.tv_refresh){
				//重新请求
				startLoad();
			}
		}
	};
	
	
	protected void showErrorView(int layoutId,int errorType){
		// A negative layout id or missing activity shows nothing.
		if(layoutId<0||mActivity==null){
			return;
		}
		ViewGroup userView = (ViewGroup)mActivity.findViewById(layoutId);
		if(userView==null)
			return;
			
		// Only the previous overlay is removed from this container before the new one is inflated.
		if(mErrorView!=null){
			userView.removeView(mErrorView);
			mErrorView = null;
		}
		
		mErrorView = (ViewGroup) genErrorView(errorType);
		if(mErrorView !=null){
			ViewGroup.LayoutParams param = null;
			// Layout params exist only for RelativeLayout and FrameLayout; with any other
			// container the view is created but not attached.
			if(userView instanceof RelativeLayout){
				param = new RelativeLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			}else if(userView instanceof FrameLayout){
				param = new FrameLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			}
			if(param!=null){
				userView.addView(mErrorView, param);
			}
		}
	}
	
	/**
	 * 生成errorView布局
	 * 
	 * @param errorCode
	 *            错误类型，取值为ERR_TYPE_*。
	 */
	public View genErrorView(int errorCode) {
		View content = null;
		// Empty content gets no click handling; the network overlay wires its settings button and
		// the server overlay its refresh button to mClickListener. Any other type returns null.
		if (errorCode == ERR_TYPE_EMPTY) {
			content = (ViewGroup) LayoutInflater.from(mActivity).inflate(
					getLayoutIdForEmptyView(), null);
			
		} else if (errorCode == ERR_TYPE_NETWORK) {
			content = (ViewGroup) LayoutInflater.from(mActivity).inflate(
					getLayoutIdForNetErrorView(), null);
			if(content!=null){
				View networkSetView = content.findViewById(R.id.tv_mook_network_set);
				networkSetView.setOnClickListener(mClickListener);
			}
		} else if (errorCode == ERR_TYPE_SERVER) {
			content = (ViewGroup) LayoutInflater.from(mActivity).inflate(R.layout.mook_menu_error_server,
			null);
			View refreshView = content.findViewById(R.id.tv_refresh);
			refreshView.setOnClickListener(mClickListener);
		}

		return content;
	}
	
	public void removeErrorView() {
		if (mErrorView != null) {
			// Removed from whatever parent it has, so this also works when the container is no
			// longer known.
			ViewParent parent = mErrorView.getParent();
			if (parent != null && parent instanceof ViewGroup) {
				((ViewGroup) parent).removeView(mErrorView);
			}
			mErrorView = null;
		}
	}
	
	public int getBottomLayoutIdForErrorView() {
		return R.id.rl_mook_container;
	}
	
	public int getLayoutIdForEmptyView() {
		return R.layout.mook_menu_error_no_data;
	}
	
	public int getLayoutIdForNetErrorView() {
		return R.layout.mook_menu_error_network;
	}
	
	public boolean isErrorOccur(){
		return mIsErrorOccur;
	}
}
