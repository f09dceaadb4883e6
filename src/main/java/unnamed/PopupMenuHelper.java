/*
 * Builds a bottom sheet of buttons inside a full-screen PopupWindow. The sheet holds an optional
 * grey title, one button per item wired to the caller's listener, and a cancel button. These are
 * stacked in a vertical list pinned to the bottom of a FrameLayout. show places the window at the
 * bottom of the anchor's window and slides the list up from below. The cancel button, a tap above
 * the list, or dismiss closes it.
 */
package unnamed;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 *
 * popupwindow辅助类
 *
 */
public class PopupMenuHelper {

    private Context context;
    private LinearLayout listLayout;
    private FrameLayout frameLayout;
    private PopupWindow popupWindow;
    private View anchorView;
    private Animation slideAnimation;

    /**
     * Builds a menu with no title row.
     */
    public PopupMenuHelper(Context context, View anchorView, String[] items,
                           View.OnClickListener onClickListener) {
        this(context, anchorView, null, items, onClickListener);
    }
    /**
     * 辅助类 定义一个popupwindow 显示 一个list 或者更多组件
     * @param context 当前的应用的执行环境
     * @param anchorView 依托于哪个view出现
     * @param title 弹出窗口标题
     * @param items 弹出窗口的所有选项
     * @param onClickListener 选项对应的点击事件
     */
    public PopupMenuHelper(Context context, View anchorView, String title,
                           String[] items, View.OnClickListener onClickListener) {
        this.context = context;
        this.anchorView = anchorView;
        // initViews must run before initPopupWindow, because the window takes frameLayout as its
        // content view.
        initViews(title, items, onClickListener);
        initPopupWindow();
        // 从底部滑入的动画
        slideAnimation = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, 0,
                Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0);
        // Moves the list from one of its own heights below its resting place up to it over 250 ms;
        // X does not change.
        slideAnimation.setDuration(250);
    }

    public void show() {
        // 显示并加上动画
        popupWindow.showAtLocation(anchorView, Gravity.BOTTOM, 0, 0);
        // Only the list is animated, so the dimmed background appears at once while the buttons
        // slide in.
        listLayout.startAnimation(slideAnimation);
        popupWindow.update();
    }

    public void dismiss() {
        popupWindow.dismiss();
    }

    private void initPopupWindow() {
        popupWindow = new PopupWindow(context);
        popupWindow.setContentView(frameLayout);
        // 设置弹出窗体的宽
        popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // 设置弹出窗体的高
        popupWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setFocusable(true);// 设置弹出窗体可获取焦点
        popupWindow.setOutsideTouchable(true);// 设置点击弹出窗体外部可关闭
        // 0x7f000000 is black at about half opacity, dimming the whole screen behind the list.
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x7f000000));
    }


    private void initViews(String title, String[] items,
                               View.OnClickListener onClickListener) {
        frameLayout = new FrameLayout(context);
        frameLayout
                .setLayoutParams(new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
        // 弹出列表的布局
        listLayout = new LinearLayout(context);
        listLayout.setOrientation(LinearLayout.VERTICAL);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // BOTTOM gravity pins the wrap-content list to the foot of the full-screen frame, leaving
        // the area above it empty for the dismiss tap.
        params.gravity = Gravity.BOTTOM;
        listLayout.setLayoutParams(params);
        listLayout.setBackgroundColor(0xff888888);
       LinearLayout.LayoutParams listParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        Button textBtn = null;
        TextView padding =null;
        // The title button gets no listener and no tag, and it is followed by a 4-pixel spacer; it
        // is added only for a non-empty title.
        if (!TextUtils.isEmpty(title)) {
             textBtn = new Button(context);
            textBtn.setText(title);
            textBtn.setBackgroundColor(0xfff5f5f5);
            textBtn.setTextColor(0xff888888);
            textBtn.setLayoutParams(listParams);
            listLayout.addView(textBtn);
             padding = new TextView(context);
            // Spacers are plain TextViews, so the list's grey background shows through them as
            // divider lines.
            padding.setHeight(4);
            listLayout.addView(padding);
        }
        if (items != null) {
            for (String item : items) {
                textBtn = new Button(context);
                textBtn.setText(item);
                // Each button's text is also its tag, so one shared listener can tell the items
                // apart by getTag.
                textBtn.setTag(item);
                textBtn.setBackgroundColor(0xfff5f5f5);
                textBtn.setTextColor(0xff000000);
                textBtn.setLayoutParams(listParams);
                textBtn.setOnClickListener(onClickListener);
                listLayout.addView(textBtn);
                padding = new TextView(context);
                padding.setHeight(2);
                listLayout.addView(padding);
            }
        }
        // textBtn is reused for the cancel button, so the dismiss listener set below attaches to
        // cancel and not to an item.
        textBtn = new Button(context);
        textBtn.setText("取消");
        textBtn.setBackgroundColor(0xfff5f5f5);
        textBtn.setTextColor(0xff888888);
        LinearLayout.LayoutParams cancelParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // A 4-pixel top margin separates cancel from the last spacer.
        cancelParams.topMargin = 4;
        textBtn.setLayoutParams(cancelParams);
        listLayout.addView(textBtn);
        frameLayout.addView(listLayout);

        textBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });

        // 点击列表上方的空白区域时关闭弹窗
        frameLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // getTop is the list's offset inside the frame, and the event Y is also
                // frame-relative, so y < height means a lift above the list. Example: with the
                // list top at 1200, a lift at y 500 dismisses and a lift at 1300 does not.
                int height = listLayout.getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < height) {
                        popupWindow.dismiss();
                    }
                }
                // Consuming every touch that reaches the frame, including the down event, keeps
                // the gesture coming to this listener through ACTION_UP.
                return true;
            }
        });
    }

}
