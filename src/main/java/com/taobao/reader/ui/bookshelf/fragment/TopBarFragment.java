/*
 * Builds the bookshelf top bar and turns its taps into string-typed DownloadEvent posts on the
 * default EventBus, while an inner subscriber on that same bus updates the bar in return.
 * onViewCreated binds the tab buttons and the more-actions drop-down, then registers
 * TopBarEventSubscriber. The handlers share state: the bound views, the drop-down, the lazily
 * inflated edit toolbar and currentTab. Picking the edit entry shows the edit toolbar and posts
 * the edit-mode event. Book-selection counts arriving over the bus enable its move and delete
 * buttons, and the exit-edit event hides it. The tab highlight and currentTab change only when a
 * switch event is flagged as coming from the view pager.
 */
package com.taobao.reader.ui.bookshelf.fragment;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.taobao.reader.R;
import com.taobao.reader.ui.MainActivity;
import com.taobao.reader.ui.activity.WifiExplorerActivity;
import com.taobao.reader.ui.user.activity.LocalBookScanActivity;
import com.taobao.reader.widget.dropdown.DropDownItem;
import com.taobao.reader.widget.dropdown.DropDownView;
import com.taobao.statistic.CT;
import com.taobao.statistic.TBS;

import unnamed.AndroidUtil;
import unnamed.DownloadEvent;
import unnamed.EventBus;
import unnamed.EventSubscriber;
import unnamed.ReadEvent;

public class TopBarFragment extends Fragment {
	/**
	 * Null until the first showEditToolBar call inflates it from a ViewStub; later calls reuse the
	 * same view.
	 */
	private View editToolBar;
	private Animation leftAnimation;
	private Animation rightAnimation;
	/**
	 * Carried through saved state; leftX is the start offset of leftAnimation and rightX the end
	 * offset of rightAnimation.
	 */
	private int leftX;
	private int rightX;
	private View indicatorView;

	private View moveButton;
	private View deleteButton;
	private TextView selectCountView;

	private ImageButton bookshelfButton;
	private ImageButton mallButton;
	private DropDownView moreActionMenu;
	
