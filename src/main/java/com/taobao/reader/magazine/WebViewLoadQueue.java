/*
 * Serializes WebView preloads by chapter: add drops a request whose chapter index is already
 * queued, starts loading at once only when the queue was empty, and otherwise waits.
 * notifyWebViewLoadFinish removes the finished chapter and loads whichever request now heads the
 * queue. Once setCurrentCheapterIndex has set an index, each add reorders the queue by distance
 * from it and keeps at most MAX_SIZE requests.
 */
package com.taobao.reader.magazine;

import java.util.ArrayList;

public class WebViewLoadQueue {

	private static final boolean DEBUG = false;
	
	private static final String TAG = "WebViewLoadQueue";

	private ArrayList<WebViewLoadObject> mQueue = null;
	
	private int MAX_SIZE = 3;
	
	private int mCurentCheapterIndex = -1;
	
	public WebViewLoadQueue() {
		mQueue = new ArrayList<WebViewLoadObject>();
	}

	public void setCurrentCheapterIndex(int cheapterIndex){
		mCurentCheapterIndex = cheapterIndex;
	}
	
	public void add(WebViewLoadObject obj) {
		// 队列长度不能超过MAX_SIZE 
		// 预加载已经加在队列中，不再添加

		synchronized (mQueue) {
			for(WebViewLoadObject loadObj : mQueue){
				// A second request for the same chapter is ignored even if its URL or WebView
				// differs.
				if(loadObj.getChapterIndex() == obj.getChapterIndex()){
					return;
				}
			}
			// 队列为空时直接触发加载
			if(mQueue.isEmpty()){
				obj.setIsLoading(true);
				obj.getWebView().loadUrl(obj.getUrl());
			}
			mQueue.add(obj);
			// 队列重新排序
			reorderQueue();
		}
	}

	private void reorderQueue() {
		if(mCurentCheapterIndex == -1){
		}else{
			// Example: current 5, chapters [9, 4, 6, 2] give distances [4, 1, 1, 3]; the bubble
			// sort is stable, so ties keep insertion order: [4, 6, 2, 9], cut to [4, 6, 2].
			int[][] startQueue = new int[mQueue.size()][2];
			//初始化，第一个保存排序之前的顺序，第二个保存排序的依据（距离预加载的ChapterIndex）
			for(int i = 0; i < mQueue.size(); i++){
				startQueue[i][0] = i;
				startQueue[i][1] = Math.abs(mQueue.get(i).getChapterIndex()-mCurentCheapterIndex);
			}
			//冒泡排序
			for(int i = 0; i < mQueue.size()-1; i++){
				for(int j = 0; j < mQueue.size()-1-i; j++){
					if(startQueue[j][1] > startQueue[j+1][1]){
						int[] temp = startQueue[j];
						startQueue[j] = startQueue[j+1];
						startQueue[j+1] = temp;
					}
				}
			}
			//排序以后，根据queue中保存的原有顺序，重新按顺序保存到新的ArrayList对象中
			ArrayList<WebViewLoadObject> newList = new ArrayList<WebViewLoadObject>();
			for(int i = 0; i < mQueue.size() && i < MAX_SIZE; i++){
				newList.add(mQueue.get(startQueue[i][0]));
			}
			//最后，重新赋值给mQueue
			mQueue = newList;
		}
	}

	public void remove() {
	}

	public void destroy() {
		// 对象销毁、清空队列
		mQueue.clear();
	}

	/**
	 * 预加载完毕，处理队列
	 */
	public void notifyWebViewLoadFinish(WebViewLoadListener.WebViewLoadTO to){
		// 从队列中移除一个对象
		// 如果队列中还有别的数据，则触发下一次预加载
		
		synchronized (mQueue) {
			if(!mQueue.isEmpty()){
				for(int i = 0; i < mQueue.size(); i ++){
					WebViewLoadObject obj = mQueue.get(i);
					// If no chapter matches, nothing is removed but the head is still loaded.
					if(obj.getChapterIndex() == to.chapterIndex){
						mQueue.remove(i);
						break;
					}
				}
				if(mQueue.size() > 0){
					//获取第一个等待预加载的对象
					WebViewLoadObject obj = mQueue.get(0);
					if(obj != null){
						obj.getWebView().loadUrl(obj.getUrl());
					}
					
				}
			}
		}
	}

}
