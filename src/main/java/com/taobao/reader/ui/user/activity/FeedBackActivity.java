/*
 * Presents a feedback conversation with a reply box. onCreate takes a conversation object from the
 * feedback agent and attaches ReplyAdapter, which reads its rows straight from that object. It
 * syncs once, then starts mTasks, which syncs again and again until onDestroy removes the
 * callback. Sending passes the trimmed text to the conversation, refreshes the list and syncs at
 * once. saveUserID stores the current user's nickname in the agent's contact info. Any exception
 * during setup closes the activity.
 */
package com.taobao.reader.ui.user.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.taobao.reader.R;
import com.taobao.reader.dataobject.UserDO;
import com.taobao.reader.ui.BaseActivity;
import com.umeng.fb.d.c_2;
import com.umeng.fb.d.d_2;
import com.umeng.fb.d.f;

import java.util.Date;
import java.util.List;
import java.util.Map;

import unnamed.DateFormatter;
import unnamed.ReaderRuntime;

public class FeedBackActivity extends BaseActivity
{   
    /**
     * Map key under which saveUserID stores the nickname in the contact info.
     */
    private static final String KEY_UMENG_CONTACT_INFO_PLAIN_TEXT = "plain";
	
    /**
     * Created in onCreate; it supplies both the conversation and the contact info, and onDestroy
     * drops the reference.
     */
    private com.umeng.fb.a_2 mAgent;

    /**
     * 用户和开发者的默认对话
     */
    private com.umeng.fb.d.a_2 mDefaultConversation;

    /**
     * 对话内容列表
     */
    private ListView mReplyListView;

    /**
     * 对话数据适配器
     */
    private ReplyAdapter mAdapter;

    /**
     * 发送按钮
     */
    private View mSendBtn;

    /**
     * 用户回复内容
     */
    private EditText mUserReplyContentEdit;

    /**
     * Enables the send button only while the box holds at least one character. Spaces count here,
     * but the click handler trims them and ignores a blank message.
     */
    private final TextWatcher mReplayWatcher = new TextWatcher()
    {
        public void onTextChanged(CharSequence s, int start, int before, int count)
        {

        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after)
        {

        }

        public void afterTextChanged(Editable s)
        {
            int commentLen = s.toString().length();
            if (commentLen > 0)
            {
                mSendBtn.setEnabled(true);
            }
            else
            {
                mSendBtn.setEnabled(false);
            }
        }
    };

    /**
     * 定时同步
     */
    private final Handler mHandler = new Handler();
    /**
     * Self-rescheduling poll: each run syncs and then posts itself again 6000 ms later. The loop
     * only ends when onDestroy removes mTasks from mHandler.
     */
    private final Runnable mTasks = new Runnable()
    {
        @Override
        public void run()
        {
            sync();
            mHandler.postDelayed(mTasks, 6000);
        }
    };

    private final View.OnClickListener mOnClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            switch (v.getId()) {
                case R.id.umeng_fb_send:
                {
                    // A message of only spaces passes the watcher but is dropped here after
                    // trimming. A null conversation, after a failed setup or after onDestroy,
                    // drops it too.
                    String content = mUserReplyContentEdit.getEditableText().toString().trim();

                    if (content != null
                            && content.length() != 0
                            && mDefaultConversation != null)
                    {
                        // Clearing the box also disables the send button through mReplayWatcher,
                        // so the same text cannot be sent twice by tapping again.
                        mUserReplyContentEdit.getEditableText().clear();
                        mDefaultConversation.a(content);
                        mAdapter.notifyDataSetChanged();

                        // Syncs right away so the new text does not wait for the next six-second
                        // poll tick.
                        sync();
                        // 隐藏输入法
                        hideInputMethod();
                    }
                }
                break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.umeng_fb_activity_conversation);
        
