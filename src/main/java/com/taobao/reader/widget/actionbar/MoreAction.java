/*
 * Shows extra actions as a drop-down list at the screen's top-right, just below the action bar.
 * Actions are added and removed through the list. Each performAction either closes the open popup
 * or rebuilds the rows from the current actions and opens a new PopupWindow. Each row carries its
 * action as a tag, so the shared onClick runs that action and then closes the popup.
 */
package com.taobao.reader.widget.actionbar;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.taobao.reader.R;

class MoreAction implements View.OnClickListener, ActionBar.Action {
	private Context mContext;
	private ActionBar.ActionList mActionList;
	private LayoutInflater mLayoutFlater;
	private PopupWindow mPopupWindow;
	private LinearLayout moreLayout;
	/**
	 * Scale factor for BORDER_PADDING; the constructor replaces the 1.5 default with the display
	 * density.
	 */
	private float desity = 1.5f;
	private final float BORDER_PADDING = 1.5f;
	private final int DIV_HEIGHT = 1;
	
	public MoreAction(Context ctx){
		this.mContext = ctx;
		this.mActionList = new ActionBar.ActionList();
		
		mLayoutFlater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated once and reused; initPopupView clears and refills its children on each opening.
		moreLayout = (LinearLayout) mLayoutFlater.inflate(R.layout.ab__actionbar_more, null);
		
		DisplayMetrics dm = ctx.getResources().getDisplayMetrics();
		desity = dm.density;
	}
	
	/**
	 * add new action
	 * @param action ActionBar.Action
	 */
	public void addAction(ActionBar.Action action) {
		mActionList.add(action);
	}

	public void removeAllActions() {
		mActionList.clear();
	}
	
	public void removeAction(ActionBar.Action action){
		mActionList.remove(action);
	}
	
	public int getViewCount(){
		return mActionList.size();
	}
	
	public int getResId() {
		return R.drawable.actionbar_icon_option_more;
	}
	
	public void dismiss(){
		if(mPopupWindow != null && mPopupWindow.isShowing()){
			mPopupWindow.dismiss();
		}	
	}
	
	public void performAction(View view) {
		// Acts as a toggle: tapping the button while the popup is open closes it instead of
		// rebuilding it.
		if(mPopupWindow != null && mPopupWindow.isShowing()){
			dismiss();
		}else{
		LinearLayout moreView = initPopupView();
		if (mPopupWindow != null) {
			// Vertical offset that places the popup below both the status bar and the action bar.
			int height = mContext.getResources().getDimensionPixelSize(R.dimen.actionbar_height) + getStatusBarHeight();
			int plusItemHeight = mContext.getResources().getDimensionPixelSize(R.dimen.actionbar_more_item_height);
			// Example: three items of 48 px at density 2 give 3*48 + (int)(1.5*2) = 147 px.
			mPopupWindow.setHeight(mActionList.size()*plusItemHeight + (int)(BORDER_PADDING*desity) );
			mPopupWindow.showAtLocation(moreView, Gravity.TOP|Gravity.RIGHT, 0, height);
		}
		}
	}
	
	private LinearLayout initPopupView() {
		LinearLayout moreView = (LinearLayout) moreLayout.findViewById(R.id.action_more);
		
		// Clears the rows from the previous opening, so removed actions do not stay in the list.
		moreView.removeAllViews();
		// Left and bottom padding over the black background shows as a border beside and under the
		// rows.
		moreView.setPadding((int)(desity*BORDER_PADDING), 0, 0, (int)(desity*BORDER_PADDING));
		moreView.setBackgroundDrawable(new ColorDrawable(0xff000000));

		for (ActionBar.Action action : mActionList) {
			View actionView;
			actionView = mLayoutFlater.inflate(R.layout.actionbar_more_item_textview, moreView, false);
			TextView labelView = (TextView) actionView.findViewById(R.id.action_more_item); 
			// Each action's getResId() is read here as a string resource for the row label.
			labelView.setText(mContext.getResources().getString(action.getResId()));
			
			actionView.setOnClickListener(this);
			// onClick uses this tag to find the action behind a tapped row.
			actionView.setTag(action);
			int index = moreView.getChildCount();
			moreView.addView(actionView, index);
		}

		int plusItemHeight = mContext.getResources().getDimensionPixelSize(R.dimen.actionbar_more_item_height);
		int plusItemWidth = mContext.getResources().getDimensionPixelSize(R.dimen.actionbar_more_item_width);
		mPopupWindow = new PopupWindow(moreView,plusItemWidth+(int)(BORDER_PADDING*desity),mActionList.size()*plusItemHeight + (int)(BORDER_PADDING*desity));
		mPopupWindow.setOutsideTouchable(false);
		mPopupWindow.setAnimationStyle(R.style.DownInAnimation);
		mPopupWindow.setBackgroundDrawable(new ColorDrawable(0));
		return moreView;
	}

	public void onClick(View view) {
		Object tag = view.getTag();
		// Views without an action tag are ignored.
		if(tag instanceof ActionBar.Action){
			ActionBar.Action action = (ActionBar.Action)tag;
			action.performAction(view);
			dismiss();
		}
	}
	

	public int getStatusBarHeight(){ 
		int statusBarHeight = 0; 
		try { 
			// Reads the platform's internal status bar dimension id by reflection. Any failure is
			// printed and leaves the height at 0, so the offset is then only the action bar
			// height.
			Class clazz = Class.forName("com.android.internal.R$dimen"); 
			Object object = clazz.newInstance(); 
			int height = Integer.parseInt(clazz.getField("status_bar_height") 
			.get(object).toString()); 
			statusBarHeight = mContext.getResources().getDimensionPixelSize(height); 
		} catch (Exception e) { 
			e.printStackTrace(); 
		} 
		return statusBarHeight; 
	} 

	@Override
	public View getView() {
		return null;
	}

	@Override
	public boolean isStandalone() {
		return false;
	}

}
