/*
 * Shows the notes for one book. A NoteSummaryInfo arrives as a Parcelable intent extra and fills a
 * header with cover, name, author, note total and latest note time. The header takes one of three
 * states, deleted, off shelf or available, and only the available state opens the book detail on
 * tap. The list itself comes from createMallMgr, which builds a NoteListPresenter for that book
 * id.
 */
package com.taobao.reader.ui.user.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taobao.reader.R;
import com.taobao.reader.reader.widget.pullrefresh.PullToRefreshListView;
import com.taobao.reader.ui.mall.activity.BaseMallActivity;
import com.taobao.reader.user.dataobject.UserNoteSummaryDO;

import unnamed.BaseMallLoader;
import unnamed.DateFormatter;
import unnamed.NoteListPresenter;
import unnamed.NoteSummaryItemAdapter;

public class UserBookNotesActivity extends BaseMallActivity<UserNoteSummaryDO> {
	/**
	 * Key under which callers put the NoteSummaryInfo Parcelable that init reads back.
	 */
	public static final String EXTRA_SUMMARYINFO = "extra-summaryinfo";
	/**
	 * Stays null until init finds the extra.
	 */
	UserNoteSummaryDO.NoteSummaryInfo mSummaryInfo = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_book_note_activity);
		init();

	}

	/**
	 * mSummaryInfo must be set before this runs, since its fields are read without a null check.
	 */
	public void initHeader(ViewGroup header) {
		final RelativeLayout noteHeader;
		TextView bookName, tmpTextView, author, invalidTag;
		ImageView bookCover;
		bookCover = (ImageView) header.findViewById(R.id.iv_note_bookcover);
		// Cleared before the load so the view holds no earlier bitmap.
		bookCover.setImageBitmap(null);
		BaseMallLoader.loadCoverById(String.valueOf(mSummaryInfo.id),
				mSummaryInfo.picUrl, bookCover);
		bookName = (TextView) header.findViewById(R.id.tv_note_bookname);
		author = (TextView) header.findViewById(R.id.tv_note_author);
		invalidTag = (TextView) header.findViewById(R.id.tv_book_status_invalid_warning);
		noteHeader = (RelativeLayout) header.findViewById(R.id.rl_note_header);
		// Unavailable is checked before blocked: a deleted book gets a placeholder name, a hidden
		// author, a warning and no click action, whatever isBlocked returns.
		if (mSummaryInfo.isUnavailable()){
			bookName.setText(getString(R.string.book_deleted_name));
			bookName.setTextColor(getResources().getColor(R.color.user_note_book_deleted_name));
			author.setVisibility(View.GONE);
			invalidTag.setText(getString(R.string.book_deleted_warning));
			invalidTag.setVisibility(View.VISIBLE);
			// Set to null explicitly so a listener attached by an earlier call does not remain.
			noteHeader.setOnClickListener(null);
		} else {
			bookName.setTextColor(getResources().getColor(R.color.user_note_book_name));
			bookName.setText(Html.fromHtml(mSummaryInfo.name));
			author.setText(Html.fromHtml(mSummaryInfo.author));
			author.setVisibility(View.VISIBLE);
			// An off-shelf book keeps its name and author but shows a warning and cannot be
			// tapped.
			if (mSummaryInfo.isBlocked()) {
				invalidTag.setText(getString(R.string.book_off_shelve_warning));
				invalidTag.setVisibility(View.VISIBLE);
				noteHeader.setOnClickListener(null);
			} else {
				invalidTag.setVisibility(View.GONE);
				noteHeader.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						BaseMallLoader.openBookDetail(
								noteHeader.getContext(),
								590,
								mSummaryInfo.id);
					}
				});
			}
		}

		tmpTextView = (TextView) header.findViewById(R.id.tv_note_total);
		// The total and commit-time views are optional; each is filled only if the header contains
		// it.
		if (tmpTextView != null) {
			tmpTextView.setText(Html.fromHtml(getString(
					R.string.user_notes_total_desp, mSummaryInfo.total)));
		}

		tmpTextView = (TextView) header.findViewById(R.id.tv_note_commit_time);
		if (tmpTextView != null) {
			String dateString = DateFormatter.format(mSummaryInfo.latestNoteDate,
					DateFormatter.dateFormat);
			// When format returns null, the view keeps whatever text it already had.
			if (dateString != null) {
				tmpTextView.setText(getString(R.string.user_note_commit_time,
						dateString));
			}
		}
	}

	private void init() {
		setTitle(getResources().getString(R.string.user_notes_title));
		Intent intent = getIntent();
		// Leaves mSummaryInfo null when there is no intent or no extra under EXTRA_SUMMARYINFO.
		if (intent != null) {
			mSummaryInfo = (UserNoteSummaryDO.NoteSummaryInfo) intent
					.getParcelableExtra(EXTRA_SUMMARYINFO);
			if (mSummaryInfo == null) {
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	public void onDestory() {
		super.onDestroy();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Runs init again, which reads whatever getIntent() returns.
		init();
	}

	@Override
	protected BaseMallLoader<UserNoteSummaryDO> createMallMgr() {
		PullToRefreshListView listView = (PullToRefreshListView) findViewById(R.id.lv_my_notes);
		// Falls back to id 0 when no summary was received, so the presenter is still built.
		long bookId = mSummaryInfo != null ? mSummaryInfo.id : 0;

		return new NoteListPresenter(this, listView,
				new NoteSummaryItemAdapter(this, R.layout.user_note_item),
				bookId);
	}
}
