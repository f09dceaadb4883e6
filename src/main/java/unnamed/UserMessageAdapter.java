/*
 * Shows system messages in a list and handles taps on them. getView fills each row from a
 * SystemMsgItem, colors it by status and stores the item as the row's tag. The shared click
 * listener reads that tag, follows the item's action link, records analytics and a hit entry in
 * the hosting activity, and flips an unread item to read before refreshing the list so the row is
 * redrawn in read colors. Taps with an action link cast the activity to UserMessageActivity, so it
 * must be one.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.taobao.reader.R;
import com.taobao.reader.ui.MainActivity;
import com.taobao.reader.ui.user.activity.UserMessageActivity;
import com.taobao.statistic.CT;
import com.taobao.statistic.TBS;

import java.util.Properties;

import unnamed.SystemMsgListData.SystemMsgItem;

public class UserMessageAdapter extends ArrayAdapter<SystemMsgItem> {

    private final LayoutInflater inflater;
    
    private final Activity activity;
    
    /**
     * This listener is shared by all rows. A tap on a message without an action link still marks
     * it read.
     */
    private final View.OnClickListener itemClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            TBS.Adv.trackControl(CT.Button, "notifymsgaciton");
            SystemMsgItem msgInfo = (SystemMsgItem)v.getTag();
            if (msgInfo != null) {
                if (!TextUtils.isEmpty(msgInfo.actionLink)){
                    if(msgInfo.actionLink.startsWith("tab://")){
                        Intent intent = new Intent(activity, MainActivity.class);
                        intent.putExtra("url", msgInfo.actionLink);
                        AndroidUtil.startActivityKeepFlags(activity, intent, false);
                        activity.finish();
                        ReadEvent event = new ReadEvent("event_type_exit_assignment");
                        EventBus eventDispatcher = EventBus.getDefault();
                        eventDispatcher.post(event);
                    }
                    else{
                        JumpUtil.jumpByReadUrl(activity, msgInfo.actionLink, ((UserMessageActivity)activity).getBookOpenMgr());
                    }
                    
                    Properties pt = new Properties();
                    // The tracked property combines msgId and seq into a single value stored under
                    // userNotifyMsgId.
                    pt.put("userNotifyMsgId", msgInfo.msgId + msgInfo.seq);
                    TBS.Ext.trackEventProperties("24013", pt);
                    
                    // The hit entry records the click time in milliseconds and the message id, and
                    // is passed to the activity's addClickInfo.
                    MessageHitInfo.HitItem info = new MessageHitInfo.HitItem();
                    info.hitTime = System.currentTimeMillis();
                    info.msgId = msgInfo.msgId;
                    ((UserMessageActivity)activity).addClickInfo(info);
                }
                
                // Status 0 is the state drawn with unread colors in getView. Changing it to 1 in
                // place and notifying the adapter redraws the row without reloading the list.
                if (msgInfo.status == 0) {
                    msgInfo.status = 1;
                    UserMessageAdapter.this.notifyDataSetChanged();
                }
            }
        }
    };
    
    public UserMessageAdapter(Activity activity) {
        super(activity, 0);
        this.inflater = LayoutInflater.from(activity);
        this.activity = activity;
    }


    /* (non-Javadoc)
     * @see android.widget.ArrayAdapter#getView(int, android.view.View, android.view.ViewGroup)
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are recycled, so each text field is set in both branches; the empty strings clear
        // values left from an earlier message.
        View itemView = convertView;
        if (itemView == null) {
            itemView = inflater.inflate(R.layout.user_message_listitem, parent, false);
        }

        SystemMsgItem msgInfo = getItem(position);
        if (msgInfo != null) {
            Resources resources = getContext().getResources();
            TextView tvTitle = (TextView) itemView.findViewById(R.id.tv_usermsg_name);
            TextView tvContent = (TextView) itemView.findViewById(R.id.tv_usermsg_content) ;
            TextView tvAction = (TextView) itemView.findViewById(R.id.tv_usermsg_aciton) ;
            TextView tvTime = (TextView) itemView.findViewById(R.id.tv_usermsg_time) ;
            ImageView ivRedPoint = (ImageView) itemView.findViewById(R.id.iv_usermsg_point) ;
            ImageView ivIcon = (ImageView) itemView.findViewById(R.id.iv_usermsg_icon) ;
            
            String title = msgInfo.title;
            String content = msgInfo.content;
            String action = msgInfo.action;
            String url = msgInfo.picUrl;
            int status = msgInfo.status;
            long time = msgInfo.time;
            
            if (!TextUtils.isEmpty(title)) {

                tvTitle.setText(title);
            } else {
                tvTitle.setText("");
            }

            if (!TextUtils.isEmpty(content)) {
                tvContent.setText(content);
            } else {
                tvContent.setText("");
            }

            if (!TextUtils.isEmpty(action)) {
                // The action text gets a space and the arrow string appended; for example, an
                // action "View" yields "View " followed by the arrow resource.
                tvAction.setText(action + " " + resources.getString(R.string.user_msg_aciton_arrow));
            } else {
                tvAction.setText("");
            }

            // Only statuses 1 and 0 set the colors and the dot. Any other value leaves them as the
            // recycled view had them.
            if (status == 1) {
                tvTitle.setTextColor(resources.getColor(R.color.usermsg_title_readed));
                tvContent.setTextColor(resources.getColor(R.color.usermsg_content_readed));
                ivRedPoint.setVisibility(View.INVISIBLE);
            } else if (status == 0) {
                tvTitle.setTextColor(resources.getColor(R.color.usermsg_title_unread));
                tvContent.setTextColor(resources.getColor(R.color.usermsg_content_unread));
                ivRedPoint.setVisibility(View.VISIBLE);
            }

            // A time of zero or less shows no timestamp; positive values go through
            // DateFormatter.formatModifyTime.
            if (time > 0) {
                tvTime.setText(DateFormatter.formatModifyTime(getContext(), time));
            } else {
                tvTime.setText("");
            }

            // The default icon is set first so a recycled row does not keep the previous message's
            // picture when no URL is loaded.
            ivIcon.setImageDrawable(resources.getDrawable(R.drawable.usermsg_item_icon_default));
            if (!TextUtils.isEmpty(url)){
                BaseMallLoader.loadCover(url, ivIcon);
            }

            // The click listener reads this tag, so the tag is set on every bind together with the
            // listener.
            itemView.setTag(msgInfo);
            itemView.setOnClickListener(itemClickListener);
        }

        return itemView;
    }

}
