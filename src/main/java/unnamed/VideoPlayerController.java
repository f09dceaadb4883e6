/*
 * Plays a book's embedded video inside the reading page, copying the media into a local cache file
 * first when needed. playMedia finds the VideoViewCustom tagged with the media's identify and
 * builds the cache path. It then plays a cached file at once, or starts a VideoDownloadTask that
 * copies the data out of Athena into a temporary file and renames it once it is complete. The task
 * reports to handler, which refreshes a percentage every 500 ms, plays the file on success and
 * hides the player when storage is short. isDownloading and loadTask block new requests while a
 * copy runs. The MediaPlayer listeners show and hide the container and loading view, and release
 * stops playback, cancels the task and clears queued messages.
 */
package unnamed;

import android.app.Activity;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.taobao.reader.R;
import com.taobao.reader.athena.Athena;
import com.taobao.reader.athena.DataObject.AthObject;
import com.taobao.reader.reader.widget.MediaControllerCustom;
import com.taobao.reader.reader.widget.ReadPageImageView;
import com.taobao.reader.reader.widget.VideoViewCustom;
import com.taobao.reader.reader.widget.VideoViewCustom.OnFullScreenListener;

/**
 * 视频播放控制类
 */
public class VideoPlayerController {
    private final static String TAG = VideoPlayerController.class.getSimpleName();
    private VideoDownloadTask loadTask;
    private Athena athena;
    private Activity activity;
    private BookInfo bookInfo;
    /**
     * Set to true by the download task when copying begins, and reset only when MSG_DOWNLOAD is
     * handled. playMedia does nothing while it is true.
     */
    protected boolean isDownloading = false;
    private View loadingView;
    private TextView progressText;
    private VideoViewCustom videoView;

    public VideoPlayerController(Activity activity, Athena mAthena, BookInfo bookDO) {
        this.activity = activity;
        this.athena = mAthena;
        this.bookInfo = bookDO;
    }

    /**
     * Searches from the root of the page's view tree for a view tagged with the media identify. It
     * returns null if any input is missing or nothing matches.
     */
    private VideoViewCustom findVideoView(ReadPageImageView readpageView, AthObject object) {
        VideoViewCustom targetView = null;
        if (readpageView != null && object != null && object.media != null) {
            View rootVew = readpageView.getRootView();
            if (rootVew != null) {
                targetView = (VideoViewCustom) rootVew.findViewWithTag(object.media.identify);
            }
        }
        return targetView;
    }

    /**
     * Skips a view that is already playing or paused. A new MediaControllerCustom is attached on
     * each call, and start() is left to preparedListener.
     */
    private void playVideo(String filePath) {
       if(videoView != null && !videoView.isInPlayOrPause()) {
        MediaControllerCustom mediacontroller = new MediaControllerCustom(activity);
        mediacontroller.setFullScreenEnable(true);
        videoView.setMediaController(mediacontroller);
        videoView.setVideoPath(filePath);
        videoView.requestFocus();
        videoView.setOnPreparedListener(preparedListener);
        videoView.setOnCompletionListener(completionListener);
        videoView.setOnErrorListener(errorListener);
        videoView.setOnFullScrrenListener(fullScreenListener);
       }
    }
    
    public void playMedia(AthObject object, ReadPageImageView readpageView) {
        // Needs a non-empty path list, a live engine and activity, and no copy in progress. Only
        // the first path is used.
        if (object.media != null && object.media.pathArray != null && object.media.pathArray.size() != 0 && athena != null && activity != null && !activity.isFinishing() && !isDownloading) {
                String strPath = object.media.pathArray.get(0);
                if (!TextUtils.isEmpty(strPath)) {
                    videoView = findVideoView(readpageView, object);
                    // Proceeds only when the view is idle, is not preparing and no download task
                    // exists, so repeated taps do not start parallel work.
                    if (videoView != null && !videoView.isInPlayOrPause() && !videoView.isInPlayPreparing() && loadTask == null) {
                       videoView.setVisibility(View.VISIBLE);
                        View pView = (View) videoView.getParent();
                        if(pView != null) {
                            loadingView = pView.findViewById(R.id.include_loading_progressbar);
                            pView.setVisibility(View.VISIBLE);
                        }
                        if(loadingView != null) {
                            loadingView.setVisibility(View.VISIBLE);
                        }
                        // 获取文件名、存放目录
                        String name = FileUtils3.getFileNameFromPath(strPath);
                        if (TextUtils.isEmpty(name)) {
                            name = "" + object.media.identify;
                        }
                        String filePath;
                        if (bookInfo != null) {
                            filePath = StoragePaths.getInstance().getMediaCacheDir() + bookInfo.getItemId() + "_" + name;
                        } else {
                            filePath = StoragePaths.getInstance().getMediaCacheDir() + name;
                        }
                        VideoInfo info = new VideoInfo();
                        info.filePath = filePath;
                        info.object = object;
                        // 检查该文件是否已经缓存
                        if (FileUtils3.fileExists(filePath)) {
                            playVideo(filePath);
                        } else {
                            if (loadTask == null) {
                                // The value 7 comes back as arg2 of MSG_DOWNLOAD, and handler
                                // starts playback only for that value.
                                loadTask = new VideoDownloadTask(athena, readpageView.getChapterIndex(), strPath, info, 7);
                                loadTask.startTask();
                            }
                        }
                    }
                }
        }
    }
    /**
     * Playback is stopped before the view reference is dropped. Pending messages are removed so
     * handler does not act on a released controller.
     */
    public void release() {
        if(activity != null) {
            activity = null;
        }
        if(athena!=null){
            athena = null;
        }
        if(bookInfo != null) {
            bookInfo = null;
        }
        if(videoView != null) {
            videoView.stopPlayback();
            videoView = null;
        }
        cancelLoadTask();
        handler.removeMessages(MSG_DOWNLOAD);
        handler.removeMessages(MSG_DOWNLOAD_PROGRESS);
        handler.removeMessages(MSG_NOT_ENOUGH);
    }

