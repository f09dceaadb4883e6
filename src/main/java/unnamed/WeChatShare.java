/*
 * Sends shares to WeChat chat or timeline through a ShareApi created on the first buildMessage.
 * buildMessage turns a ShareFlags into a WxSendRequest whose media is chosen from the flags in
 * shareType, and shortens matching book store links with a blocking HTTP call. send then hands the
 * request to the API and records this instance in a static field. The result arrives later through
 * handleResponse, which callers reach via current(), and release clears that field along with all
 * other state.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.taobao.reader.R;
import com.taobao.statistic.CT;
import com.taobao.statistic.TBS;
import com.tencent.mm.sdk.openapi.WXImageObject;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;

import java.io.IOException;
import java.util.Map;

import unnamed.WxSendMessages.WxSendRequest;

public class WeChatShare extends ShareSender {
	/**
	 * Share awaiting a WeChat result, set by send and cleared by handleResponse or by release of
	 * the same instance. A single static slot means only the latest send is tracked.
	 */
	private static WeChatShare pendingShare;
	private boolean isTimeline;
	private Context context;
	private ShareApi wxApi;
	private int[] supportedTypes;
	private WxSendRequest request;

	/**
	 * 正在等待微信返回结果的分享
	 */
	public static WeChatShare current() {
		return pendingShare;
	}

	/**
	 * Keeps the application context rather than the activity itself.
	 */
	public WeChatShare(Activity activity, boolean isTimeline) {
		super(activity.getApplicationContext());
		this.context = activity.getApplicationContext();
		this.isTimeline = isTimeline;
	}

	/**
	 * Creates and registers the API at most once; once release has nulled context, it is never
	 * recreated.
	 */
	private void initApi() {
		if (wxApi == null && context != null) {
			wxApi = ApiFactory.create(context, "WECHAT_APP_ID", true);
			wxApi.registerApp("WECHAT_APP_ID");
		}
	}

	@Override
	public int[] getSupportedTypes() {
		if (supportedTypes == null) {
			// Every type includes title and description, and four of the six also include a
			// thumbnail.
			supportedTypes = new int[] {
					// 图文+网页
					ShareFlags.FLAG_TITLE | ShareFlags.FLAG_DESCRIPTION
							| ShareFlags.FLAG_THUMBNAIL
							| ShareFlags.FLAG_WEBPAGE,
					// 图文 + 图片链接
					ShareFlags.FLAG_TITLE | ShareFlags.FLAG_DESCRIPTION
							| ShareFlags.FLAG_THUMBNAIL
							| ShareFlags.FLAG_IMAGE_URL,
					// 图文 + 图片数据
					ShareFlags.FLAG_TITLE | ShareFlags.FLAG_DESCRIPTION
							| ShareFlags.FLAG_THUMBNAIL
							| ShareFlags.FLAG_IMAGE_DATA,
					// 图文
					ShareFlags.FLAG_TITLE | ShareFlags.FLAG_DESCRIPTION
							| ShareFlags.FLAG_THUMBNAIL,
					// 网页
					ShareFlags.FLAG_TITLE | ShareFlags.FLAG_DESCRIPTION
							| ShareFlags.FLAG_WEBPAGE,
					// 纯文字
					ShareFlags.FLAG_TITLE | ShareFlags.FLAG_DESCRIPTION };
		}
		return supportedTypes;
	}

	@Override
	public int getThumbMaxBytes(int shareType) {
		// The 32 KB thumbnail limit and the 10 MB image limit apply whatever shareType is.
		return 32 * 1024;
	}

	@Override
	public int getImageMaxBytes(int shareType) {
		return 10 * 1024 * 1024;
	}

	@Override
	protected void buildMessage(ShareFlags m) {
		initApi();
		if (wxApi != null) {
			request = new WxSendRequest();
			WXMediaMessage msg;
			int type = m.shareType;
			// Media is chosen by the first match: webpage, then image URL, then image data,
			// otherwise a text-only message. Title, description and thumbnail are applied
			// afterwards for every kind.
			if ((ShareFlags.FLAG_WEBPAGE & type) == ShareFlags.FLAG_WEBPAGE) {
				String linkUrl = m.linkUrl;
				// Sets the ref_ query parameter to a different value for timeline and chat, so the
				// link records which scene it was shared to.
				if (isTimeline) {
					linkUrl = UrlUtil.replaceParam(linkUrl, "ref_",
							"app_share_quan");
				} else {
					linkUrl = UrlUtil.replaceParam(linkUrl, "ref_",
							"app_share_weixin");
				}

				WXWebpageObject object = new WXWebpageObject();
				String shortUrl = null;
				// Only http links matching this pattern are shortened, and the request runs
				// synchronously on the calling thread. An IO error, unparsable JSON, a non-zero
				// resultCode or status, or a null urls map leaves shortUrl null, so the long link
				// is used.
				if (linkUrl.matches("http://.*bookstore.example.*")) {
					String shorUrlApi = UrlUtil.replaceParam(
							UrlBuilder.getTinyUrlsUrl(), "urls", linkUrl);
					HttpRequester hr = new HttpRequester(
							ReaderUtils.appendCommonParams(context, shorUrlApi),
							null,
							null,
							"utf-8",
							0);
					String response = null;
					try {
						response = hr.execute(2);
					} catch (IOException e) {
					}
					if (response != null) {
						Gson gson = new Gson();
						try {
							ShareResponse shareResponse = gson.fromJson(
									response, ShareResponse.class);
							if (shareResponse != null) {
								if (shareResponse.resultCode == 0
										&& shareResponse.status == 0
										&& shareResponse.urls != null) {
									// If the map holds several URLs, the last value iterated is
									// used.
									for (String url : shareResponse.urls
											.values()) {
										shortUrl = url;
									}
								}
							}
						} catch (RuntimeException e) {
							e.printStackTrace();
						}
					}
				}
				if (shortUrl == null) {
					shortUrl = linkUrl;
				}
				object.webpageUrl = shortUrl;
				msg = new WXMediaMessage(object);
				// Transaction ids are a kind prefix followed by the current time in milliseconds;
				// the text-only case uses the bare time.
				request.transaction = makeTransactionId("webpage");
			} else if ((ShareFlags.FLAG_IMAGE_URL & type) != 0) {
				WXImageObject obj = new WXImageObject();
				obj.imageUrl = m.imageUrl;
				msg = new WXMediaMessage(obj);
				request.transaction = makeTransactionId("img");
			} else if ((ShareFlags.FLAG_IMAGE_DATA & type) != 0) {
				WXImageObject im = new WXImageObject();
				im.imageData = m.imageData;
				msg = new WXMediaMessage(im);
				request.transaction = makeTransactionId("img");
			} else {
				msg = new WXMediaMessage();
				request.transaction = makeTransactionId(null);
			}
			msg.title = m.title;
			msg.description = m.description;
			if ((ShareFlags.FLAG_THUMBNAIL & type) != 0) {
				msg.thumbData = m.thumbData;
			}

			// Scene 1 is used for timeline and 0 for chat.
			request.scene = isTimeline ? 1 : 0;
			request.message = msg;
		}
	}

	@Override
	protected void send() {
		// The tracking event is sent only when tag is non-empty.
		if (!TextUtils.isEmpty(tag))
			TBS.Adv.trackControl(CT.Button, "weixin_" + tag + "_start");
		// Without an API and request from buildMessage, the listener gets error code 3 with the
		// args-error text.
		if (wxApi != null && request != null) {
			pendingShare = this;
			wxApi.sendRequest(request);
			if (listener != null)
				listener.onFailure();
		} else {
			if (listener != null && context != null)
				listener.onError(3, context
						.getString(R.string.select_share_component_args_error));
		}
	}

	private String makeTransactionId(String type) {
		return type == null ? String.valueOf(System.currentTimeMillis())
				: (type + System.currentTimeMillis());
	}

	@Override
	public Drawable getIcon() {
		return context == null ? null
				: isTimeline ? context.getResources().getDrawable(
						R.drawable.wechat_timeline_icon) : context
						.getResources().getDrawable(R.drawable.wechat_icon);
	}

	@Override
	public String getLabel() {
		return context == null ? null
				: isTimeline ? context.getResources().getString(
						R.string.share_apps_wechat_timeline) : context
						.getResources().getString(R.string.share_apps_wechat);
	}

	@Override
	public String getComponentName() {
		return isTimeline ? "com.tencent.mm.ui.tools.ShareToTimeLineUI"
				: "com.tencent.mm.ui.tools.ShareImgUI";
	}

	public ShareApi getApi() {
		return wxApi;
	}

	/**
	 * Clears the pending share first, so a repeated response for it finds nothing via current().
	 * Codes other than 0, -2 and -4 notify no listener.
	 */
	public void handleResponse(int errCode) {
		pendingShare = null;
		switch (errCode) {
		// 成功
		case 0:
			if (!TextUtils.isEmpty(tag))
				TBS.Adv.trackControl(CT.Button, "weixin_" + tag + "_success");
			if (listener != null)
				listener.onSuccess();
			break;
		// 用户取消
		case -2:
			if (listener != null)
				listener.onCancel();
			break;
		// 授权失败
		case -4:
			// Reported to the listener as error code 4, and only while context is still set.
			if (listener != null && context != null)
				listener.onError(4, context
						.getString(R.string.select_share_component_auth_error));
			break;
		}
	}

	@Override
	public void release() {
		// Clears the static slot only if it still points to this instance, leaving another
		// sender's pending share in place.
		if (pendingShare == this) {
			pendingShare = null;
		}
		context = null;
		wxApi = null;
		request = null;
		supportedTypes = null;
	}

	/**
	 * Gson target for the shortening service's JSON reply, mapping short URLs under urls; Gson can
	 * use the private no-argument constructor.
	 */
	static class ShareResponse {
		@SerializedName("resultCode")
		public int resultCode;
		@SerializedName("status")
		public int status;
		@SerializedName("urls")
		public Map<String, String> urls;

		private ShareResponse() {
		}
	}
}
