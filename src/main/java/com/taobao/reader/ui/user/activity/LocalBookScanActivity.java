/*
 * Lets the user pick local book files, either by ticking them in a folder browser or by scanning
 * from the path shown in the path bar, and then imports the picked files. A three-value mode field
 * (folder, scanning, scan done) decides which panels are visible and what the bottom button and
 * the back key do. changeWorkModel is the only method that changes that field. Every click goes
 * through one shared listener keyed on view id. LocalBookScanner reports progress and completion
 * through a listener that updates the counts and ends the scan. Import runs BookFileImporter on
 * each selected file that still exists and then closes the activity.
 */
package com.taobao.reader.ui.user.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.Menu;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.taobao.reader.R;
import com.taobao.reader.ui.BaseActivity;
import com.taobao.statistic.CT;
import com.taobao.statistic.TBS;

import java.io.File;
import java.util.Map;

import unnamed.AndroidUtil;
import unnamed.BookFileImporter;
import unnamed.LocalBookScanner;

/**
 * 本地书籍列表
 */

public class LocalBookScanActivity extends BaseActivity {

    /**
     * Values for mCurrentWorkModel; the activity starts in folder mode.
     */
    private static final int WORK_MODEL_DIR = 0;
    private static final int WORK_MODEL_SCANNING = 1;
    private static final int WORK_MODEL_SCAN_DONE = 2;
    private int mCurrentWorkModel = WORK_MODEL_DIR;
    /**
     * Set only by changeBottomButton. It is true when the folder adapter has at least one selected
     * file, and it switches the bottom bar between importing and starting a scan.
     */
    private boolean mIsUpload = false;

    private LocalBookScanner mLocalBookScanManager;
    private TextView mTextViewScan;
    private TextView mTextViewScanResult;
    private TextView mTextViewTitle;

    /**
     * Built the first time showScanDialog runs and reused after that; onDestroy dismisses it.
     */
    private AlertDialog mAlertDialogScan;

    private RelativeLayout mRelativeLayoutSelectFolder;
    private RelativeLayout mRelativeLayoutSelectFile;
    private RelativeLayout mRelativeLayoutScaning;

