/*
 * Submits a star score for one item to the cloud sync URL and reports the server's answer to a
 * ScoreListener. commitScore and commit build a JSON request, run it in a StarUploadTask and
 * return at once, with 0 for started or a negative code; commit sends the common parameters
 * without a score entry. The task parses the reply and sends the outcome to the handler as a
 * message code: negative codes reach onCommitResult, and other codes, in hundredths, reach
 * onScore. Starting a new upload detaches and cancels the previous one.
 */
package unnamed;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;

import com.taobao.reader.dataobject.UserDO;
import com.taobao.statistic.CT;
import com.taobao.statistic.TBS;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StarCommitter {
	/**
	 * May be set after a commit starts, because it is read only when a result message is handled.
	 */
	private ScoreListener listener;
	private Context context;
	private long itemId;
	private StarUploadTask uploadTask;
	// negative messages are error codes, others are the returned score in hundredths
	private Handler handler = new Handler(){

		// Built with the no-argument Handler constructor, so messages are handled on the thread
		// that created this StarCommitter, and that thread needs a Looper.
		@Override
		public void handleMessage(Message msg) {
			// -1 is a server status of -1, -2 any other nonzero status, -3 an unparseable reply; 0
			// or more is the score, so 450 reaches onScore as 4.5.
			if(msg.what < 0){
				TBS.Adv.trackControl(CT.Button, "commitstarerror");
				if(listener != null){
					listener.onCommitResult(msg.what);
				}
			}else{
				TBS.Adv.trackControl(CT.Button, "commitstarsuccess");
				if(listener != null){
					listener.onScore(toScore(msg.what));
				}
			}
		}
	};
	
	/**
	 * Converts hundredths to a score: 450 gives 4.5.
	 */
	public static float toScore(int score){
		return (float) (score / 100.0);
	}

	/**
	 * Inverse of toScore, truncating toward zero: 4.567 gives 456.
	 */
	public static int toStarCount(float score){
		return (int)(score*100);
	}
	
	static class StarUploadTask extends UploadRequest{
		/**
		 * Cleared by the committer when the task is replaced, and every send checks it, so a
		 * replaced task's reply sends no message.
		 */
		private StarCommitter owner;
		
		public StarUploadTask(InputStream uploadStream, String url, StarCommitter manager) {
			super(uploadStream, url);
			this.owner = manager;
		}

		@Override
	    protected void doWork() {
	        // super.doWork() performs the upload; the reply is then read as a JSON object with a
	        // status field.
	        super.doWork();
			String rep = this.getResponse();
			JSONObject jsObj = null;
			try{
				jsObj = new JSONObject(rep);
				if(jsObj == null){
					return;
				}
			}catch(JSONException ex){
				if(this.owner != null){
					this.owner.handler.sendEmptyMessage(-3);
				}
				return;
			}
			
			int status = -2;
			try {
				status = jsObj.getInt("status");
			} catch (JSONException e1) {
				if(this.owner != null){
					this.owner.handler.sendEmptyMessage(-3);
				}
				return;
			}
			// Status 0 reads content from the first returnDatas entry; an empty array leaves it at
			// 0, which is reported as a score of 0.
			if(status == 0){
				JSONArray returnDatas;
				try {
					returnDatas = jsObj.getJSONArray("returnDatas");
				} catch (JSONException e) {
					if(this.owner != null){
						this.owner.handler.sendEmptyMessage(-3);
					}
					return;
				}
				int content = 0;
				if(null != returnDatas && returnDatas.length() > 0){
					try {
						content = returnDatas.getJSONObject(0).getInt("content");
					} catch (JSONException e) {
						if(this.owner != null){
							this.owner.handler.sendEmptyMessage(-3);
						}
						return;
					}
				}
				
				// owner is read once into a local so the check and the send use the same
				// reference.
				StarCommitter currentOwner = this.owner;
				if(null != currentOwner){
					currentOwner.handler.sendEmptyMessage(content);
				}
			} else if(status == -1){
				if(null != this.owner){
					this.owner.handler.sendEmptyMessage(-1);
				}
			} else{
				if(null != this.owner)
					this.owner.handler.sendEmptyMessage(-2);
			}
	    }
	}
	
	public StarCommitter(Context context, long itemId) {
		this.context = context;
		this.itemId = itemId;
	}
	
	/**
	 * Builds the common request fields; cTime is the current time in milliseconds as a string, and
	 * commitScore reuses it for both gmtCreate and gmtModify so the two match.
	 */
	private JSONObject buildParams(String sid) throws JSONException{
		final String app = "android-" + Build.MODEL.replace(" ", "_");
		
		JSONObject paramObject = new JSONObject();
		paramObject.put("sid", sid);
		paramObject.put("app", app);
		paramObject.put("appver", Integer.toString(AndroidUtil.getVersionCode(context)));
		paramObject.put("apiv", "1");
		paramObject.put("platform", "0");
		paramObject.put("imei", DeviceIdentifiers.getImei(context));
		paramObject.put("imsi", DeviceIdentifiers.getImsi(context));
		paramObject.put("itemId", itemId);
		paramObject.put("dataType", "8");
		paramObject.put("cTime", System.currentTimeMillis()+"");
		paramObject.put("pageSize", 1);
        
        return paramObject;
	}
	
	/**
	 * Returns -1 when there is no user manager or user, or when isValidUser returns true; -3 if
	 * the JSON cannot be built; -2 if UTF-8 encoding fails; otherwise 0 once the upload has
	 * started. The score goes in content as hundredths, so 3.5 is sent as 350.
	 */
	public int commitScore(float score){
		TBS.Adv.trackControl(CT.Button, "commitstar");
		int result = -1;
		UserManager userManager = ReaderRuntime.getInstance().getUserManager();
		if (null == userManager) {
			return -1;
		}

		UserDO user = userManager.getUser();
		if (null == user) {
			return -1;
		} else {
			String sid = user.getSession();

			if (user.isValidUser()) {
				return -1;
			}
			
			result = -3;
			JSONObject paramObject;
			try {
				paramObject = buildParams(sid);
				JSONArray datas = new JSONArray();
				JSONObject data = new JSONObject();
				data.put("content", toStarCount(score));
				data.put("itemId", itemId);
				data.put("action", 0);
				data.put("gmtCreate", paramObject.get("cTime"));
				data.put("gmtModify", paramObject.get("cTime"));
				data.put("type", "3");
				datas.put(data);
				paramObject.put("data", datas);
		        if(null == paramObject){
		            return -2;
		        }
			} catch (JSONException e) {
				return result;
			} 

	        final String dataString = paramObject.toString();
	        InputStream bais;
	        result = -2;
			try {
				bais = new ByteArrayInputStream(dataString.getBytes("UTF-8"));
			} catch (UnsupportedEncodingException e) {
				return result;
			}
	        
			// owner is cleared before cancelling so any reply of the replaced task cannot reach
			// the handler.
			if (null != uploadTask){
				uploadTask.owner = null;
				uploadTask.cancelTask();
				uploadTask = null;
			}
			uploadTask = new StarUploadTask(bais, UrlBuilder.getCloudSyncUrl(), this);
			
			uploadTask.startTask();
			
			result = 0;
		}
		
		return result;
	}
	
	/**
	 * Same return codes and upload handling as commitScore, but the body holds only the common
	 * parameters, with no data array.
	 */
	public int commit(){
		int result = -1;
		UserManager userManager = ReaderRuntime.getInstance().getUserManager();
		if (null == userManager) {
			return -1;
		}

		UserDO user = userManager.getUser();
		if (null == user) {
			return -1;
		} else {
			String sid = user.getSession();

			if (user.isValidUser()) {
				return -1;
			}
			
			result = -3;
			JSONObject paramObject;
			try {
				paramObject = buildParams(sid);
		        if(null == paramObject){
		            return -2;
		        }
			} catch (JSONException e) {
				return result;
			} 

	        final String dataString = paramObject.toString();
	        InputStream bais;
	        result = -2;
			try {
				bais = new ByteArrayInputStream(dataString.getBytes("UTF-8"));
			} catch (UnsupportedEncodingException e) {
				return result;
			}
	        
			if (null != uploadTask){
				uploadTask.owner = null;
				uploadTask.cancelTask();
				uploadTask = null;
			}
			uploadTask = new StarUploadTask(bais, UrlBuilder.getCloudSyncUrl(), this);
			
			uploadTask.startTask();
			
			result = 0;
		}
		
		return result;
	}
	
	public void setListener(ScoreListener listener){
		this.listener = listener;
	}
	
	/**
	 * onScore receives the score in whole units, onCommitResult a negative code.
	 */
	public static interface ScoreListener{
		public void onScore(float score);
		public void onCommitResult(int rc);
	}
}
