package unnamed;

import android.content.Intent;

public interface ShareApi {


    /**
     * 向微信发送请求
     *
     * @param request   封装请求的参数
     */
	public boolean sendRequest(BaseRequest request);


    /**
     * 处理微信回传的 Intent, 交给 listener 处理
     *
     * @param listener
     */
	public boolean handleIntent(Intent intent, ShareListener listener);

    /**
     * 注册应用 id
     */
	public boolean registerApp(String applicationId);

}
