/*
 * Fills a list of magazine chapters from MookManifest entries. Each row shows a title and a
 * favorite count, plus either a picture loaded through the image cache or, when there is no
 * picture URL, the description. getView stores each row's position as its tag, and one shared
 * click listener reads it back to log a tracking event and open MagazineActivity at that chapter.
 * The magazine id given at construction is passed to the activity and also picks the local folder
 * where pictures are cached.
 */
package com.taobao.reader.magazine.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.taobao.reader.R;
import com.taobao.reader.magazine.MookUri;
import com.taobao.reader.reader.ui.activity.MagazineActivity;
import com.taobao.reader.task.http.response.json.MookManifest;
import com.taobao.statistic.CT;
import com.taobao.statistic.TBS;

import unnamed.ImageCache;
import unnamed.ImageSizeHelper;
import unnamed.ReaderRuntime;
import unnamed.StoragePaths;

public class MookMenuListAdapter extends ArrayAdapter<MookManifest> {
    private Context mContext;
    private String mItemId;	/* magazine item id */
    private ImageCache mImageCacheMgr;
    /**
     * One listener serves every row; the position comes from the tag set in getView, and the range
     * check drops a tag that no longer fits the data, for example after the list shrank.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mContext == null) {
                return;
            }
            int pos = ((Integer) v.getTag()).intValue();
            if (pos < 0 || pos >= getCount())
            	return;
            MookManifest chapter = getItem(pos);
            if (chapter != null) {
            	TBS.Adv.trackControl(CT.Button, "mookMenuItemClick");
            	MagazineActivity.startMagazineActivity(mContext, mItemId, chapter.itemId);
            }
        }
    };

    public MookMenuListAdapter(Context context, String itemId) {
        // Resource id 0 is passed because getView inflates and binds every row itself.
        super(context, 0);
        mContext = context;
		mImageCacheMgr = ReaderRuntime.getInstance().getDownloader();
        mItemId = itemId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View view = convertView;

        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.mook_menu_list_item, null);
        }

        MookManifest itemData = getItem(position);

        if (itemData != null) {

            ImageView itemPicView = (ImageView) view.findViewById(R.id.iv_mook_menu_pic);

            TextView titleView = (TextView) view.findViewById(R.id.tv_mook_menu_title);
            TextView desView = (TextView) view.findViewById(R.id.tv_mook_menu_des);
            TextView praiseView = (TextView) view.findViewById(R.id.tv_mook_menu_praise);

            String title = itemData.itemName;
            String url = itemData.picUrl;
            String des = itemData.description;
            long praises = itemData.favoriteCount;

            // The picture and the description never show together: with no URL the picture is
            // hidden and the description shows if it is non-empty; with a URL the description is
            // hidden.
            if (TextUtils.isEmpty(url)) {
                itemPicView.setVisibility(View.GONE);
                if (!TextUtils.isEmpty(des)) {
                    desView.setText(des);
                    desView.setVisibility(View.VISIBLE);
                } else {
                    desView.setVisibility(View.GONE);
                }
            } else {
                desView.setVisibility(View.GONE);
                // A recycled row would otherwise keep the previous chapter's picture until the new
                // one arrives.
                itemPicView.setImageDrawable(null);
                ImageSizeHelper.fitImageHeight(mContext,
                		url,
                        itemPicView,
                        mContext.getResources().getDimensionPixelSize(R.dimen.mook_menu_list_left_space));
                itemPicView.setVisibility(View.VISIBLE);
                if(mImageCacheMgr != null) {
                	// The request URL carries the dimension suffix, while the cache file name
                	// comes from the bare URL inside this magazine's folder; the chapter's item id
                	// is the cache key.
                	String requestUrl = url + MookUri.appendDimmenSuffix(url).toString();
					mImageCacheMgr.loadBitmapByUrl(""+itemData.itemId,
							200, requestUrl,
							StoragePaths.getInstance().getMookDir(mItemId) + MookUri.getFileName(url),
							itemPicView);
                }
            }

            titleView.setText(title);
            praiseView.setText(praises + "");

            // Tag and listener are only set for a non-null item, so such a row keeps whatever a
            // recycled view already carried.
            view.setTag(Integer.valueOf(position));
            view.setOnClickListener(mOnClickListener);

        }

        return view;
    }

}
