/*
 * Lists the reader's fonts as inflated rows and lets the user download, pause, pick or delete each
 * one, then sends the chosen font file path to the reading page. The font list comes from
 * FontDownloader, and onFontListGotted rebuilds every row whenever the list changes: on resume,
 * after a delete, and when an event-bus message reports a new font file. The click and long-click
 * listeners read the FontInfo stored as each row's tag and act on its status string.
 * mLastUseSelectView and mCurrentUseFontTextView track the row marked as in use, so the next pick
 * can clear that marker. onDestroy cancels downloads and unregisters the subscriber that init
 * registered.
 */
package com.taobao.reader.reader.ui.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.taobao.reader.R;
import com.taobao.reader.ReaderPlugApplication;
import com.taobao.reader.athena.Athena;
import com.taobao.reader.dataobject.UserDO;
import com.taobao.reader.ui.BaseActivity;
import com.taobao.reader.ui.activity.WifiExplorerActivity;
import com.taobao.statistic.CT;
import com.taobao.statistic.TBS;

import java.io.File;
import java.util.Collections;
import java.util.List;

import unnamed.AndroidUtil;
import unnamed.AssignmentManager;
import unnamed.Counter;
import unnamed.EventSubscriber;
import unnamed.FileUtils3;
import unnamed.FontDownloader;
import unnamed.FontInfo;
import unnamed.PageStyler;
import unnamed.PreferenceUtils;
import unnamed.ReadEvent;
import unnamed.EventBus;
import unnamed.ReaderHelper;
import unnamed.ReaderRuntime;
import unnamed.ReaderUtils;
import unnamed.SingleChoiceDialog;
import unnamed.StoragePaths;

public class FontDownloadActivity extends BaseActivity {

    private PageStyler mSkinStyleManager;

    /**
     * 默认系统字体的条目
     */
    private View mDefaultFontView;

    /**
     * 当前使用的图片对象
     */
    private View mLastUseSelectView;

    /**
     * Created and registered once in init, then unregistered and cleared in onDestroy.
     */
    private OperateReaderEventSubscriber mEventBusSubscriber;

    /**
     * 下载字体使用
     */
    private FontDownloader mFontDownloadManager;

    /**
     * Id of the current user, or null when nobody is signed in; it is passed with every saved font
     * preference.
     */
    private String mUserId;

    /**
     * 最新的字体列表
     */
    private List<FontInfo> mList;

    /**
     * File name of the system default font, read from a string resource. A row whose file name
     * equals it loads from /system/fonts/ instead of the font download directory, and it cannot be
     * deleted.
     */
    private String mDefaultSysFontFile;

    /**
     * 文件目录
     */
    private TextView mAddFontPath;

