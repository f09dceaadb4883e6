/*
 * Wires share dialogs to their senders and content. createPanel and createPanelWithListener build
 * a ShareDialog with five senders and attach a ShareProgressHandler as its callback. The share
 * methods then give a ShareDialogListener a SharePreparer for a book, a periodical or a link, and
 * do nothing if the listener or the content is null. ShareProgressHandler shows a waiting dialog
 * only when a share runs past 300 ms, and hides it on every outcome.
 */
package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.taobao.reader.R;
import com.taobao.reader.task.http.response.json.MookManifest;

import unnamed.ShareDialogListener.ShareCallback;

public class ShareLauncher {
	/**
	 * 创建对话框
	 */
	public static ShareDialog createPanel(Activity activity) {
		// WeChatShare appears twice, once with isTimeline false and once with it true, so chat and
		// timeline are separate choices in the panel.
		ShareDialog panel = new ShareDialog(activity, new ShareSender[] {
				new LaiwangShareSender(activity, false),
				new LaiwangShareSender(activity, true),
				new SinaShareTask(activity), new WeChatShare(activity, false),
				new WeChatShare(activity, true) });
		panel.setCallback(new ShareProgressHandler(activity, panel));
		return panel;
	}

	public static ShareDialog createPanelWithListener(Activity activity,
			ShareProgressHandler.ShareCancelListener listener) {
		ShareDialog panel = new ShareDialog(activity, new ShareSender[] {
				new LaiwangShareSender(activity, false),
				new LaiwangShareSender(activity, true),
				new SinaShareTask(activity), new WeChatShare(activity, false),
				new WeChatShare(activity, true) });
		// Same panel as createPanel, except the handler also reports completed shares to the given
		// listener.
		ShareProgressHandler handler = new ShareProgressHandler(activity, panel);
		handler.setCancelListener(listener);
		panel.setCallback(handler);
		return panel;
	}

	/**
	 * 分享书籍
	 */
	public static void shareBook(Activity activity,
			ShareDialogListener shareSender, BookInfo bookDO, String bookContent) {
		if (shareSender == null || bookDO == null) {
			return;
		}
		// Prepares book content from the supplied text, whereas shareBookFromContext uses a
		// BookShareFactory built from only the context and book.
		SharePreparer preparer = new PreparedBookShare(activity, bookDO,
				bookContent);
		shareSender.setPreparer(preparer);
	}

	/**
	 * 分享书籍
	 */
	public static void shareBookFromContext(Context context,
			ShareDialogListener shareSender, BookInfo bookDO) {
		if (shareSender == null || bookDO == null) {
			return;
		}
		SharePreparer preparer = new BookShareFactory(context, bookDO);
		shareSender.setPreparer(preparer);
	}

	/**
	 * 分享期刊
	 */
	public static void shareMook(Context context,
			ShareDialogListener shareSender, MookManifest mook) {
		if (shareSender == null || mook == null) {
			return;
		}
		SharePreparer preparer = new MookShareFactory(context, mook);
		shareSender.setPreparer(preparer);
	}

	/**
	 * 分享链接
	 */
	public static void shareLink(ShareDialogListener shareSender, String title,
			String description, String link, String thumb) {
		if (shareSender == null) {
			return;
		}
		SharePreparer preparer = new LinkShareFactory(title, description, link,
				thumb);
		shareSender.setPreparer(preparer);
	}

	public static class ShareProgressHandler implements ShareCallback {
		private Dialog waitDialog;
		private final Activity activity;
		private final ShareDialogController shareSender;
		private ShareCancelListener listener;

		/**
		 * Private, so handlers are only created by this class's panel factories, which pass the
		 * panel as shareSender.
		 */
		private ShareProgressHandler(Activity activity,
				ShareDialogController shareSender) {
			this.activity = activity;
			this.shareSender = shareSender;
		}

		/**
		 * Message 0, posted by onStart, shows the waiting dialog; the dialog is created on first
		 * use and shown again on later shares. Cancelling the dialog dismisses the share panel.
		 */
		private final Handler handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				if (activity != null) {
					if (waitDialog == null) {
						waitDialog = AndroidUtil.showWaitingDialog(activity,
								null, R.layout.common_dialog_show_waiting,
								R.id.textview_waiting_text, activity
										.getString(R.string.select_share_component_waiting),
								new DialogInterface.OnCancelListener() {

									@Override
									public void onCancel(DialogInterface dialog) {
										if (shareSender != null) {
											shareSender.dismiss();
										}
									}
								});
					} else {
						waitDialog.show();
					}
				}
			}

		};

		public void setCancelListener(ShareCancelListener listener) {
			this.listener = listener;
		}

		public static interface ShareCancelListener {
			void onShareComplete();
		}

		@Override
		public void onStart() {
			// Delays the waiting dialog by 300 ms; every outcome callback removes the pending
			// message, so shares that finish sooner never show it.
			handler.sendEmptyMessageDelayed(0, 300);
		}

		@Override
		public void onComplete() {
			// Only onComplete notifies the cancel listener; onCancelled, onError and onFinish just
			// hide the dialog.
			handler.removeMessages(0);
			if (waitDialog != null)
				AndroidUtil.dismissDialog(waitDialog);
			if (listener != null)
				listener.onShareComplete();
		}

		@Override
		public void onCancelled() {
			handler.removeMessages(0);
			if (waitDialog != null)
				AndroidUtil.dismissDialog(waitDialog);
		}

		@Override
		public void onError(int code, String message) {
			handler.removeMessages(0);
			// A null or empty message shows no toast, but the dialog is still dismissed.
			if (!TextUtils.isEmpty(message)) {
				AndroidUtil.showToast(activity, message, Toast.LENGTH_SHORT);
			}
			if (waitDialog != null)
				AndroidUtil.dismissDialog(waitDialog);
		}

		@Override
		public void onFinish() {
			handler.removeMessages(0);
			if (waitDialog != null)
				AndroidUtil.dismissDialog(waitDialog);
		}

	}
}
