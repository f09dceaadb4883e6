/*
 * Builds the request URL for the item-rates API and turns the response bytes into a PageDataObject
 * of CommentItem rows. setParam must be called before getApiUrl, because getApiUrl reads every
 * query value from that Parameter, including "page" and "n", which are sent as pageNo and
 * pageSize. syncPaser copies the server status into errorCode/errStr, parses "total", and fills
 * one CommentItem per element of "rateList".
 */
package com.taobao.business.comment.protocol;

import android.taobao.apirequest.ApiResponse;
import android.taobao.apirequest.TaoApiRequest;
import android.taobao.common.SDKConfig;
import android.taobao.common.dataobject.PageDataObject;
import android.taobao.common.i.DLConnectorHelper;
import android.taobao.util.Parameter;
import android.taobao.util.TaoLog;

import com.taobao.business.comment.dataobject.CommentItem;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class CommentConnectorHelper implements DLConnectorHelper {

	/**
	 * Read once when the helper is constructed, so a later change to the global base URL does not
	 * affect this helper.
	 */
	public String baseUrl = SDKConfig.getInstance().getGlobalBaseUrl();
	private Parameter param;

	public final static String PARAM_HASRATECONTENT = "hasRateContent";
	public final static String PARAM_AUCTIONNUMID = "auctionNumId";
	public final static String PARAM_RATETYPE = "rateType";
	public final static String PARAM_ORDERTYPE = "orderType";

	@Override
	public String getApiUrl() {
		TaoApiRequest request = new TaoApiRequest();
		request.addParams("api", "mtop.wdetail.getItemRates");
		request.addParams("v", "1.0");
		request.addDataParam(PARAM_HASRATECONTENT, param.getValue("hasRateContent"));
		request.addDataParam(PARAM_AUCTIONNUMID, param.getValue("auctionNumId"));
		request.addDataParam(PARAM_RATETYPE, param.getValue("rateType"));
		request.addDataParam(PARAM_ORDERTYPE, param.getValue("orderType"));
		request.addDataParam("pageNo", param.getValue("page"));
		request.addDataParam("pageSize", param.getValue("n"));
		String url = request.generalRequestUrl(baseUrl);
		TaoLog.Logd("Taobao", "detail comment url:" + url);
		return url;
	}

	@Override
	public Object syncPaser(byte[] is) {
		PageDataObject pageData = new PageDataObject();
		try {
			ApiResponse response = new ApiResponse();
			String str = new String(is, "UTF-8");
			TaoLog.Logd("Taobao", "detail comment url-resp:" + str);
			response.parseResult(str);
			if (response.success) {
				pageData.errorCode = response.errCode;
				pageData.errStr = response.errInfo;
				if (response.data.has("total")) {
					String totalnum = response.data.getString("total").trim();
					pageData.totalnum = Integer.parseInt(totalnum);
				}
				if (response.data.has("rateList")) {
					JSONArray parray = response.data.getJSONArray("rateList");
					// An empty rateList leaves pageData.data unset rather than setting it to a
					// zero-length array.
					if (parray.length() > 0) {
						pageData.data = new CommentItem[parray.length()];
						for (int i = 0; i < parray.length(); i++) {
							JSONObject p = parray.getJSONObject(i);
							CommentItem item = new CommentItem();
							// getString throws if one of these required fields is missing, and
							// that failure sends the whole page to the catch block.
							item.buyerID = p.getString("userId");
							item.buyerNick = p.getString("userNick");
							item.buyerRank = p.getString("userStar");
							item.annoy = p.getString("annoy");
							item.rateType = p.getString("rateType");
							item.content = p.getString("feedback");
							item.date = p.getString("feedbackDate");
							if (p.has("reply"))
								item.reply = p.getString("reply");
							// SKU pairs are joined as "key:value" with two trailing spaces each,
							// in the order JSONObject returns its keys, and the final two spaces
							// are then cut off. For example, {color:red, size:L} becomes
							// "color:red  size:L".
							if (p.has("skuMap")) {
								JSONObject jso = p.getJSONObject("skuMap");
								Iterator<String> iter = jso.keys();
								String sku = "";
								while (iter.hasNext()) {
									String key = iter.next();
									String value = jso.getString(key);
									sku += key + ":" + value + "  ";
								}
								// An empty skuMap yields "", which fails this check, so item.sku
								// is left unchanged.
								if (sku.length() > 2)
									item.sku = sku.substring(0, sku.length() - 2);
							}
							pageData.data[i] = item;
						}
					}
				}
			} else {
				pageData.errorCode = "1";
				pageData.errStr = response.errInfo;
				// A "NO_RATES" error is turned into a successful empty page with total 0, so the
				// list shows no comments instead of an error.
				if (response.errCode.contains("NO_RATES")) {
					pageData.errorCode = "SUCCESS";
					pageData.errStr = response.errInfo;
					pageData.totalnum = 0;
				}
			}
			return pageData;
		} catch (Exception e) {
			pageData.errorCode = "1";
			e.printStackTrace();
		}
		return pageData;
	}

	@Override
	public void setParam(Parameter parameter) {
		this.param = parameter;
	}

}
