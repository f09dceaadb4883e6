/*
 * Base of the message-list responses. Subclasses expose their own item array through getItems, and
 * every item carries a time, a status and a picture url on top of ItemBase.
 */
package unnamed;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.taobao.reader.mall.dataobject.BaseDataDO;

/**
 * 消息列表返回的数据基类
 *
 */
public abstract class MessageListBase extends BaseDataDO {
    public abstract MessageItem[] getItems();

    public static class MessageItem extends ItemBase {
        @Expose
        @SerializedName("time")
        public long time;

        @Expose
        @SerializedName("status")
        public int status;

        @Expose
        @SerializedName("picUrl")
        public String picUrl;
    }
}
