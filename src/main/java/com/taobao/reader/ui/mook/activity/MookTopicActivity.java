/*
 * Opens a single topic page. A static starter puts the topic id, and optionally a title, into the
 * intent. onCreate sets the title and adds a MookTopicFragment for that id into the content
 * container.
 */
package com.taobao.reader.ui.mook.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;

import com.taobao.reader.R;
import com.taobao.reader.ui.mook.fragment.MookTopicFragment;

import unnamed.AndroidUtil;

/**
 * 专题页
 *
 */
public class MookTopicActivity extends BaseMookFragmentActivity {

    private long mTopicId;

    public static final void startTopicActivity(Context ctx, String title,
            long id) {
        // Negative ids start nothing; 0 and above are launched.
        if (id >= 0) {
            Intent intent = new Intent(ctx, MookTopicActivity.class);

            intent.putExtra(EXTRA_ID, id);

            // An empty or null title is left out, so the screen keeps its default title.
            if (!TextUtils.isEmpty(title)) {
                intent.putExtra(EXTRA_TITLE, title);
            }

            AndroidUtil.startActivity(ctx, intent, true);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.mook_topic);

        Intent intent = getIntent();

        if (intent != null) {
            // Defaults to 0 when the extra is missing.
            mTopicId = intent.getLongExtra(EXTRA_ID, 0);

            String titleNameString = intent.getStringExtra(EXTRA_TITLE);
            if (!TextUtils.isEmpty(titleNameString)) {
                setTitle(intent.getStringExtra(EXTRA_TITLE));
            }

            // The fragment is added only on a fresh start; after recreation the fragment manager
            // restores the existing one, and adding it again would stack a second copy.
            if (savedInstanceState == null) {
                FragmentManager fragmentManager = getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager
                        .beginTransaction();
                MookTopicFragment topicFragment = MookTopicFragment
                        .newInstance(mTopicId);
                fragmentTransaction.add(R.id.rl_fragment_layout, topicFragment);
                fragmentTransaction.commit();
            }
        }
    }
}
