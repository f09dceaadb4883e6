/*
 * Posts a MessageHitInfo as a JSON body to the message-hit endpoint. doWork sets the url through
 * sendHitRequest, runs the inherited request, then reads the response text as a BaseDataDO.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import com.taobao.reader.mall.dataobject.BaseDataDO;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;

public class MessageHitTask extends PostRequestTask {
    private MessageHitInfo hitInfo;

    public MessageHitTask(Context context, MessageHitInfo info) {
        super(context);

        hitInfo = info;
    }

    @Override
    protected HttpEntity createEntity() {
        HttpEntity entity = null;

        // The body is null when hitInfo is null or serialization throws; otherwise it is the JSON
        // text encoded as UTF-8.
        try {
            if (null != hitInfo) {
                entity = new StringEntity(ServerResponse.toJson(hitInfo), "UTF-8");
            }
        } catch (Exception e) {
        }

        return entity;
    }

    @Override
    protected void doWork() {
        if (!sendHitRequest()) {
            return;
        }

        super.doWork();

        // 解析结果
        String text = getResponseText();
        if (!TextUtils.isEmpty(text)) {
            BaseDataDO result = BaseDataDO.fromJson(text, BaseDataDO.class);
            if ((null == result) || (0 != errorCode)) {
            } else if (!result.isSuccess()) {
            }
        }
    }

    @Override
    protected void onFinish() {
        super.onFinish();
    }

    /**
     * Builds the url from the configured server url plus the common params and always returns
     * true, so doWork always goes on to the request.
     */
    private boolean sendHitRequest() {
        String baseUrl = EnvironmentConfig.getInstance().getServerUrl();
        url = ReaderUtils.appendCommonParams(context, baseUrl + "/api2/message/messageHit.do");

        return true;
    }
}
