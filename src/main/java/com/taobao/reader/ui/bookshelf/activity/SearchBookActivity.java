/*
 * Bookshelf search screen: sets up a results list with a footer button for searching online, a
 * back button and a search box, and drives a SearchBookAdapter that loads data on each resume
 * while online and is released on destroy. The footer button reads the typed text and, outside the
 * RELEASE server environment, opens text starting with http in CommonWebActivity and runs text
 * starting with #cmd: as a command. Any other text opens the mall SearchActivity with the text as
 * keyword.
 */
package com.taobao.reader.ui.bookshelf.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.taobao.reader.R;
import com.taobao.reader.ui.BaseActivity;
import com.taobao.reader.ui.mall.activity.SearchActivity;
import com.taobao.reader.web.CommonWebActivity;
import com.taobao.statistic.CT;
import com.taobao.statistic.TBS;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;

import unnamed.AndroidUtil;
import unnamed.AppFlags;
import unnamed.SearchBookAdapter;
import unnamed.StringUtils2;

/**
 * 书架搜索
 * 
 */
public class SearchBookActivity extends BaseActivity {
    private EditText mEditTextSearch;

    private SearchBookAdapter mSearchBookManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.bookshelf_search_activity);

        ListView listView = (ListView) findViewById(R.id.tbgridview_books);

        // The footer's online search button and the back button share one click listener, told
        // apart by view id.
        View footerView = LayoutInflater.from(this).inflate(R.layout.bookshelf_search_list_footer,
                null);
        View view = footerView.findViewById(R.id.bookshelf__search_list_footer_view__search_online);
        view.setOnClickListener(mOnClickListener);
        listView.addFooterView(footerView);

        mSearchBookManager = new SearchBookAdapter(this);
        view = findViewById(R.id.bookshelf__search_book_view__back);
        view.setOnClickListener(mOnClickListener);
        mEditTextSearch = (EditText) findViewById(R.id.bookshelf__search_book_view__edit);
    }

    private static final String CMD_COPY_DB = "copydb";

    private final View.OnClickListener mOnClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            int viewId = v.getId();
            if (viewId == R.id.bookshelf__search_book_view__back) {
                TBS.Adv.trackControl(CT.Button, "back");
                SearchBookActivity.this.onBackPressed();
            } else if (viewId == R.id.bookshelf__search_list_footer_view__search_online) {
                // Starts as an empty string so the prefix checks below still work when getText
                // returns null.
                String key = "";
                Editable text = mEditTextSearch.getText();
                if (text != null) {
                    key = text.toString();
                }
                
                // The url and command shortcuts exist only outside the RELEASE environment; in
                // release such text goes to the ordinary mall search.
                if(AppFlags.environment != AppFlags.ServerEnvironment.RELEASE && key.startsWith("http")){
                    Intent i = new Intent(SearchBookActivity.this, CommonWebActivity.class);
                    i.putExtra("url", mEditTextSearch.getText().toString()); 
                    i.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                    AndroidUtil.startActivityKeepFlags(SearchBookActivity.this, i, false);
                }else if (AppFlags.environment != AppFlags.ServerEnvironment.RELEASE && key.startsWith("#cmd:")) {
                    // replace removes every #cmd: occurrence, so #cmd:copydb becomes copydb, the
                    // only command acted on; any other command does nothing.
                    String command = key.replace("#cmd:", "");
                    if (command.equals(CMD_COPY_DB)) {
                        copyDbToSDCard();
                    }
                } else {
                    // 商城
                    TBS.Adv.trackControl(CT.Button, "searchgotocitysearch");
                    // The mall search opens only for text that StringUtils2.isValidSearchText
                    // accepts; otherwise the click has no effect beyond the tracking call.
                    if (mEditTextSearch != null
                            && StringUtils2.isValidSearchText(mEditTextSearch.getText().toString())) {
                        Intent intent = new Intent(SearchBookActivity.this, SearchActivity.class);
                        intent.putExtra("extra-key-word", key);
                        AndroidUtil.startActivityKeepFlags(SearchBookActivity.this, intent, false);
                    }
                }

            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();

        if (mSearchBookManager != null) {
            // Reloads on every resume, and only while the network is available.
            if (AndroidUtil.isNetworkAvailable(getApplicationContext())) {
                mSearchBookManager.loadData();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Releases the adapter and drops the reference so the null check in onResume skips it
        // afterwards.
        if (mSearchBookManager != null) {
            mSearchBookManager.release();
            mSearchBookManager = null;
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        TBS.Page.goBack();
        // Hides the keyboard through both the edit field and the activity before the normal back
        // handling.
        AndroidUtil.hideSoftKeyboard(mEditTextSearch);
        AndroidUtil.hideSoftKeyboard(SearchBookActivity.this);
        super.onBackPressed();
    }

    @Override
    protected int regesterBroadcast() {
        return 20;
    }

    /**
     * Broadcasts are received but ignored, and the base handler is not called.
     */
    @Override
    protected void onReceiveBroadcast(int broadCastId, Intent data) {
    }
    
    /**
     * copy database to sdcard
     */
    private void copyDbToSDCard(){
        try {
            FileUtils.copyFile(new File("/data/data/com.taobao.reader/databases/tbreader.db"),
                    new File(Environment.getExternalStorageDirectory() + "/tbreader/tbReader.db"));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
