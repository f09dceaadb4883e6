/*
 * Hosts a screen whose content is driven by an AssignmentPage built in onCreate. That object's
 * data is reloaded on each resume, its refresher is started on pause and released on destroy. Both
 * back paths, the title bar and the system key, close with the same left-slide transition.
 */
package com.taobao.reader.ui.user.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.taobao.reader.R;
import com.taobao.reader.ui.BaseActivity;

import unnamed.AndroidUtil;
import unnamed.AssignmentPage;

public class UserAssignmentListActivity extends BaseActivity {
	private AssignmentPage mAssignmentMgr;

	/**
	 * Static entry point, so callers need only a Context to open this screen.
	 */
	public static final void startAssignmentActivity(Context ctx) {
		Intent intent = new Intent(ctx, UserAssignmentListActivity.class);
		AndroidUtil.startActivity(ctx, intent, true);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.user_activity_assignmentlist);

		// Built after setContentView, so the layout is in place first; the null checks in later
		// lifecycle methods cover the field never having been assigned.
		mAssignmentMgr = new AssignmentPage(this, null, true);
	}

	@Override
	public void onTitleBarBack(View v) {
		super.onTitleBarBack(v);
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Default back handling finishes the activity; the transition set right after replaces the
		// exit animation, matching onTitleBarBack.
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (mAssignmentMgr != null) {
			// Runs on every resume, including the first one after onCreate.
			mAssignmentMgr.loadData();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (mAssignmentMgr != null) {
			// The refresher started here is released only in onDestroy.
			mAssignmentMgr.startRefresher();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mAssignmentMgr != null) {
			mAssignmentMgr.releaseRefresher();
		}
	}
}