    /**
     * 当前使用字体的状态文字
     */
    private TextView mCurrentUseFontTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only landscape is forced, to follow the reader's orientation; otherwise the activity
        // keeps its default.
        if (ReaderHelper.getScreenOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            // 横屏
            AndroidUtil.setOrientation(this, ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        setContentView(R.layout.reader_activity_font);

        UserDO userDO = ReaderRuntime.getInstance().getCurrentUser();
        if (userDO != null) {
            mUserId = userDO.getUserId();
        }
        // Must be set before init and initUI, because onFontListGotted compares every row's file
        // name against it.
        mDefaultSysFontFile = getResources().getString(Counter.value);
        init();
        initUI();
        initSkinStyle();
    }

    @Override
    protected int regesterBroadcast() {
        // The id returned here is the one onReceiveBroadcast switches on.
        return 16;
    }

    @Override
    protected void onReceiveBroadcast(int broadCastId, Intent intent) {
        switch (broadCastId) {
            case 16: {
                String strAction = intent.getAction();
                // Closes the screen when external storage is ejected or unmounted, because
                // downloaded fonts and their _TMP partial files live there.
                if (Intent.ACTION_MEDIA_EJECT.equals(strAction) || Intent.ACTION_MEDIA_UNMOUNTED.equals(strAction)) {
                    AndroidUtil.showToast(getApplicationContext(), R.string.sdcard_unmounted, Toast.LENGTH_SHORT);
                    finish();
                }
                break;
            }
        }
    }

    @Override
    protected void onResume() {
        if (mFontDownloadManager == null) {
            mFontDownloadManager = new FontDownloader(this);
        }
        // Reloads the list on every resume, so fonts added or removed while the activity was in
        // the background appear. On first start this rebuilds the rows that initUI has just built.
        mList = mFontDownloadManager.loadFontList();
        onFontListGotted(mList);
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Pending downloads are cancelled before the downloader reference is dropped.
        if (mFontDownloadManager != null) {
            mFontDownloadManager.cancelAll();
            mFontDownloadManager = null;
        }
        if (mEventBusSubscriber != null) {
            EventBus.getDefault().unregister(mEventBusSubscriber);
            mEventBusSubscriber = null;
        }
        super.onDestroy();
    }

    /**
     * The null checks make repeated calls harmless: a second call neither replaces the downloader
     * nor registers a second subscriber.
     */
    private void init() {
        if (mFontDownloadManager == null) {
            mFontDownloadManager = new FontDownloader(this);
        }
        if (mEventBusSubscriber == null) {
            mEventBusSubscriber = new OperateReaderEventSubscriber();
            EventBus.getDefault().register(mEventBusSubscriber);
        }
    }

    private void initUI() {
        // 动态更新字体列表
        mList = mFontDownloadManager.loadFontList();
        onFontListGotted(mList);

        View view = findViewById(R.id.textview_wifi_add_font);
        view.setOnClickListener(mOnClickListener);

        /**
         * 下载路径
         */
        mAddFontPath = (TextView) findViewById(R.id.textview_file_add_font_path);
        // Shows the font directory, where files can be copied to add fonts.
        String fontPath = getString(R.string.setting_font_add_font_path, StoragePaths.getInstance().getFontDir());
        mAddFontPath.setText(fontPath);
    }

    private void initSkinStyle() {
        mSkinStyleManager = ReaderPlugApplication.getReaderSkinStyleManager();
        if (mSkinStyleManager != null) {
            mSkinStyleManager.applyToActivity(this);
        }
    }

    /**
     * Receives reader-operation events on the main thread. For operation types 7 and 14 the string
     * parameter is a font file path, which is parsed and appended to mList before the rows are
     * rebuilt. Paths that do not exist, or that parseFontFile returns null for, are ignored.
     */
    class OperateReaderEventSubscriber implements EventSubscriber {

        private OperateReaderEventSubscriber() {
        }

        @Override
        public void onEventMainThread(ReadEvent event) {
            if ("event_type_operate_reader".equals(event.getEventType())) {
                int type = event.getInt("param_operate_reader", 0);
                switch (type) {
                    case 7: {
                        String stringval = event.getString("param_string");
                        if (FileUtils3.fileExists(stringval) && mFontDownloadManager != null) {
                            FontInfo fontDO = mFontDownloadManager.parseFontFile(new File(stringval));
                            if (fontDO != null && mList != null) {
                                mList.add(fontDO);
                                onFontListGotted(mList);
                            }
                        }
                        break;
                    }
                    // 无线传输
                    case 14: {
                        String stringval = event.getString("param_string");
                        if (FileUtils3.fileExists(stringval) && mFontDownloadManager != null) {
                            FontInfo fontDO = mFontDownloadManager.parseFontFile(new File(stringval));
                            if (fontDO != null && mList != null) {
                                mList.add(fontDO);
                                onFontListGotted(mList);
                            }
                        }
                        break;
                    }
                }
            }
        }

    }

    /**
     * If a different list is passed, it becomes mList and any font from the old list that it lacks
     * (by equals) is appended. Callers in this class assign mList before calling, so for them this
     * merge is skipped. The list is then sorted by FontInfo's natural order, and each row gets its
     * name, a preview typeface, a selection marker and status text.
     */
    public void onFontListGotted(List<FontInfo> data) {
        if (data != null && data != mList) {
            // 数据发生变化了
            List<FontInfo> localList = mList;
            mList = data;

            if (localList != null) {
                // 遍历
                for (FontInfo font : localList) {
                    if (!mList.contains(font)) {
                        // 需要合并
                        mList.add(font);
                    }
                }
            }
        }
        if (mList != null) {
            Collections.sort(mList);
            LinearLayout linearLayout = (LinearLayout) findViewById(R.id.linearlayout_font);
            linearLayout.removeAllViews();

            for (FontInfo fontDO : mList) {
                // 填充进去
                View view = LayoutInflater.from(this).inflate(R.layout.reader_activity_font_item, null);
                view.setOnClickListener(mOnClickListener);
                view.setOnLongClickListener(mOnLongClickListener);
                view.setTag(fontDO);

                String fontName = fontDO.getChinaName();
                // Falls back to the file name when no display name is set.
                if (TextUtils.isEmpty(fontName)) {
                    fontName = fontDO.getFileName();
                }
                ((TextView) view.findViewById(R.id.textview_font_name)).setText(fontName);

                TextView fontStatus = ((TextView) view.findViewById(R.id.textview_font_status));

                String fontFile;
                if (mDefaultSysFontFile.equals(fontDO.getFileName())) {
                    // 默认系统字体
                    mDefaultFontView = view;
                    fontFile = "/system/fonts/" + fontDO.getFileName();
                } else {
                    fontFile = StoragePaths.getInstance().getFontDir() + fontDO.getFileName();
                }

                // A missing or unreadable font file leaves the default typeface. The exception is
                // only printed, so one bad file does not stop the rest of the list.
                try {
                    Typeface typeFace = Typeface.createFromFile(fontFile);
                    if (typeFace != null) {
                        ((TextView) view.findViewById(R.id.textview_font_name)).setTypeface(typeFace);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                view.findViewById(R.id.textview_font_name).setVisibility(View.VISIBLE);
                // 当前使用的字体,如果在下载的过程中，现实正在下载的状态
                if (mFontDownloadManager != null && mFontDownloadManager.isCurrentFont(fontDO.getFileName())) {
                    if ("0".equals(fontDO.getStatus())) {
                        // 如果当前的字体文件不存在,需要刷新一直使用字体的问题
                        FontInfo defaultFont = mFontDownloadManager.createDefaultFont();
                        if (defaultFont != null) {
                            // 默认灰色字体,跟默认的一样
                            PreferenceUtils.saveFontSetting(this, mUserId, defaultFont.getFileName(),
                                    defaultFont.getChinaName());
                        }

                        fontStatus.setText(R.string.uc_font_status_download);

                        View currentSelectedFontView = mDefaultFontView
                                .findViewById(R.id.imageview_font_selected);
                        currentSelectedFontView.setVisibility(View.VISIBLE);

                        mLastUseSelectView = currentSelectedFontView;
                        mCurrentUseFontTextView = fontStatus;
                        mDefaultFontView = null;
                    } else {
                        // 需要将文字的正在下载隐藏掉
                        fontStatus.setVisibility(View.INVISIBLE);

                        View currentSelectedFontView = view.findViewById(R.id.imageview_font_selected);
                        currentSelectedFontView.setVisibility(View.VISIBLE);

                        mLastUseSelectView = currentSelectedFontView;
                        mCurrentUseFontTextView = fontStatus;
                    }
                }

                // Runs after the current-font handling and overwrites its status text. Free fonts
                // (flag "0") and downloaded ones show nothing, not-downloaded ones show the
                // download label, and paused ones (status "3") show the resume label with a
                // progress bar.
                if ("0".equals(fontDO.getFlag())) {
                    // 免费字体，不显示任何内容
                    fontStatus.setText("");
                } else if ("0".equals(fontDO.getStatus())) {
                    // 没有下载
                    fontStatus.setText(R.string.uc_font_status_download);
                } else if ("3".equals(fontDO.getStatus())) {
                    // 暂停
                    fontStatus.setText(R.string.uc_font_status_download_go);
                    ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.progressBar_font_download);
                    progressBar.setVisibility(View.VISIBLE);
                    // Progress of a paused download comes from the size of the partial file, which
                    // is the font name with "_TMP" appended.
                    long downloadedSize = FileUtils3
                            .getSizeOfPath(StoragePaths.getInstance().getFontDir() + fontDO.getFileName() + "_TMP");
                    if (downloadedSize != 0) {
                        // File size counts thousands of bytes. For example, with file size "2000"
                        // and 500000 bytes on disk, 500000 / 2000000 * 100 gives 25. The float
                        // division keeps the fraction until the cast.
                        int progress = (int) (downloadedSize / (Float.valueOf(fontDO.getFileSize()) * 1000) * 100);
                        progressBar.setProgress(progress);
                    } else {
                        // An empty or missing temp file shows progress 1 rather than 0.
                        progressBar.setProgress(1);
                    }
                } else {
                    // 已经下载
                    fontStatus.setText("");
                }

                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                params.setMargins(0, 0, 0, 0);
                linearLayout.addView(view, params);
            }
            // Reapplies the skin so the newly inflated rows pick up the current style.
            initSkinStyle();
        }
    }

    /**
     * Handles the WiFi add-font button and taps on font rows. A row tap branches on status: "0" or
     * "3" starts or resumes a download, "1" applies the font, and "2" pauses it.
     */
    private final View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.textview_wifi_add_font) {
                TBS.Adv.trackControl(CT.Button, "wifiaddfont");
                // WiFi transfer needs both external storage and an enabled WiFi radio. If either
                // is missing, a toast is shown and nothing else happens.
                if (!AndroidUtil.isExternalStorageAvailable()) {
                    // 检测SD卡
                    AndroidUtil.showToast(getApplicationContext(), R.string.uc_fu_nosdcard_toast, Toast.LENGTH_SHORT);
                    return;
                }
                if (AndroidUtil.getWifiState(getApplicationContext()) != WifiManager.WIFI_STATE_ENABLED) {
                    // 检测wifi链接
                    AndroidUtil.showToast(getApplicationContext(), R.string.uc_fu_wifi_status_disabled_tost,
                            Toast.LENGTH_SHORT);
                    return;
                }

                // 无线传输
                String title = getApplicationContext().getResources().getString(
                        R.string.common_activity_title_filetrans);
                Intent intent = new Intent(getApplicationContext(), WifiExplorerActivity.class);
                // The transfer screen opens in the font directory, the same place this list reads
                // fonts from.
                intent.putExtra("param_init_dir", StoragePaths.getInstance().getFontDir());
                intent.putExtra("param_title", title);
                AndroidUtil.startActivity(getApplicationContext(), intent, false);
            } else {
                final FontInfo fontDO = (FontInfo) v.getTag();
                if ("0".equals(fontDO.getStatus()) || "3".equals(fontDO.getStatus())) {
                    // 点击下载按钮(没有下载或暂停).只有免费的和已下完的才可以使用,如果没下完，需要进度条操作.
                    ProgressBar progressBar = (ProgressBar) v.findViewById(R.id.progressBar_font_download);
                    TextView textView = (TextView) v.findViewById(R.id.textview_font_status);
                    if ("0".equals(fontDO.getStatus())) {
                        // 第一次设置开始画圈初始设置
                        progressBar.setVisibility(View.VISIBLE);
                        textView.setText("0%");
                    }
                    progressBar.setVisibility(View.VISIBLE);
                    // Status becomes "2" before the hand-off, so a second tap on the same row goes
                    // to the pause branch.
                    fontDO.setStatus("2");
                    // The downloader receives this row's progress bar and status text to update.
                    mFontDownloadManager.addDownload(fontDO, progressBar, textView);
                } else if ("1".equals(fontDO.getStatus())) {
                    // 表示下载成功,或是免费的，可以使用
                    Athena athena = ReaderPlugApplication.getAthena();
                    // The existence check on the font file runs only when the Athena instance is
                    // available; without it the font is applied unchecked.
                    if (athena != null) {
                        String fontPath;
                        if (fontDO.getFileName().equals(getString(Counter.value))) {
                            fontPath = "/system/fonts/" + fontDO.getFileName();
                        } else {
                            fontPath = StoragePaths.getInstance().getFontDir() + fontDO.getFileName();
                        }
                        File fontFile = new File(fontPath);
                        if (!fontFile.exists()) {
                            // 字体文件不存在时提示
                            AndroidUtil.showToast(getBaseContext(), R.string.reader_font_invalid, 0);
                            return;
                        }
                    }
                    // 清除以前的选中状态
                    if (mLastUseSelectView != null) {
                        mLastUseSelectView.setVisibility(View.INVISIBLE);
                    }

                    // 显示之前字体的状态文字
                    if (mCurrentUseFontTextView != null) {
                        mCurrentUseFontTextView.setVisibility(View.VISIBLE);
                        mCurrentUseFontTextView.setText("");
                    }

                    View currentSelectedFontView = v.findViewById(R.id.imageview_font_selected);
                    currentSelectedFontView.setVisibility(View.VISIBLE);

                    mLastUseSelectView = currentSelectedFontView;
                    // 隐藏进度条
                    ProgressBar progressBar = (ProgressBar) v.findViewById(R.id.progressBar_font_download);
                    progressBar.setVisibility(View.INVISIBLE);
                    // 隐藏当前使用字体的状态文字
                    mCurrentUseFontTextView = (TextView) v.findViewById(R.id.textview_font_status);
                    mCurrentUseFontTextView.setVisibility(View.INVISIBLE);

                    // 保存当前设置,菜单中让其数据一致
                    PreferenceUtils.saveFontSetting(FontDownloadActivity.this, mUserId,
                            fontDO.getFileName(), fontDO.getChinaName());

                    // 通知阅读页切换字体
                    String fontFile;
                    if (mDefaultSysFontFile.equals(fontDO.getFileName())) {
                        // 默认系统字体
                        fontFile = "/system/fonts/" + fontDO.getFileName();
                        // Operation 8 carries the full font path to the reading page. Default and
                        // downloaded fonts differ only in their directory.
                        ReaderHelper.sendOperateStringEvent(getApplicationContext(), 8, fontFile);
                    } else {
                        // 设置当前字体
                        fontFile = StoragePaths.getInstance().getFontDir() + fontDO.getFileName();
                        ReaderHelper.sendOperateStringEvent(getApplicationContext(), 8, fontFile);
                    }
                    AssignmentManager mgr = AssignmentManager.getInstance(FontDownloadActivity.this);
                    mgr.grantActions(8L);
                } else if ("2".equals(fontDO.getStatus())) {
                    // 下载中
                    ReaderUtils.cancelDownload(fontDO.getFileName());
                    fontDO.setStatus("3");
                    mFontDownloadManager.saveFont(fontDO);
                }
            }
        }
    };

    private final View.OnLongClickListener mOnLongClickListener = new View.OnLongClickListener() {

        @Override
        public boolean onLongClick(View v) {

            // The system default font and fonts still downloading are skipped, but the long press
            // is still consumed by returning true. Any other row gets a one-item delete dialog.
            final FontInfo fontDO = (FontInfo) v.getTag();
            if (fontDO != null) {
                // 系统自带字体以及有下载进度的字体,不能删除
                if (mDefaultSysFontFile.equals(fontDO.getFileName()) || "2".equals(fontDO.getStatus())) {
                    return true;
                }
            }

            String[] items = new String[1];
            items[0] = getResources().getString(R.string.reader_delete);
            final SingleChoiceDialog dialog = new SingleChoiceDialog(FontDownloadActivity.this, items);
            dialog.setItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    switch (position) {
                        // 删除字体
                        case 0:
                            deleteFont(fontDO);
                            break;

                        default:
                            break;
                    }
                    dialog.dismiss();
                }
            });
            dialog.show();
            return true;
        }
    };

    /**
     * Removes both the finished file and its "_TMP" partial file. The non-short-circuit & makes
     * both deletions run, so the failure toast appears only when neither deletion succeeds. If
     * neither file exists, a not-found toast appears instead, and a null font does nothing.
     */
    private void deleteFont(FontInfo fontDO) {
        if (fontDO != null) {
            String fontPath = StoragePaths.getInstance().getFontDir() + fontDO.getFileName();
            String fontTempPath = fontPath + "_TMP";

            if (!FileUtils3.fileExists(fontPath)
                    && !FileUtils3.fileExists(fontTempPath)) {
                // 文件不存在要先进行提示
                AndroidUtil.showToast(getApplicationContext(), R.string.reader_font_delete_not_found,
                        Toast.LENGTH_SHORT);
            } else if (!FileUtils3.deleteFile(fontPath)
                    & !FileUtils3.deleteFile(fontTempPath)) {
                // 删除失败提示
                AndroidUtil.showToast(getApplicationContext(), R.string.reader_font_delete_fail, Toast.LENGTH_SHORT);
            } else {
                if (mFontDownloadManager == null) {
                    mFontDownloadManager = new FontDownloader(this);
                }

                // 修改状态为未下载
                if ("1".equals(fontDO.getFlag())) {
                    fontDO.setStatus("0");
                    mFontDownloadManager.saveFont(fontDO);
                }

                // 动态更新字体列表
                mList = mFontDownloadManager.loadFontList();
                onFontListGotted(mList);
            }
        }
    }
}
