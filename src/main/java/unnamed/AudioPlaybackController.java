/*
 * Plays the audio clips embedded in a book on a reader page. playObject maps the clip's first path
 * to a file in the media cache: if the file exists, it plays it at once. Otherwise it shows a
 * loading spinner and starts an AudioDownloadTask that copies the data out of the book through
 * Athena and posts message 1 to a Handler bound to this controller. handleMessage hides the
 * spinner, drops the task, and plays the AudioInfo when the copy reports 0. The previous and next
 * buttons find the neighbouring clip in Athena's media list and pass the jump to the note action
 * listener. onPlayProgress stops the audio once the reader leaves the clip's pages.
 */
package unnamed;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import com.taobao.reader.R;
import com.taobao.reader.athena.Athena;
import com.taobao.reader.athena.DataObject.AthObject;
import com.taobao.reader.reader.widget.AudioViewCustom;
import com.taobao.reader.reader.widget.AudioViewCustom.AudioPlayerStatusListener;

import java.util.ArrayList;

public class AudioPlaybackController implements Handler.Callback {
    protected static final String TAG                   = AudioPlaybackController.class.getSimpleName();
    private final Activity        activity;
    private final Athena          athena;
    private final BookInfo        bookInfo;
    private AudioViewCustom       audioView;
    private View                  loadingView;
    private Handler               handler;
    /**
     * Snapshot of Athena's media list, refreshed by startPlayback and switchAudio; currentIndex is
     * the playing clip's position in it, or -1 when indexOfAudio finds no match.
     */
    private ArrayList<AthObject>  audioObjects;
    private int                   currentIndex;
    /**
     * Holds at most one copy in flight: playObject starts a task only while this is null, and
     * stopDownload cancels it and clears it.
     */
    private AudioDownloadTask     downloadTask;
    private final ReadPageNoteManager.NoteActionListener listener;

    /**
     * Copies one media object from a chapter of the book into audioInfo.filePath, then reports the
     * result to the outer handler.
     */
    class AudioDownloadTask extends BaseTask {
        private final Athena        athena;
        private final int           chapterIndex;
        private final AudioInfo     audioInfo;
        private final int           objectType;
        /**
         * Cleared at the end of doWork, so a second run of the same task returns at the guard
         * without copying.
         */
        private String              orgFilePath;

        public AudioDownloadTask(Athena athena, int chapterIndex, String orgPath, AudioInfo info, int type) {
            this.athena = athena;
            this.chapterIndex = chapterIndex;
            this.orgFilePath = orgPath;
            this.audioInfo = info;
            this.objectType = type;
        }

        @Override
        protected void doWork() {
            if (athena == null || orgFilePath == null || audioInfo == null)
                return;
            FileUtils3.makeDirs(StoragePaths.getInstance().getMediaCacheDir());
            // Copy into a temporary file; it is renamed only once it is complete
            String fileTempPath = audioInfo.filePath + "_TMP";
            // Removes a temp file left by an earlier interrupted copy, so the new copy does not
            // start from stale bytes.
            if (FileUtils3.fileExists(fileTempPath)) {
                FileUtils3.deleteFile(fileTempPath);
            }
            int fileSize = athena.getFileSize(chapterIndex, orgFilePath);
            // When the object is larger than the free storage, only a toast is shown and doWork
            // sends no result message.
            if (fileSize > ReaderUtils.getFreeStorageSize()) {
                ReaderUtils.showToast(R.string.info_download_no_space);
            } else {
                // Athena's result code; handleMessage treats 0 as success and any other value as
                // failure.
                int res = athena.copyObjectDataToFile(chapterIndex, orgFilePath, fileTempPath, 10240);
                long tempFileSize = FileUtils3.getSizeOfPath(fileTempPath);
                // The temp file takes the final name only when its size equals the size Athena
                // reported, so a short copy never shows up as a cached clip.
                if (tempFileSize == fileSize) {
                    FileUtils3.renameFile(fileTempPath, audioInfo.filePath);
                }
                // what=1, arg1=result code, arg2=object type and obj=audioInfo: the layout
                // handleMessage unpacks.
                Message msg = handler.obtainMessage(1, res, objectType, audioInfo);
                handler.sendMessage(msg);
            }
            orgFilePath = null;
        }

        @Override
        protected void onFinish() {
            // Posts what=1 with arg1 and arg2 both 0 and no obj. handleMessage then hides the
            // spinner and clears downloadTask but does not play, because the type is not 6.
            handler.obtainMessage(1).sendToTarget();
        }

        @Override
        public void cancelTask() {
            if (athena != null) {
                // Asks Athena to halt the running copy before the base class cancels the task.
                athena.stopCopyFile(1);
            }
            super.cancelTask();
        }
    }

    /**
     * Pairs the cache path that will be played with the media object it was copied from.
     */
    public static class AudioInfo {
        public String filePath;
        public AthObject audioObject;
    }