    public boolean isFullScreen(){
        if(videoView != null&& videoView.isFullScreen()) {
            return true;
        }
        return false;
    }

    public void exitFullScreen() {
        if(videoView != null) {
            videoView.exitFullScreen();
        }
    }

    public boolean isPlaying() {
        if(videoView != null&&videoView.isInPlayOrPause()) {
            return true;
        }
        return false;
    }

    public void stopPlayback() {
        if(videoView != null) {
            videoView.stopPlayback();
        }
    }
    private void cancelLoadTask() {
        if (loadTask != null) {
            loadTask.cancelTask();
            loadTask = null;
        }
    }

    /**
     * Cancels any copy and hides the player container when the reader turns the page.
     */
    public void onPageChanged(int currentPosition) {
        cancelLoadTask();
        if(videoView != null){
            ViewGroup viewGroup = (ViewGroup) videoView.getParent();
            if(viewGroup != null) {
                viewGroup.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Copies one media object out of the engine into the cache and reports the result through
     * handler with what, arg1 and arg2. sourcePath is cleared after one run, so doWork does
     * nothing if called again.
     */
    class VideoDownloadTask extends BaseTask {
        private final Athena athena;
        private final int chapterIndex;
        private final int objectType;
        private final VideoInfo info;
        private String sourcePath;

        public VideoDownloadTask(final Athena athena, final int chapterIndex, final String orgFilePath, final VideoInfo audioInfo, final int objectType) {
            this.athena = athena;
            this.chapterIndex = chapterIndex;
            this.sourcePath = orgFilePath;
            this.info = audioInfo;
            this.objectType = objectType;
        }

        @Override
        protected void doWork() {
            if (athena != null && sourcePath != null && info != null) {
                // 标记此时正在下载
                VideoPlayerController.this.isDownloading = true;
                FileUtils3.makeDirs(StoragePaths.getInstance().getMediaCacheDir());
                // The copy goes to a temporary path first, and any leftover temporary file is
                // deleted so the size check below measures only this copy.
                String fileTempPath = info.filePath + "_TMP";
                if (FileUtils3.fileExists(fileTempPath)) {
                    FileUtils3.deleteFile(fileTempPath);
                }

                final int fileSize = athena.getFileSize(chapterIndex, sourcePath);
                // If the file size exceeds free storage, a toast is shown and MSG_NOT_ENOUGH is
                // sent instead of copying.
                if (fileSize > ReaderUtils.getFreeStorageSize()) {
                    // 显示空间不足信息
                    ReaderUtils.showToast(R.string.info_download_no_space);
                    handler.obtainMessage(MSG_NOT_ENOUGH).sendToTarget();
                } else {
                    // 发送通知开始下载的消息
                	handler.removeMessages(MSG_DOWNLOAD_PROGRESS);
                    handler.obtainMessage(MSG_DOWNLOAD_PROGRESS, fileSize, 0, fileTempPath).sendToTarget();
                    // 开始下载
                    int res = athena.copyObjectDataToFile(chapterIndex, sourcePath, fileTempPath, 10240);
                    long tempSize = FileUtils3.getSizeOfPath(fileTempPath);
                    // The temporary file is renamed only when its size equals the reported size. A
                    // short copy never reaches the final path, so a later playMedia copies again.
                    if (tempSize == fileSize) {
                        FileUtils3.renameFile(fileTempPath, info.filePath);
                    }
                    // Carries the copy result in arg1 and objectType in arg2. handler plays only
                    // when arg1 is 0 and arg2 is 7.
                    Message msg = handler.obtainMessage(MSG_DOWNLOAD, res, objectType, info.filePath);
                    handler.sendMessage(msg);
                }
                sourcePath = null;
            }
        }

        /**
         * 任务结束后回收资源
         */
        @Override
        protected void onFinish() {
        	// Stops progress polling and sends a bare MSG_DOWNLOAD with arg1 and arg2 at 0. This
        	// clears loadTask and isDownloading even when doWork posted nothing, and it does not
        	// start playback because arg2 is not 7.
        	handler.removeMessages(MSG_DOWNLOAD_PROGRESS);
            handler.obtainMessage(MSG_DOWNLOAD).sendToTarget();
        }

        /**
         * Asks the engine to stop the copy before the base cancellation runs.
         */
        @Override
        public void cancelTask() {
            if (athena != null) {
                athena.stopCopyFile(1);
            }
            super.cancelTask();
        }
    }
    private static final int MSG_DOWNLOAD = 1;
    private static final int MSG_DOWNLOAD_PROGRESS = 2;
    private static final int MSG_NOT_ENOUGH = 3;
    /**
     * On a playback error, hides the loading view and the container and stops playback.
     */
    private final OnErrorListener errorListener=new OnErrorListener() {
        @Override
        public boolean onError(MediaPlayer mp, int what,
                               int extra) {
            if (loadingView != null) {
                loadingView.setVisibility(View.GONE);
            }
            if (videoView != null) {
                ViewGroup viewGroup = (ViewGroup) videoView.getParent();
                if(viewGroup != null) {
                    viewGroup.setVisibility(View.INVISIBLE);
                }
                videoView.stopPlayback();
            }
            return false;
        }
    };
    /**
     * Playback starts here, once the media is prepared. The container is made visible again in
     * case an earlier error or page change hid it.
     */
    private final OnPreparedListener preparedListener=new OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer mp) {
            if (loadingView != null) {
                loadingView.setVisibility(View.GONE);
            }
            if (videoView != null&&videoView != null) {
                ViewGroup viewGroup = (ViewGroup) videoView.getParent();
                if(viewGroup != null) {
                    viewGroup.setVisibility(View.VISIBLE);
                }
                videoView.start();
            }
        }
    };
    /**
     * Leaves full screen before hiding the container, then stops playback.
     */
    private final OnCompletionListener completionListener = new OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            if (videoView != null) {
                if (videoView.isFullScreen()) {
                    videoView.exitFullScreen();
                }
                ViewGroup viewGroup = (ViewGroup) videoView.getParent();
                if(viewGroup != null) {
                    viewGroup.setVisibility(View.INVISIBLE);
                    videoView.stopPlayback();
                }
            }
        }
    };
    /**
     * Entering full screen turns on auto-rotation. Leaving it restores the orientation from
     * ReaderHelper, but only if the activity currently requests a different one.
     */
    private final OnFullScreenListener fullScreenListener = new OnFullScreenListener() {
        @Override
        public void fullScreenChange(boolean isFullScrenn) {
            if (activity != null) {
                if (isFullScrenn) {
                    AndroidUtil.setAutoRotateEnabled(activity, true);
                } else {
                    int currentOrien=activity.getRequestedOrientation();
                    int difOrien=ReaderHelper.getScreenOrientation();
                    if(currentOrien!=difOrien) {
                        AndroidUtil.setOrientation(activity, difOrien);
                    }
                }
            }
        }
    };
    /**
     * Every message is ignored once the activity is released or finishing, so no views are touched
     * after teardown.
     */
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (activity != null && !activity.isFinishing()) {
                switch (msg.what) {
                    case MSG_DOWNLOAD:
                    	handler.removeMessages(MSG_DOWNLOAD_PROGRESS);
                        if (loadingView != null) {
                            loadingView.setVisibility(View.GONE);
                        }
                        cancelLoadTask();
                        isDownloading = false;
                        if (msg.arg1 == 0 && msg.arg2 == 7) {
                            String filePath = (String) msg.obj;
                            if (filePath != null) {
                                playVideo(filePath);
                            }
                        }
                        break;
                    case MSG_DOWNLOAD_PROGRESS:
                        String filePath = (String) msg.obj;
                        long totalFileSize = msg.arg1;
                        if (totalFileSize > 0) {
                            long tempFileSize = FileUtils3.getSizeOfPath(filePath);
                            // Percentage of bytes copied so far, using long arithmetic. For
                            // example, 2,500,000 of 10,000,000 bytes gives 25.
                            long num = (tempFileSize * 100) / totalFileSize;
                            if (progressText != null) {
                                progressText.setText(num + "%");
                            }
                            // The message is copied with Message.obtain because the original is
                            // recycled after handling. Polling repeats every 500 ms until
                            // MSG_DOWNLOAD removes it, and it does not start when the size is 0 or
                            // less.
                            sendMessageDelayed(Message.obtain(msg), 500);
                        }
                        break;
                    // Hides the container and drops the task. isDownloading stays as it is until
                    // MSG_DOWNLOAD arrives from onFinish.
                    case MSG_NOT_ENOUGH:
                        if(videoView != null) {
                            ViewGroup viewGroup = (ViewGroup) videoView.getParent();
                            if(viewGroup != null) {
                                viewGroup.setVisibility(View.INVISIBLE);
                            }
                        }
                        cancelLoadTask();
                        break;
                    default:
                        break;
                }
            }
        }
    };

    /**
     * Pairs the cache file path with the media object it was built for, and is handed to the
     * download task.
     */
    public static class VideoInfo {
        public AthObject object;
        public String filePath;
    }

}
