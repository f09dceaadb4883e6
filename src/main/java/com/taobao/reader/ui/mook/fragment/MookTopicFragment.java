/*
 * Lists the magazines of one topic, reusing a base list fragment that is given the adapter, the
 * list view and a loader built around topicId. newInstance stores the id under "extra-id", and
 * onCreate reads it back. On the first non-null topic, a header image is added whose height is
 * scaled from a width and height read out of its URL, and the topic name becomes the activity
 * title. Pulling works only from the end of the list.
 */
package com.taobao.reader.ui.mook.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.taobao.reader.R;
import com.taobao.reader.reader.widget.pullrefresh.PullToRefreshBase;
import com.taobao.reader.reader.widget.pullrefresh.PullToRefreshListView;
import com.taobao.reader.task.http.response.json.MookManifest;
import com.taobao.reader.task.http.response.json.MookTopic;
import com.taobao.reader.ui.mook.widget.MookMagazineListAdapter;

import unnamed.DataLoader2;
import unnamed.MookTopicRequest;
import unnamed.NumberUtil;
import unnamed.StringUtils2;

public class MookTopicFragment extends BaseListMookFragment {
    public long         topicId;
    private View        contentView;

    private boolean    headerAdded    = false;

    @Override
    public void onDataChange(Object data) {
        onTopicLoaded((MookTopic) data);
    }

    public static MookTopicFragment newInstance(long id) {
        MookTopicFragment fragment = new MookTopicFragment();
        Bundle args = new Bundle();
        args.putLong("extra-id", id);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments must be non-null, as it is for instances made by newInstance; a missing
        // "extra-id" gives 0.
        topicId = getArguments().getLong("extra-id");
    }
 
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // 关联主题布局
        contentView = inflater.inflate(R.layout.mook_topic_fragment, null);
        return contentView;
    }

    @Override
    public DataLoader2<MookTopic> createDataLoader() {
        // The loader receives the adapter as well as the topic id.
        return new MookTopicRequest(getActivity(), adapter, topicId);
    }

    @Override
    protected ArrayAdapter<MookManifest> createAdapter() {
        return new MookMagazineListAdapter(getActivity(), R.layout.mook_magazine_item);
    }

    @Override
    protected PullToRefreshListView createListView() {
        return (PullToRefreshListView) contentView.findViewById(R.id.lv_mook_topic);
    }

    public void onTopicLoaded(MookTopic data) {
        if (data == null) {
            // Null data skips all header work and goes straight to the base class.
            super.onDataChange(data);
        } else {
            // 更新信息
            if (!this.headerAdded) {
                // The flag is set before the picUrl check, so the header and title are attempted
                // only for the first non-null topic, even when that topic has no picture.
                this.headerAdded = true;
                if (!TextUtils.isEmpty(data.picUrl)) {
                    // 头图url
                    String bannerUrlString =data.picUrl;
                    

                    // The adapter is detached so the header can be added, then attached again once
                    // the header is in place.
                    listView.setAdapter(null);
                    ListView refreshableView = listView.getRefreshableView();
                    View headerView = LayoutInflater.from(getActivity()).inflate(R.layout.mook_topic_header, refreshableView, false);
                    ImageView imageView = (ImageView)headerView.findViewById(R.id.iv_topic_banner);
                    
                    // 获取头图的图片大小
                    String picutrueW = "0";
                    String picutrueH = "0";
                    // The size is read from the last two "-" pieces of the URL. For a URL ending
                    // in "-640-320.jpg", the width text is "640" and the height comes from
                    // "320.jpg" cut at "." by StringUtils2.substringBefore. With fewer than two
                    // pieces both stay "0".
                    String[] subs = bannerUrlString.split("-");
                    if(subs != null && subs.length >= 2) {
                        int len = subs.length;
                        String h = subs[len - 1];
                        picutrueW = subs[len - 2];
                        picutrueH = StringUtils2.substringBefore(h,".");
                    }
                    float picW =NumberUtil.parseFloat(picutrueW) ;
                    float picH = NumberUtil.parseFloat(picutrueH);
                    if(picW > 0 && picH > 0) {
                        // The height keeps the picture's aspect ratio at the list's current width.
                        // A 1080px-wide list and a 640×320 picture give 1080 / 640 × 320 = 540.
                        float newH = refreshableView.getWidth()/picW * picH;
                        AbsListView.LayoutParams params = (AbsListView.LayoutParams)imageView.getLayoutParams() ;
                        // Adding 0.5 before the int cast rounds a positive height to the nearest
                        // pixel.
                        params.height = (int) (newH + 0.5);
                        params.width = AbsListView.LayoutParams.FILL_PARENT;
                        imageView.setLayoutParams(params);
                    } else {
                        // Without a usable size the image wraps its content.
                        imageView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.WRAP_CONTENT, AbsListView.LayoutParams.WRAP_CONTENT)) ;
                    }
                    
                    loadImage(data.picUrl, imageView);
                    listView.addHeadView(headerView);
                    // 列表开始加载
                    listView.setAdapter(adapter);
                }
                
                if (!TextUtils.isEmpty(data.name)) {
                    this.setActivityTitle(data.name);
                }
            }

            // Every non-null topic is passed on to the base class after the header step.
            super.onDataChange(data);
        }
    }

    @Override
    protected boolean isBroadcastRequired() {
        return true;
    }

    @Override
    protected PullToRefreshBase.Mode getRefreshMode() {
        // Pull-to-refresh works only from the end of the list.
        return PullToRefreshBase.Mode.PULL_FROM_END;
    }

}