    public AudioPlaybackController(Activity activity
                                 , Athena athena
                                 , BookInfo bookInfo
                                 , ReadPageNoteManager.NoteActionListener listener) {
        this.listener = listener;
        this.activity = activity;
        this.athena = athena;
        this.bookInfo = bookInfo;
        // The Handler uses the Looper of the thread that builds this controller, so handleMessage
        // runs there even when doWork posts from another thread.
        this.handler = new Handler(this);
    }

    /**
     * Called from handleMessage after a copy finishes; it plays into the view that playObject
     * stored.
     */
    private void playAudioInfo(AudioInfo audioInfo) {
        startPlayback(audioView, audioInfo);
    }

    /**
     * Ignored while the view is already playing or paused. Setting the path does not start the
     * sound: the view starts only when preparedListener fires.
     */
    public void startPlayback(final AudioViewCustom audioView, AudioInfo audioInfo) {
        if (audioView == null || audioInfo == null)
            return;
        if (audioView.isInPlayOrPause())
            return;
        this.audioView = audioView;
        this.audioObjects = (ArrayList<AthObject>) athena.getMediaList();
        this.currentIndex = indexOfAudio(audioObjects, audioInfo.audioObject);
        audioView.setAudioPath(audioInfo.filePath);
        audioView.requestFocus();
        audioView.setOnPreparedListener(preparedListener);
        audioView.setOnCompletionListener(completionListener);
    }

    /**
     * A clip matches when it is on the same pageFrom and has the same first path. For example, if
     * "a.mp3" appears on pages 3 and 5, a search for the page-5 object returns the second index.
     * Bad input or no match gives -1.
     */
    private int indexOfAudio(ArrayList<AthObject> athObjs, AthObject obj) {
        if (athObjs == null || obj == null || obj.media == null
                || obj.media.pathArray == null || obj.media.pathArray.size() == 0)
            return -1;
        for (int i = 0; i < athObjs.size(); i++) {
            AthObject athObject = athObjs.get(i);
            if (athObject == null || athObject.media == null
                    || athObject.media.pageFrom != obj.media.pageFrom
                    || athObject.media.pathArray == null
                    || athObject.media.pathArray.size() == 0)
                continue;
            if (athObject.media.pathArray.get(0).equals(obj.media.pathArray.get(0))) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Stops the sound, forgets the view and cancels any copy, so a later handler message only
     * hides the spinner.
     */
    public void release() {
        if (audioView != null) {
            audioView.stopPlayback();
            audioView = null;
        }
        stopDownload();
    }

    public boolean isInPlayOrPause() {
        return audioView != null && audioView.isInPlayOrPause();
    }

    public boolean isPlaying() {
        return audioView != null && audioView.isPlaying();
    }

    /**
     * A clip that is playing or paused is stopped and its button redrawn before the progress bar
     * is refreshed.
     */
    public void syncProgress() {
        if (audioView != null && isInPlayOrPause()) {
            audioView.stopPlayback();
            audioView.updatePausePlay();
        }
        if (audioView != null) {
            audioView.setProgress();
        }
    }

    public void pausePlayback() {
        if (audioView != null) {
            audioView.pause();
            audioView.updatePausePlay();
        }
    }

    /**
     * Any clip playing in another view is stopped first, so only one view plays at a time. Nothing
     * happens for an object with no paths or for an empty first path.
     */
    public void playObject(AthObject obj, AudioViewCustom audioView) {
        if (obj == null || obj.media == null 
                || obj.media.pathArray == null
                || obj.media.pathArray.size() == 0
                || athena == null 
                || audioView == null) {
            return;
        }
        if (this.audioView != null) {
            this.audioView.stopPlayback();
        }
        this.audioView = audioView;
        int chapterIndex = audioView.getChapterIndex();
        String strPathAudio = obj.media.pathArray.get(0);
        if (!TextUtils.isEmpty(strPathAudio)) {
            String nameAudio = FileUtils3.getFileNameFromPath(strPathAudio);
            // Falls back to the object's identify value when the path yields no file name.
            if (TextUtils.isEmpty(nameAudio))
                nameAudio = obj.media.identify + "";
            // Prefixing the book's item id keeps files of the same name from different books
            // apart. For example, file "a.mp3" with item id 42 gives the media cache dir +
            // "42_a.mp3".
            String cacheFileAudio = bookInfo == null
                                ? StoragePaths.getInstance().getMediaCacheDir() + nameAudio
                                : StoragePaths.getInstance().getMediaCacheDir()
                                    + bookInfo.getItemId() + "_" + nameAudio;
            AudioInfo audioInfo = new AudioInfo();
            audioInfo.filePath = cacheFileAudio;
            audioInfo.audioObject = obj;
            if (FileUtils3.fileExists(cacheFileAudio)) {
                startPlayback(audioView, audioInfo);
            } else {
                // Shows the audio view's parent and its spinner; handleMessage hides the spinner
                // when the copy reports back.
                View view = (View) this.audioView.getParent();
                if (view != null) {
                    view.setVisibility(View.VISIBLE);
                    loadingView = view.findViewById(R.id.include_loading_progressbar);
                    if (loadingView != null) {
                        loadingView.setVisibility(View.VISIBLE);
                    }
                }
                // While a copy is running, a new request is dropped and only the first clip plays
                // when that copy ends. Type 6 is the value handleMessage requires before it plays.
                if (downloadTask == null) {
                    downloadTask = new AudioDownloadTask(athena
                            , chapterIndex
                            , strPathAudio
                            , audioInfo
                            , 6);
                    downloadTask.startTask();
                }
            }
        }
    }

    /**
     * Starts the sound once the player has prepared the file that startPlayback set.
     */
    private final MediaPlayer.OnPreparedListener preparedListener = new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer mp) {
            if (audioView != null) { 
                audioView.start();
            }
        }
    };

