/*
 * Posts a MessageStatusInfo as JSON to the update-message-status endpoint, with the device id
 * added to the url. It takes the same steps as MessageHitTask: sendStatusUpdate sets the url, the
 * inherited request runs, and the response text is read as a BaseDataDO.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import com.taobao.reader.mall.dataobject.BaseDataDO;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;

public class MessageStatusTask extends PostRequestTask {
    private MessageStatusInfo statusInfo;

    public MessageStatusTask(Context context, MessageStatusInfo info) {
        super(context);

        statusInfo = info;
    }

    @Override
    protected HttpEntity createEntity() {
        // Yields a null body when statusInfo is null or serialization throws; otherwise the body
        // is the UTF-8 JSON text.
        HttpEntity entity = null;

        try {
            if (null != statusInfo) {
                entity = new StringEntity(ServerResponse.toJson(statusInfo), "UTF-8");
            }
        } catch (Exception e) {
        }

        return entity;
    }

    @Override
    protected void doWork() {
        if (!sendStatusUpdate()) {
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

    private boolean sendStatusUpdate() {
        String baseUrl = EnvironmentConfig.getInstance().getServerUrl();
        // The device id from AndroidUtil.getDeviceId2 is appended after the common params, and the
        // method always returns true.
        String deviceId = AndroidUtil.getDeviceId2(context);
        url =
            ReaderUtils.appendCommonParams(context, baseUrl + "/api2/message/updateMessageStatus.do")
                + "&deviceId=" + deviceId;

        return true;
    }

}
