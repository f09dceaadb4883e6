/*
 * Builds the request URL for a serial book's extra info and parses the reply. getApiUrl turns the
 * item id and any chapter ids into numbers before placing them in the query. syncPaser decodes the
 * reply as UTF-8 JSON and copies the ebookChapters and skuId strings into a SerialBookExtraInfo.
 */
package com.taobao.reader.purchase.manager;

import android.content.Context;
import android.taobao.apirequest.ApiCallback;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.taobao.reader.b.RequestBuilder;
import com.taobao.reader.h.ReaderConfig;

import java.io.UnsupportedEncodingException;

import org.json.JSONArray;

public class SerialBookExtraInfoHelper implements ApiCallback {
	private String mItemId;
	private String[] mChapterIds;
	private int mDataType;
	private Context mContext;

	public SerialBookExtraInfoHelper(Context context, String itemId, String[] chapterIds, int dataType) {
        mContext = context;
	    mItemId = itemId;
        mContext = context;
        mChapterIds = chapterIds;
        mDataType = dataType;
    }

	@Override
	public String getApiUrl() {
		RequestBuilder request = new RequestBuilder();
		// Long.parseLong throws NumberFormatException if mItemId is null or not numeric, so
		// callers must pass a numeric id.
		request.put("itemId", Long.parseLong(mItemId));

		JSONArray chapters = new JSONArray();

		// chapterIds is added only when the array is non-empty; each id is parsed to a long, so
		// "42" becomes 42.
		if(mChapterIds != null && mChapterIds.length > 0) {
			for(int i = 0; i < mChapterIds.length; i++) {
				long temp = Long.parseLong(mChapterIds[i]);
				chapters.put(temp);
			}
			request.put("chapterIds", chapters);
		}
		// dataType is always sent, whether or not chapter ids were given.
		request.put("dataType", mDataType);

		String apiUrl = request.toUrl(ReaderConfig.getSerialBookExtraInfoApi());
		return apiUrl;
	}

	@Override
	public Object syncPaser(byte[] data) {
		SerialBookExtraInfo info = new SerialBookExtraInfo();
		String value;
		try {
			value = new String(data, "UTF-8");
			JSONObject root = JSON.parseObject(value);
			if (root.containsKey("ebookChapters")) {
				info.ebookChapters = root.getString("ebookChapters");
			}
			if (root.containsKey("skuId")) {
				info.skuId = root.getString("skuId");
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		return info;
	}

	public static class SerialBookExtraInfo {
		public String skuId;
		public String ebookChapters;
	}

}