    /**
     * Stops the view at the end of the clip rather than leaving it in a paused state.
     */
    private final MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            if (audioView != null) { 
                audioView.stopPlayback();
            }
        }
    };

    /**
     * Walks up from the clicked button to the reader page, reads the current AthObject from the
     * audio view's tag and steps one place. For example, with 5 clips and the current one at index
     * 4, next gives 5, and the "last" toast is shown. At index 0, previous gives -1 and shows the
     * "first" toast.
     */
    private void switchAudio(View v, boolean isNext) {
        if (athena == null || athena.getMediaList() == null)
            return;
        audioObjects = (ArrayList<AthObject>) athena.getMediaList();
        // Walk up to the reader page that holds the audio view
        View parent = (View) v.getParent();
        while (parent != null && parent.getId() != R.id.relativelayout_reader_page) {
            parent = (View) parent.getParent();
        }
        View view = parent.findViewById(R.id.audioviewcustom_audio);
        AthObject obj = (AthObject) view.getTag();
        currentIndex = indexOfAudio(audioObjects, obj);
        int targetPostion = isNext ? currentIndex + 1 : currentIndex - 1;
        if (targetPostion < 0) {
            ReaderUtils.showToast(R.string.reader_audio_first);
        } else if (targetPostion >= audioObjects.size()) {
            ReaderUtils.showToast(R.string.reader_audio_last);
        } else {
            AthObject athObject = audioObjects.get(targetPostion);
            if (athObject != null && athObject.media != null) {
                int nextChapterIndex = athObject.chapterIndex;
                int pageFrom = athObject.media.pageFrom;
                // The listener receives the target's chapter and page, the object itself and
                // whether audio is playing now.
                listener.onObjectAction(nextChapterIndex, pageFrom, athObject, isPlaying());
            }
        }
    }

    /**
     * Any pending copy is cancelled on every call, even when nothing is playing.
     */
    public void onPlayProgress(int currentPosition) {
        stopDownload();
        if (audioView == null || !isPlaying())
            return;
        AthObject obj = (AthObject) audioView.getTag();
        if (obj == null || obj.media == null || athena == null)
            return;
        int chapterIndex = audioView.getChapterIndex();
        // Converts the clip's chapter-relative pages into total page indexes, the same scale as
        // currentPosition.
        int pageIndexFrom = athena.getTotalPageIndex(chapterIndex, obj.media.pageFrom);
        int pageIndexTo = athena.getTotalPageIndex(chapterIndex, obj.media.pageTo);
        // Stop playback once the reader leaves the pages the audio belongs to
        if (currentPosition < pageIndexFrom || currentPosition > pageIndexTo) {
            audioView.stopPlayback();
            audioView.updatePausePlay();
        }
    }

    /**
     * Cancels the task before dropping the reference, so Athena's copy is halted too.
     */
    private void stopDownload() {
        if (downloadTask != null) {
            downloadTask.cancelTask();
            downloadTask = null;
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Messages that arrive after the activity starts finishing are left unhandled.
        if (activity == null || activity.isFinishing()) {
            return false;
        }
        boolean handled = false;
        switch(msg.what) {
            case 1 : {
                if (loadingView != null)
                    loadingView.setVisibility(View.GONE);
                stopDownload();
                int res = msg.arg1;
                int type = msg.arg2;
                // Returns true only for a successful result; a failed copy still hides the spinner
                // and clears the task.
                if (res == 0) {
                    if (type == 6 && msg.obj != null) {
                        AudioInfo audioInfo = (AudioInfo) msg.obj;
                        playAudioInfo(audioInfo);
                    }
                    handled = true;
                }
                break;
            }
            default: {
                break;
            }
        }
        return handled;
    }

    public final View.OnClickListener onPreviousClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switchAudio(v, false);
        }
    };

    public final View.OnClickListener onNextClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchAudio(v, true);
            }
    };

    /**
     * The view asks to start; the clip to play is the AthObject stored as the view's tag.
     */
    public final AudioPlayerStatusListener playerStatusListener = new AudioPlayerStatusListener() {

        @Override
        public void needPrepareStart(AudioViewCustom audioViewCustom, View view) {
            if (audioViewCustom == null || view == null)
                return;
            AthObject obj = (AthObject) audioViewCustom.getTag();
            playObject(obj, audioViewCustom);
        }
    };
}
