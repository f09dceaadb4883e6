/*
 * Wraps a platform Dialog as a DialogInterface whose content view a subclass supplies, shown at
 * the bottom of the screen at the owner activity's window width. The constructor builds the
 * dialog, asks the subclass for its view, then sets window gravity, width and animation. Every
 * public call forwards to the one inner dialog. Dismissal always passes through DialogImpl, which
 * hides the soft keyboard first.
 */
package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import com.taobao.reader.R;

public abstract class BottomDialog implements DialogInterface {

	/**
	 * Created once in the constructor and never replaced, so every forwarding method acts on the
	 * same dialog.
	 */
	private DialogImpl mDialog;

	public BottomDialog(Activity activity) {
		this(activity, R.style.Dialog_BottomPop);
	}

	protected BottomDialog(Activity activity, int themeResId) {
		this.mDialog = new DialogImpl(activity, themeResId);
		// Runs inside the superclass constructor, before any subclass field initializer or
		// constructor body. For example, HideRecentDialog's itemId is still null while its getView
		// runs.
		this.mDialog.setContentView(getView(mDialog));
		this.mDialog.setCanceledOnTouchOutside(true);
		
		WindowManager.LayoutParams params = this.mDialog.getWindow().getAttributes();
		// Copies the width attribute from the owner activity's window, so the dialog uses the same
		// width setting.
		params.width =  activity.getWindow().getAttributes().width;
		params.gravity = Gravity.BOTTOM;
		this.mDialog.getWindow().setWindowAnimations(R.style.Animation_BottomDialog);
		// The edited gravity and width take effect only once the params are passed back here.
		this.mDialog.getWindow().setAttributes(params);
		// show() reads this owner back and refuses to show without it.
		this.mDialog.setOwnerActivity(activity);

	}

	public void setCanceledOnTouchOutside(boolean cancel) {
		if (this.mDialog != null)
			this.mDialog.setCanceledOnTouchOutside(cancel);
	}

	public Context getContext() {
		return this.mDialog.getContext();
	}

	public View findViewById(int id) {
		return this.mDialog.findViewById(id);
	}

	public void show() {
		// Showing is skipped when the owner is null or finishing, or when the dialog is already
		// visible, so repeated calls do not stack.
		Activity locationActivity = this.mDialog.getOwnerActivity();
		if ((locationActivity != null) && (!locationActivity.isFinishing())
				&& (this.mDialog != null) && !this.mDialog.isShowing())
			this.mDialog.show();
	}

	public void hide() {
		if (this.mDialog != null)
			this.mDialog.hide();
	}

	@Override
	public void cancel() {
		if (this.mDialog != null)
			this.mDialog.cancel();
	}

	@Override
	public void dismiss() {
		if (this.mDialog != null)
			this.mDialog.dismiss();
	}

	public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
		if ((listener != null) && (this.mDialog != null))
			this.mDialog.setOnDismissListener(listener);
	}

	protected View inflateView(int viewId) {
		return LayoutInflater.from(this.mDialog.getContext()).inflate(viewId,
				null);

	}

	/**
	 * DialogImpl.dismiss passes this value to the keyboard-hiding call. Here it is null unless a
	 * subclass overrides it.
	 */
	public View getView() {
		return null;
	}

	/**
	 * Called exactly once, from the constructor; the returned view becomes the dialog's content.
	 */
	protected abstract View getView(Dialog dialog);

	/**
	 * A non-static inner class, so dismiss can reach the enclosing BottomDialog's getView().
	 */
	class DialogImpl extends Dialog {

		public DialogImpl(Context context, int themeId) {
			super(context, themeId);
		}

		/**
		 * 在dismiss前强制隐藏软键盘
		 */
		@Override
		public void dismiss() {
			AndroidUtil.hideSoftKeyboard(BottomDialog.this.getView());
			super.dismiss();
		}
	}

}
