/*
 * Builds a bottom alert with a title, message, icon, two buttons and optional extra rows,
 * configured through setters that return this so calls can be chained. The base constructor
 * inflates the layout; initViews then looks up the views. Any click runs at most one listener and
 * then dismisses the dialog.
 */
package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taobao.reader.R;

/**
 * 描述：统一alert弹框样式
 *
 */
public class MessageDialog extends BottomDialog implements View.OnClickListener {
	
	protected TextView titleView;
	protected TextView messageView;
	protected ImageView iconView;
	
	protected Button cancelButton;
	protected Button sureButton;
	
	/**
	 * Called with BUTTON_POSITIVE. When null, a click on the sure button falls through to
	 * anyListener.
	 */
	protected DialogInterface.OnClickListener sureListener;
	protected DialogInterface.OnClickListener cancelListener;
	/**
	 * Receives the clicked view's id as its which argument. It handles clicks on extra views and
	 * on any button whose own listener is null.
	 */
	protected DialogInterface.OnClickListener anyListener;

	public MessageDialog(Activity activity) {
		super(activity);
		// Must run after super(), because the views exist only once the base constructor has set
		// the inflated layout as content.
		initViews();
	}

	@Override
	protected View getView(Dialog dialog) {
		return inflateView(R.layout.common_message_dialog);
	}
	
	private void initViews(){
		titleView  = (TextView) findViewById(R.id.message_dialog_title);
		messageView = (TextView) findViewById(R.id.message_dialog_message);
		iconView = (ImageView)findViewById(R.id.message_dialog_message_icon);
		cancelButton = (Button) findViewById(R.id.btnCancel);
		cancelButton.setOnClickListener(this);
		sureButton = (Button) findViewById(R.id.btnSure);
		sureButton.setOnClickListener(this);
	}
	
	/**
	 * Both views go in at index 0: first the divider, then the extra view above it. Existing
	 * children [A] become [extra, divider, A]. Nothing is added if either the extra view or the
	 * container is null.
	 */
	public void addExtraView(View extraView){
		LinearLayout viewExt = (LinearLayout) findViewById(R.id.layout_view_ext);
		if(extraView != null && viewExt != null){
			Context ctx = getContext();
			
			View divider = new ImageView(ctx);
			divider.setBackgroundColor(ctx.getResources().getColor(R.color.G_black_light_7));
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, 1);
			divider.setLayoutParams(params);
			viewExt.addView(divider, 0);
			
			extraView.setOnClickListener(this);
			viewExt.addView(extraView, 0);
		}
	}
	
	public MessageDialog setAnyClickListener(DialogInterface.OnClickListener onClickListener){
		this.anyListener = onClickListener;
		
		return this;
	}
	
	public MessageDialog setTitle(int resId) {
		this.titleView.setVisibility(View.VISIBLE);
		this.titleView.setText(resId);
		
		return this;
	}
	
	public MessageDialog setMessage(int resId) {
		this.messageView.setVisibility(View.VISIBLE);
		this.messageView.setText(resId);
		
		return this;
	}
	
	public MessageDialog setMessageText(String text) {
		this.messageView.setVisibility(View.VISIBLE);
		this.messageView.setText(text);
		
		return this;
	}
	
	public MessageDialog setIcon (int resId) {
		this.iconView.setVisibility(View.VISIBLE);
		this.iconView.setImageResource(resId);
		
		return this;
	}
	
	public MessageDialog setSureButton(int resId, DialogInterface.OnClickListener onClickListener) {
		this.sureButton.setText(resId);
		this.sureListener = onClickListener;
		
		return this;
	}
	
	public MessageDialog setCancelButton(int resId, DialogInterface.OnClickListener onClickListener) {
		this.cancelButton.setText(resId);
		this.cancelListener = onClickListener;
		
		return this;
	}

	@Override
	public void onClick(View v) {
		int vId = v.getId();
		// 取消按钮点击事件回调
		if(vId == R.id.btnCancel && this.cancelListener != null) {
			this.cancelListener.onClick(this, DialogInterface.BUTTON_NEGATIVE);
		
		// 确定按钮点击事件回调
		} else if(vId == R.id.btnSure && this.sureListener != null) {
			this.sureListener.onClick(this, DialogInterface.BUTTON_POSITIVE);
		// 其余点击事件
		} else if(this.anyListener != null) {
			this.anyListener.onClick(this, vId);
		}
		
		// Dismissal comes after the callback on every click, so a listener still sees the dialog
		// open.
		dismiss();

		return;
	}
}