    private RelativeLayout mRelativeLayoutPathBack;
    private TextView mTextViewFileUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_activity_localbook_scan);

        mTextViewScan = (TextView) findViewById(R.id.textview_uc_fu_bottom_button_scan);
        mTextViewTitle = (TextView) findViewById(R.id.textview_titlebar_title);
        mTextViewScanResult = (TextView) findViewById(R.id.textview_uc_fu_scaning_result);

        View mButtonConfirm = findViewById(R.id.linearlayout_uc_fu_bottom_bar);
        mButtonConfirm.setOnClickListener(mOnClickListener);
        View mButtonScanCancel = findViewById(R.id.textview_uc_fu_scaning_cansel);
        mButtonScanCancel.setOnClickListener(mOnClickListener);
        View relativeLayoutFileModel = findViewById(R.id.linearlayout_uc_fu_file_model_bottom_bar);
        relativeLayoutFileModel.setOnClickListener(mOnClickListener);

        mRelativeLayoutPathBack = (RelativeLayout) findViewById(R.id.relativelayout_path_bar);
        mRelativeLayoutPathBack.setOnClickListener(mOnClickListener);
        // The path bar is enabled only below API level 8 (Froyo); on later versions a tap never
        // reaches navigateUp.
        mRelativeLayoutPathBack.setEnabled(Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO);
        mTextViewFileUrl = (TextView) findViewById(R.id.textview_path_url);
        // startScan reads this text back as the scan root, so a scan with no other path set starts
        // from "/mnt".
        mTextViewFileUrl.setText("/mnt");

        mRelativeLayoutSelectFolder = (RelativeLayout) findViewById(R.id.relativelayout_select_dir);
        mRelativeLayoutSelectFile = (RelativeLayout) findViewById(R.id.relativelayout_select_file);
        mRelativeLayoutScaning = (RelativeLayout) findViewById(R.id.relativelayout_uc_fu_scaning_root);

        mLocalBookScanManager = new LocalBookScanner(this);
        mLocalBookScanManager.setScanListener(mOnBookScanListener);
    }

    @Override
    public void onBackPressed() {
        // The page-back event is tracked on every back press, even when the press only changes
        // mode.
        TBS.Page.goBack();
        // Back steps down one level: scan done goes to folder mode, scanning stops the scan and
        // moves to scan done, and folder mode finishes the activity.
        if (mCurrentWorkModel == WORK_MODEL_SCAN_DONE) {
            changeWorkModel(WORK_MODEL_DIR);
        } else if (mCurrentWorkModel == WORK_MODEL_SCANNING) {
            stopScan();
        } else
            super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        AndroidUtil.dismissDialog(mAlertDialogScan);
        mAlertDialogScan = null;
        if (mLocalBookScanManager != null) {
            mLocalBookScanManager.release();
            mLocalBookScanManager = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        return true;
    }

    private void changeWorkModel(int model) {
        // This guard makes repeated calls harmless: if the cancel button and onScanFinished both
        // call stopScan, the switch to scan done happens only once.
        if (mCurrentWorkModel == model) {
            return;
        }

        // After onDestroy has released the scanner, the mode stays as it is.
        if (mLocalBookScanManager == null) {
            return;
        }
        switch (model) {
            case WORK_MODEL_DIR:
                // Each case assigns the mode itself, so an unknown value leaves the current mode
                // unchanged.
                mCurrentWorkModel = model;
                mTextViewTitle.setText(R.string.uc_fu_title);
                mTextViewScan.setText(getText(R.string.uc_fu_fe_scan_text));
                mRelativeLayoutSelectFolder.setVisibility(View.VISIBLE);
                mRelativeLayoutSelectFile.setVisibility(View.GONE);
                mRelativeLayoutScaning.setVisibility(View.GONE);
                // show folders
                LocalBookScanner.FolderListAdapter folderListAdapter = mLocalBookScanManager
                        .getFolderAdapter();
                if (folderListAdapter != null) {
                    // Redraws the folder list, which was hidden while the scan panels were
                    // showing.
                    folderListAdapter.notifyDataSetChanged();
                }
                break;
            case WORK_MODEL_SCANNING:
                mCurrentWorkModel = model;
                // Resets the title count to 0 for the new scan.
                mTextViewTitle.setText(getString(R.string.uc_fu_scan_title, 0));
                mTextViewScan.setText(getText(R.string.uc_fu_fe_dir_text));
                mRelativeLayoutSelectFolder.setVisibility(View.GONE);
                mRelativeLayoutSelectFile.setVisibility(View.VISIBLE);
                mRelativeLayoutScaning.setVisibility(View.VISIBLE);
                break;
            // Scan-done mode keeps the title that the last setSearchedCount wrote.
            case WORK_MODEL_SCAN_DONE:
                mCurrentWorkModel = model;
                mTextViewScan.setText(getText(R.string.uc_fu_fe_dir_text));
                mRelativeLayoutSelectFolder.setVisibility(View.GONE);
                mRelativeLayoutSelectFile.setVisibility(View.VISIBLE);
                mRelativeLayoutScaning.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    private void startScan() {
        // Clears the earlier selection, zeroes the counts, and then points the file adapter at the
        // path-bar text as the scan root. The click handler switches to scanning before it calls
        // this method, so setSearchedCount sees scanning mode and also zeroes the result line.
        if (mLocalBookScanManager != null
                && mLocalBookScanManager.getFileAdapter() != null) {
            // File Explorer Model
            LocalBookScanner.FileListAdapter filesListAdapter = mLocalBookScanManager
                    .getFileAdapter();
            filesListAdapter.clearSelection();

            setSearchedCount(0, 0, 0);
            filesListAdapter.navigateTo(new File(mTextViewFileUrl.getText()
                    .toString()));
        }
    }

    private void stopScan() {
        // File Explorer Model
        if (mLocalBookScanManager != null
                && mLocalBookScanManager.getFileAdapter() != null) {
            LocalBookScanner.FileListAdapter filesListAdapter = mLocalBookScanManager
                    .getFileAdapter();
            // Sorts the files found so far, then moves to scan done; this happens whether the scan
            // finished or was cancelled.
            filesListAdapter.sortFiles();
        }
        changeWorkModel(WORK_MODEL_SCAN_DONE);
    }

    private void showScanDialog() {
        if (mAlertDialogScan == null) {
            mAlertDialogScan = new AlertDialog.Builder(this)
                    .setMessage(
                            getString(R.string.uc_fu_fe_scan_dialog_text,
                                    0))
                    .setNegativeButton(R.string.uc_fu_fe_scan_stop_text,// 停止扫描
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    stopScan();
                                }
                            }).create();

            // Cancelling the dialog with the back key or a tap outside it stops the scan in the
            // same way as the stop button.
            mAlertDialogScan
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {

                        @Override
                        public void onCancel(DialogInterface dialog) {
                            stopScan();
                        }
                    });
        }
        mAlertDialogScan.show();
    }

    private void setSearchedCount(int totalCount, int epubCount, int txtCount) {
        // The title count is updated in every mode, but the per-type breakdown below is updated
        // only while scanning.
        if (mTextViewTitle != null) {
            mTextViewTitle.setText(getString(R.string.uc_fu_scan_title, totalCount));
        }
        // 仅仅扫描过程中才显示
        if (mCurrentWorkModel == WORK_MODEL_SCANNING && mTextViewScanResult != null) {
            // Files that are neither epub nor txt; for example, totals of 10, 3 and 4 give 3.
            final int othercount = totalCount - epubCount - txtCount;
            String result = String.format(
                    getString(R.string.uc_fu_scaning_result), epubCount,
                    txtCount, othercount);
            // The formatted text is parsed as HTML, so markup in the string resource is shown as
            // styling.
            mTextViewScanResult.setText(Html.fromHtml(result));
        }
    }


    private void uploadFiles(Map<String, File> mUploadList) {

        // With a null or empty selection the method only shows a toast, and the activity stays
        // open.
        if (mUploadList != null && mUploadList.size() > 0) {
            for (String key : mUploadList.keySet()) {
                File file = mUploadList.get(key);
                // Skips entries whose file no longer exists on disk.
                if (file != null && file.exists()) {
                    BookFileImporter.importBookFile(this, file, false);
                }
            }
            AndroidUtil.showToast(this, R.string.uc_fu_upload_done,
                    Toast.LENGTH_SHORT);
            // After the loop, the done toast appears and the activity closes, however many files
            // were imported.
            finish();
        } else {
            AndroidUtil.showToast(this, R.string.uc_fu_upload_tost,
                    Toast.LENGTH_SHORT);
        }
    }


    private final LocalBookScanner.ScanListener mOnBookScanListener = new LocalBookScanner.ScanListener() {

        @Override
        public void onScanProgress(int totalCount, int epubCount, int txtCount) {
            setSearchedCount(totalCount, epubCount, txtCount);
        }

        @Override
        public void onScanFinished(int totalCount, int epubCount, int txtCount) {
            // The final counts are written while the mode is still scanning, so the result line
            // shows the totals before stopScan hides the scanning panel.
            setSearchedCount(totalCount, epubCount, txtCount);
            stopScan();
        }
    };

    private final View.OnClickListener mOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            int id = v.getId();
            // The path bar moves the folder browser up one directory.
            if (id == R.id.relativelayout_path_bar) {

                TBS.Adv.trackControl(CT.Button, "goparentpath");
                LocalBookScanner.FolderListAdapter folderListAdapter = mLocalBookScanManager
                        .getFolderAdapter();
                if (folderListAdapter != null) {
                    folderListAdapter.navigateUp();
                }

            } else if (id == R.id.linearlayout_uc_fu_bottom_bar) {

                // The bottom bar imports the folder selection when changeBottomButton has found
                // selected files; otherwise it starts a scan.
                if (mIsUpload) {
                    //目录模式下的上传按钮
                    TBS.Adv.trackControl(CT.Button, "dirmodelupload");
                    if (mLocalBookScanManager != null && mLocalBookScanManager.getFolderAdapter() != null && mLocalBookScanManager.getFolderAdapter().getSelectedFiles() != null) {
                        uploadFiles(mLocalBookScanManager.getFolderAdapter().getSelectedFiles());
                    }
                } else {
                    TBS.Adv.trackControl(CT.Button, "scan");
                    // The mode must switch before startScan so its count reset also clears the
                    // result line.
                    changeWorkModel(WORK_MODEL_SCANNING);
                    startScan();
                }

            } else if (id == R.id.textview_uc_fu_scaning_cansel) {
                TBS.Adv.trackControl(CT.Button, "stopscan");
                // Stopping from this button follows the same path as the back key during a scan.
                stopScan();
            } else if (id == R.id.linearlayout_uc_fu_file_model_bottom_bar) {
                //扫描结果上传
                TBS.Adv.trackControl(CT.Button, "scanresultupload");
                // Imports what was selected in the scan results, which is separate from the
                // folder-mode selection.
                if (mLocalBookScanManager != null && mLocalBookScanManager.getFileAdapter() != null) {
                    uploadFiles(mLocalBookScanManager.getFileAdapter().getSelectedFiles());
                }
            }
        }
    };

    public void changeBottomButton() {
        // True only when the scanner, its folder adapter and a non-empty selection all exist; any
        // null in that chain leaves the button on scan.
        mIsUpload = mLocalBookScanManager != null
                && mLocalBookScanManager.getFolderAdapter() != null
                && mLocalBookScanManager.getFolderAdapter()
                .getSelectedFiles() != null
                && mLocalBookScanManager.getFolderAdapter().getSelectedFiles()
                .size() > 0;
        if (mIsUpload) {
            mTextViewScan.setText(getText(R.string.uc_fu_import));
        } else {
            mTextViewScan.setText(getText(R.string.uc_fu_fe_scan_text));
        }
    }

}