        // Any exception while building the agent, the conversation or the views finishes the
        // activity rather than leaving it half set up.
        try
        {
	        mAgent = new com.umeng.fb.a_2(this);
	        mDefaultConversation = mAgent.b();

	        mReplyListView = (ListView) findViewById(R.id.umeng_fb_reply_list);
	        setListViewHeader();

	        mAdapter = new ReplyAdapter(this);
	        mReplyListView.setAdapter(mAdapter);

	        // One sync runs immediately, before the repeating poll begins.
	        sync();
	        // 1秒钟后同步新数据
	        mHandler.postDelayed(mTasks, 1000 * 1);

	        mUserReplyContentEdit = (EditText) findViewById(R.id.umeng_fb_reply_content);
	        mUserReplyContentEdit.addTextChangedListener(mReplayWatcher);

	        mSendBtn = findViewById(R.id.umeng_fb_send);
	        mSendBtn.setOnClickListener(mOnClickListener);
	        // Starts disabled because the box is empty and the watcher reacts only to later edits.
	        mSendBtn.setEnabled(false);
	        
	        // Runs after the views are ready; a failure inside it also finishes the activity.
	        saveUserID(mAgent);
        } catch(Exception e) {
        	e.printStackTrace();
        	finish();
        }
    }

    /**
     * Reads the agent's contact info, or makes a new one when there is none. It puts the current
     * user's nickname under KEY_UMENG_CONTACT_INFO_PLAIN_TEXT and hands the info back to the
     * agent. With no current user the stored value is null.
     */
    private void saveUserID(com.umeng.fb.a_2 agent)
	{
    	try
    	{
	        f info = agent.c();
			if (info == null)
			{
				info = new f();
			}
			Map<String, String> contact = info.b();
			UserDO user = ReaderRuntime.getInstance().getCurrentUser();
			String user_info = null;
			if (user != null)
			{
				user_info = user.getNickname();
			}
			contact.put(KEY_UMENG_CONTACT_INFO_PLAIN_TEXT, user_info);
			info.a(contact);
			agent.a(info);
    	} catch(Exception e) {
    		e.printStackTrace();
    		finish();
    	}
	}

	private void setListViewHeader()
    {
    }

    /**
     * Hides the soft keyboard tied to the reply box's window; if the service is unavailable, the
     * keyboard stays.
     */
    private void hideInputMethod()
    {
        final InputMethodManager imm = (InputMethodManager)getSystemService(
                Context.INPUT_METHOD_SERVICE);
        if (imm != null)
        {
            imm.hideSoftInputFromWindow(mUserReplyContentEdit.getWindowToken(), 0);
        }
    }

    /**
     * 启动同步
     */
    void sync()
    {
        // Each call builds a fresh listener and passes it to the conversation. Both callbacks only
        // refresh the adapter, and they skip that when the list they receive is null or empty.
        com.umeng.fb.d.a_2.c_2 listener = new com.umeng.fb.d.a_2.c_2()
        {
            @Override
            public void a(List<d_2> replyList)
            {
                if (replyList == null || replyList.size() == 0) 
                {
                    return;
                }
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void b(List<c_2> replyList)
            {
                if (replyList == null || replyList.size() == 0)
                {
                    return;
                }
                mAdapter.notifyDataSetChanged();
            }
        };

        // Null after onDestroy or after a failed setup; a poll tick then does nothing.
        if (mDefaultConversation != null)
        {
            mDefaultConversation.a(listener);
        }  
    }

    /**
     * Keeps no copy of the rows; every call reads mDefaultConversation.a(), so
     * notifyDataSetChanged is enough after the conversation changes.
     */
    class ReplyAdapter extends BaseAdapter
    {
        Context context;

        LayoutInflater inflater;

        public ReplyAdapter(Context c)
        {
            this.context = c;
            inflater = LayoutInflater.from(this.context);
        }

        @Override
        public int getCount()
        {
            List<d_2> list = null;
            if (mDefaultConversation != null)
            {
                list = mDefaultConversation.a();
            }

            // Gives 0 when the conversation or its list is null, so the list view shows no rows in
            // that state.
            return list != null ? list.size() : 0;
        }

        @Override
        public int getItemViewType(int position)
        {
            d_2 reply = mDefaultConversation.a().get(position);
            // Items that are c_2 get type 1 and the other layout, and all others get type 0. The
            // value must stay below getViewTypeCount's 2.
            return reply instanceof c_2 ? 1 : 0;
        }

        @Override
        public int getViewTypeCount()
        {
            // Must cover both values getItemViewType returns, so a recycled row is only reused for
            // a row of the same type and layout.
            return 2;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            final int type = getItemViewType(position);
            ReplyHolder holder = null;
            // A new row picks its layout by type and caches its three text views in a ReplyHolder
            // tag. A recycled row reuses the tag, which matches because recycling keeps to the
            // view type.
            if (convertView == null)
            {
                if (type == 1)
                {
                    convertView = inflater.inflate(R.layout.umeng_fb_list_item_taobao, parent, false);
                }
                else
                {
                    convertView = inflater.inflate(R.layout.umeng_fb_list_item_user, parent, false);
                }

                holder = new ReplyHolder();

                holder.timeHm = (TextView) convertView.findViewById(R.id.tv_date_hm);
                holder.dateYmd = (TextView) convertView.findViewById(R.id.tv_date_ymd);
                holder.content = (TextView) convertView.findViewById(R.id.umeng_fb_reply_content_text);
                convertView.setTag(holder);
            }
            else
            {
                holder = (ReplyHolder) convertView.getTag();
            }
            
            if (mDefaultConversation != null && mDefaultConversation.a() != null)
            {
                d_2 reply = mDefaultConversation.a().get(position);
                Date date = reply.c();
                // The day header shows only when this item falls on a different calendar day than
                // the item before. For example, items at 10:05 and 18:40 on one day give the
                // second row a hidden header, while the next day's first item shows it again.
                if (position > 0)
                {
                    d_2 replyPre = mDefaultConversation.a().get(position - 1);
                    Date preDate = replyPre.c();
                    if (date.getYear() == preDate.getYear() && date.getMonth() == preDate.getMonth() && date.getDate() == preDate.getDate())
                    {
                        holder.dateYmd.setVisibility(View.GONE);
                    }
                    else {
                        holder.dateYmd.setVisibility(View.VISIBLE);
                        holder.dateYmd.setText(DateFormatter.dateFormat.format(date));
                    }
                }
                // The first row always shows its day header, as there is no earlier item to
                // compare with.
                if (position == 0)
                {
                    holder.dateYmd.setVisibility(View.VISIBLE);
                    holder.dateYmd.setText(DateFormatter.dateFormat.format(date));
                }
                holder.timeHm.setText(DateFormatter.timeFormat.format(date));
                // Pads the text with two spaces on each side.
                holder.content.setText("  " + reply.b() + "  ");
            }
            
            return convertView;
        }

        @Override
        public Object getItem(int position)
        {
            return (mDefaultConversation != null && mDefaultConversation.a() == null) ? null : mDefaultConversation.a().get(position);
        }

        @Override
        public long getItemId(int position)
        {
            // The position doubles as the id, so ids are not stable when items are added before
            // it.
            return position;
        }

        class ReplyHolder
        {
            TextView timeHm;

            TextView content;
            
            TextView dateYmd;
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
    }

    @Override
    protected void onDestroy()
    {
        // With the references gone, a late sync call skips its work. Removing mTasks ends the
        // six-second loop before the activity goes away.
        if (mAgent != null)
        {
            mAgent = null;
        }
        if (mDefaultConversation != null)
        {
            mDefaultConversation = null;
        }
        mHandler.removeCallbacks(mTasks);
        
        super.onDestroy();
    }
}