	// tab index: 0 bookshelf, 2 mall
	private int currentTab = 0;
	private int initialTab = 0;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Inflating with a null root means the layout's own root layout_* attributes are not
        // applied against the container.
        return inflater.inflate(R.layout.topbar_fragment_layout, null);
    }
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
    	super.onViewCreated(view, savedInstanceState);
    	// getView() returns this view only from this callback on, which is why the binding happens
    	// here rather than in onCreateView.
    	bindTabViews();
    	setupMoreMenu();
    	
    	// Must come after bindTabViews and setupMoreMenu, because the subscriber's handlers use
    	// the views bound there. It is unregistered in onDestroyView.
    	eventSubscriber = new TopBarEventSubscriber();
    	EventBus.getDefault().register(eventSubscriber);
    	
    	// On recreation, puts the indicator back at its saved bounds and rebuilds the two 200 ms
    	// slide animations from the saved offsets; for example, leftX = -120 gives a slide from
    	// -120 px back to 0.
    	if (savedInstanceState != null) {
    		int left = savedInstanceState.getInt("stat_indector_left");
    		int right = savedInstanceState.getInt("stat_indector_right");
    		int top = savedInstanceState.getInt("stat_indector_top");
    		int bot = savedInstanceState.getInt("stat_indector_bottom");
    		
    		rightX = savedInstanceState.getInt("stat_indector_right_x");
    		leftX = savedInstanceState.getInt("stat_indector_left_x");
    		
    		indicatorView.layout(left, top, right, bot);
    		
    		leftAnimation = new TranslateAnimation(leftX, 0, 0, 0);
			leftAnimation.setDuration(200);
			// Keeps the translated position after the animation ends instead of snapping back to
			// the start.
			leftAnimation.setFillAfter(true);
			rightAnimation = new TranslateAnimation(0, rightX, 0, 0);
			rightAnimation.setDuration(200);
			rightAnimation.setFillAfter(true);
    		
    	}
    }
    
    private void setupMoreMenu() {
    	final DropDownView dpv = (DropDownView)getView().findViewById(R.id.more_action);
    	dpv.setAdapter(new MoreMenuAdapter(getActivity()));
    	dpv.setOnItemClickListener(itemClickListener);
    	dpv.setPopupKeyListener(keyListener);
    	moreActionMenu = dpv;
    }
    
    /**
     * Set on the drop-down's popup so the MENU key toggles the popup while the popup has the keys.
     * Every MENU event is consumed, but only ACTION_UP toggles, so one press toggles exactly once.
     */
    private final View.OnKeyListener keyListener = new View.OnKeyListener() {
		
		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			boolean isConsumd = false;
			
			if (keyCode == KeyEvent.KEYCODE_MENU) {
				isConsumd = true;
				if (event.getAction() == KeyEvent.ACTION_UP && moreActionMenu != null) {
					if (moreActionMenu.isShow()) {
						moreActionMenu.dismiss();
					} else {
						moreActionMenu.show();
					}
				}
			}
			return isConsumd;
		}
	}; 
	
	/**
	 * Items whose handleClass is MainActivity are commands handled in place and matched on cmd;
	 * every other item starts its handleClass activity. Only cmd_edit_bookshelf is matched, so a
	 * MainActivity item with another cmd does nothing beyond the tracking call.
	 */
	private final AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			DropDownItem itemData = (DropDownItem)parent.getItemAtPosition(position);
			if (itemData != null) {
				TBS.Adv.trackControl(CT.Button, "bookshelfmoremenu");
				
				if (itemData.handleClass.equals(MainActivity.class)) {
					if ("cmd_edit_bookshelf".equals(itemData.cmd)) {
						showEditToolBar();
						// The toolbar is shown first so that its buttons are already bound when
						// book-select events come back in response to this post.
						DownloadEvent event = new DownloadEvent("event_type_edit_mod");
						EventBus.getDefault().post(event);
					} 
				} else {
					AndroidUtil.startActivity(getActivity(), itemData.handleClass, null, false);
				}
			}
		}
		
	};
	
	private View userCenterPoint;
	private TopBarEventSubscriber eventSubscriber;
	/**
	 * The first call inflates the stub and binds the move, delete, count and title views. Every
	 * call then resets the bar to nothing selected, with both actions disabled and the count
	 * hidden, before making it visible.
	 */
	private void showEditToolBar() {
		if (editToolBar == null) {
			ViewStub stub = (ViewStub)getActivity().findViewById(R.id.stub_tool_bar);
			editToolBar = stub.inflate();
			editToolBar.setOnClickListener(clickListener);
			
			moveButton = getView().findViewById(R.id.btn_move);
			moveButton.setOnClickListener(clickListener);
			
			deleteButton = getView().findViewById(R.id.btn_delete);
			deleteButton.setOnClickListener(clickListener);
			
			selectCountView = (TextView)getView().findViewById(R.id.tv_select_count);
			
			TextView v = (TextView)getView().findViewById(R.id.textview_toolbar_title);
			v.setOnClickListener(clickListener);
		}
		moveButton.setEnabled(false);
		deleteButton.setEnabled(false);
		selectCountView.setVisibility(View.INVISIBLE);
		editToolBar.setVisibility(View.VISIBLE);
	}
	
	private void hideEditToolBar() {
		editToolBar.setVisibility(View.INVISIBLE);
	}
	
	/**
	 * Shared by the tab buttons, user centre, search and the edit toolbar views. Each branch maps
	 * a view id to an event type posted on the bus and leaves the work to subscribers. A tab
	 * button posts a switch only when its tab is not current, so tapping the active tab is tracked
	 * but posts nothing.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.btn_bookshelf) {
				TBS.Adv.trackControl(CT.Button, "tabbookshelf");
				if (currentTab != 0) {
					EventBus.getDefault().post(new DownloadEvent("event_type_switch_bookshelf"));
				}
			} else if (v.getId() == R.id.btn_mall) {
				TBS.Adv.trackControl(CT.Button, "tabmall");
				if (currentTab != 2) {
					EventBus.getDefault().post(new DownloadEvent("event_type_switch_mall"));
				}
			} else if (v.getId() == R.id.rl_usercenter) {
				EventBus.getDefault().post(new DownloadEvent("event_type_open_usercenter"));
			} else if (v.getId() == R.id.btn_search) {
				// The search scope follows currentTab: 0 posts the bookshelf search, 1 or 2 the
				// mall search, and any other value posts nothing.
				if (currentTab == 0) {
					TBS.Adv.trackControl(CT.Button, "bookshelfsearch");
					
					EventBus.getDefault().post(new DownloadEvent("event_type_open_bookshelf_search"));
				} else if (currentTab == 2 || currentTab == 1) {
					TBS.Adv.trackControl(CT.Button, "mallsearch");
					
					EventBus.getDefault().post(new DownloadEvent("event_type_open_mall_search"));
				}  
			} else if (v.getId() == R.id.btn_move) {
				TBS.Adv.trackControl(CT.Button, "optbookmove");
				
				EventBus.getDefault().post(new DownloadEvent("event_type_opt_move"));
			} else if (v.getId() == R.id.btn_delete) {
				TBS.Adv.trackControl(CT.Button, "optbookdelete");
				
				EventBus.getDefault().post(new DownloadEvent("event_type_opt_delete"));
			} else if (v.getId() == R.id.textview_toolbar_title) {
				TBS.Adv.trackControl(CT.Button, "titlebar");
				
				// The title does not hide the toolbar directly; the subscriber below hides it when
				// this exit-edit event comes back over the bus.
				EventBus.getDefault().post(new DownloadEvent("event_type_bookshelf_exit_edit"));
			}
		}
	};
	
	/**
	 * Wires each top-bar control to clickListener and caches the views that the event handlers
	 * update. The bookshelf tab starts selected, matching currentTab 0.
	 */
	private void bindTabViews() {
		bookshelfButton = (ImageButton) getView().findViewById(R.id.btn_bookshelf);
		bookshelfButton.setOnClickListener(clickListener);
		
		mallButton = (ImageButton) getView().findViewById(R.id.btn_mall);
		mallButton.setOnClickListener(clickListener);
		
		View v = getView().findViewById(R.id.rl_usercenter);
		v.setOnClickListener(clickListener);
		
		v = getView().findViewById(R.id.btn_search);
		v.setOnClickListener(clickListener);
		
		userCenterPoint = getView().findViewById(R.id.iv_usercenter_point);
		
		indicatorView = getView().findViewById(R.id.topbar_indicator);
		
		bookshelfButton.setSelected(true);
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		// When this is skipped, the getInt calls in onViewCreated fall back to 0 for every key.
		if (indicatorView != null) {
			outState.putInt("stat_indector_right_x", rightX);
			outState.putInt("stat_indector_left_x", leftX);
			
			int left = indicatorView.getLeft();
			int right = indicatorView.getRight();
			int top = indicatorView.getTop();
			int bot = indicatorView.getBottom();
			outState.putInt("stat_indector_left", left);
			outState.putInt("stat_indector_right", right);
			outState.putInt("stat_indector_top", top);
			outState.putInt("stat_indector_bottom", bot);
		}
	}
	@Override
	public void onDestroyView() {
		// Unregistering here stops the subscriber from touching views of a destroyed hierarchy.
		// Nulling the field makes the same check in onDestroy skip a second unregister.
		if (eventSubscriber != null) {
			EventBus.getDefault().unregister(eventSubscriber);
			eventSubscriber = null;
		}
		super.onDestroyView();
	}
	@Override
	public void onDestroy() {
		if (eventSubscriber != null) {
			EventBus.getDefault().unregister(eventSubscriber);
			eventSubscriber = null;
		}
		super.onDestroy();
	}
	
	/**
	 * Only DownloadEvent types are acted on, since the ReadEvent handler is empty; the handlers
	 * write to views directly.
	 */
	class TopBarEventSubscriber implements EventSubscriber {

		@Override
		public void onEventMainThread(ReadEvent event) {
		}

		public void onEventMainThread(DownloadEvent event) {
			if ("event_type_book_select".equals(event.getEventType())) {
				// Counts above 100 show as "100+", so 150 gives "100+" and 7 gives "7"; zero or a
				// missing count disables both actions and hides the label.
				int count = event.getInt("count", 0);
				if (count > 0) {
					String s;
					if (count > 100) {
						s = "100+";
					} else {
						s = ""+count;
					}
					deleteButton.setEnabled(true);
					moveButton.setEnabled(true);
					selectCountView.setVisibility(View.VISIBLE);
					selectCountView.setText(s);
					moveButton.setVisibility(View.VISIBLE);
					deleteButton.setVisibility(View.VISIBLE);
				} else {
					deleteButton.setEnabled(false);
					moveButton.setEnabled(false);
					selectCountView.setVisibility(View.INVISIBLE);
				}
			} else if ("event_type_bookshelf_exit_edit".equals(event.getEventType())) {
				hideEditToolBar();
			} else if ("event_type_switch_mall".equals(event.getEventType())) {
				// The tab button's own post carries no such flag, so it reads as false and is
				// ignored; only the pager's event moves the highlight. The drop-down is hidden on
				// the mall tab and shown again on the bookshelf tab.
				boolean fromVp = event.getBoolean("event_param_from_viewpager", false);
				if (fromVp) {
					bookshelfButton.setSelected(false);
					mallButton.setSelected(true);
					moreActionMenu.setVisibility(View.INVISIBLE);
					currentTab = 2;
				}
			} else if ("event_type_switch_meike".equals(event.getEventType())) {
			} else if ("event_type_switch_bookshelf".equals(event.getEventType())) {
				boolean fromVp = event.getBoolean("event_param_from_viewpager", false);
				if (fromVp) {
					bookshelfButton.setSelected(true);
					mallButton.setSelected(false);
					moreActionMenu.setVisibility(View.VISIBLE);
					currentTab = 0;
				}
			} else if ("event_type_menu_press".equals(event.getEventType())) {
				// The MENU press toggles the drop-down only while the bookshelf tab is current.
				if (currentTab == 0) {
					if (moreActionMenu != null) {
						if (moreActionMenu.isShow()) {
							moreActionMenu.dismiss();
						} else {
							moreActionMenu.show();
						}
					}
					
				}
			} 
		} 
		
	}
	
	/**
	 * A fixed three-entry list held in a static array that every instance shares. Passing 0 as the
	 * resource works because getView inflates its own row layout.
	 */
	static class MoreMenuAdapter extends ArrayAdapter<DropDownItem> {

		private static DropDownItem[] items = new DropDownItem[3];
		
		static {			
			items[0] = new DropDownItem(R.drawable.edit_bookshelf_ic, R.string.book_rearrangement, MainActivity.class, "cmd_edit_bookshelf");
			items[1] = new DropDownItem(R.drawable.wifi_ic, R.string.uc_fu_scroll_wifi_text, WifiExplorerActivity.class, "");
			items[2] = new DropDownItem(R.drawable.local_book_scan_ic, R.string.local_book_search, LocalBookScanActivity.class, "");
		}
		
		private final LayoutInflater inflater;

		public MoreMenuAdapter(Context context) {
			super(context, 0, items);
			inflater = LayoutInflater.from(context);
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.reader_home_dropdown_item, parent, false);
			}
			
			DropDownItem itemData = getItem(position);
			if (itemData != null) {
				TextView itemText = (TextView) convertView.findViewById(R.id.tv_dropitem);
				itemText.setText(itemData.desRes);
				// An iconRes of -1 means no icon. setBounds is needed because setCompoundDrawables
				// uses the drawable's bounds as they are, unlike the intrinsic-bounds variant.
				if (itemData.iconRes != -1) {
					Drawable icon = this.getContext().getResources().getDrawable(itemData.iconRes);
					icon.setBounds(0, 0, icon.getIntrinsicWidth(), icon.getIntrinsicHeight());
					itemText.setCompoundDrawables(icon, null, null, null);
				}
			}
			return convertView;
		}
	}
}
