/*
 * Receives the two kinds of callback handed out by ShareApi.handleIntent.
 */
package unnamed;

public interface ShareListener {

    /**
     * 访问微信请求的回调， 微信获取必要的信息回传给第三方调用方
     */
	void onReq(BaseRequest baseReq);


    /**
     * 请求微信获取数据的回调， 微信获取到数据回传到调用方
     */
	void onResp(BaseResponse baseResp);

}
