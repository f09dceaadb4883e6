/*
 * Exposes device-side actions to page script. It shares through a lazily created ShareManager,
 * plays two preloaded sound effects and handles gift completion. It also builds a JSON summary of
 * client and device details, signs with the current user's token and routes to other screens via
 * JumpRouter. All of these use the activity given at construction, and destroy only clears that
 * reference.
 */
package com.taobao.reader.ui.mall.manager;

import android.app.Activity;
import android.os.Build;

import android.taobao.util.DeviceInfo;
import com.taobao.common.util.ActivityNavigator;
import com.taobao.common.util.SoundPlayer;
import com.taobao.reader.R;
import com.taobao.reader.constant.AppConstants;
import com.taobao.reader.model.User;
import com.taobao.reader.app.AppContext;
import com.taobao.reader.provider.BookProvider;
import com.taobao.reader.util.JumpRouter;
import com.taobao.reader.util.SignUtil;
import com.taobao.reader.reader.ui.widget.ShareManager;
import com.taobao.reader.ui.mall.activity.SecondWebBrowserActivity;
import com.taobao.statistic.CT;
import com.taobao.statistic.TBS;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 此类主要处理一些与系统交互相关的接口，诸如分享、播放音效等
 * 
 */
public class WebBrowserJsNativeUtil {
	
	@SuppressWarnings("unused")
	private static final String TAG = "WebBrowserJsNativeUtil";

	private Activity mActivity;
	private ShareManager mShManager;
	private SoundPlayer mPlayMusic = null;

	public WebBrowserJsNativeUtil(Activity activity) {
		mActivity = activity;
		// Both sounds are loaded up front, so the play methods can select them by the same
		// resource ids.
		int [] sounds = new int[] {
				R.raw.shake_match,
				R.raw.shake_sound_male
				};
		mPlayMusic = new SoundPlayer(mActivity, sounds);
	}
	
	/**
	 * 分享
	 * @param shareInfo 分享内容
	 */
	public void share(String shareInfo) {
		// Both shorter overloads pass null for the missing title, link or image and end in the
		// four-argument form.
		share(null, shareInfo, null, null);
	}
	
	/**
	 * 分享
	 * @param title 分享标题
	 * @param shareInfo 分享内容
	 * @param linkUrl 链接地址
	 */
	public void share(String title, String shareInfo, String linkUrl) {
		share(title, shareInfo, linkUrl, null);
	}
	
	/**
	 * 分享
	 * @param title 分享标题
	 * @param shareInfo 分享内容
	 * @param linkUrl 链接地址
	 * @param imgUrl 图片地址
	 */
	public void share(String title, String shareInfo, String linkUrl, String imgUrl) {
		TBS.Adv.trackControl(CT.Button, "bookdeailshare");
		
		if (mShManager == null) {
			mShManager = new ShareManager(mActivity);
		}
		mShManager.share(title, shareInfo, linkUrl, imgUrl, 2);
	}
	
	/**
	 * 礼品领取完成后的处理
	 */
	public void giftGoted() {		
		// The gift state refresh and the status update with 8 for a logged-in user run first. The
		// activity is closed last, and only when it is a SecondWebBrowserActivity.
		AppContext.getInstance().getUserManager().refreshGiftState();
		TBS.Adv.trackControl(CT.Button, "giftgoted");
        User user = AppContext.getInstance().getCurrentUser();
		if(user!=null) {
            BookProvider.updateStatus(mActivity, user.getUserId(), 8);
		}
		if(mActivity != null && mActivity instanceof SecondWebBrowserActivity){
        	mActivity.finish();
        }
	}
	
	/**
	 * WebBrowserJsNativeUtil的客户端能力列表
	 * @return json码
	 */
	public String getClientInfo() {
		JSONObject json = new JSONObject();
		String strResult = null;
		try {
			// Spaces in the model name become underscores; for example, model "Nexus 5" gives app
			// "androidNexus_5".
			json.put("app", "android" + android.os.Build.MODEL.replace(" ", "_"));
			json.put("appver", Integer.toString(ActivityNavigator.getVersionCode(mActivity)));
			json.put("imsi", DeviceInfo.getImsi(mActivity));
			json.put("imei", DeviceInfo.getImei(mActivity));
			json.put("ttid", AppConstants.TTID);
			
			// 保存机器信息
			json.put("build_model", android.os.Build.MODEL);
			json.put("build_product", android.os.Build.PRODUCT);
			strResult = json.toString();
		} catch (JSONException e) {
			e.printStackTrace();
			strResult = json.toString();
		}
		
		// 返回结果		
		return strResult;
	}
	
	/**
	 * 获取签名的值
	 * @return 签名的值
	 */
	public String sign() {
		User user = AppContext.getInstance().getCurrentUser();
		// With no current user, the page receives null instead of a signature.
		if (user == null) {
			return null;
		}
		
		// The client string here has a hyphen, for example "android-Nexus_5", unlike the app value
		// in getClientInfo.
		return SignUtil.sign(mActivity, user.getToken(), 
				"android-" + android.os.Build.MODEL.replace(" ", "_"), Integer
				.toString(ActivityNavigator.getVersionCode(mActivity)));
	}
	
	public void destroy() {
		mActivity = null;
	}
	
	/**
	 * 播放匹配音效
	 */
	public void playMusicMatch() {
		if(mPlayMusic != null) {
			mPlayMusic.play(R.raw.shake_match, 0);
		}
	}
	
	/**
	 * 播放男声音效
	 */
	public void playMusicMale() {
		if(mPlayMusic != null) {
			mPlayMusic.play(R.raw.shake_sound_male, 0);
		}
	}
	
	/**
	 * 跳到不同的场景
	 * @param from 跳转类型
	 * @param info json参数
	 */
	public void jump(String from, String info) {
		// The jump type and JSON info are passed to JumpRouter unchanged along with the activity.
		JumpRouter.jump(mActivity, from, info);
	}
	
}
