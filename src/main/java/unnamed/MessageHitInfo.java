/*
 * Gson model of the message-hit payload: an array under msghit, each entry pairing a message id
 * with a hit time. MessageHitTask serializes it as the request body.
 */
package unnamed;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.taobao.reader.mall.dataobject.BaseDataDO;

public class MessageHitInfo extends BaseDataDO {

    @Expose
    @SerializedName("msghit")
    public HitItem[] hits;

    public static class HitItem {
        @Expose
        @SerializedName("msgid")
        public long msgId;

        @Expose
        @SerializedName("time")
        public long hitTime;
    }

}
