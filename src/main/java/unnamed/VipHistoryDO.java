/*
 * Gson model for a VIP history page: body carries the overall total and an array of history items,
 * each with a channel name, a day count and a gmtCreate value on top of ItemBase.
 */
package unnamed;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.taobao.reader.mall.dataobject.BaseDataDO;

public class VipHistoryDO extends BaseDataDO {

    /**
     * 实体对象
     */
    @Expose
    @SerializedName("body")
    public VipHistoryBodyDO body;

    public static class VipHistoryBodyDO {

        /**
         * VipHistoryLoader reads this as the total and charBindingHistory as the items, both
         * guarded for a null body.
         */
        @Expose
        @SerializedName("total")
        public int total;

        @Expose
        @SerializedName("charBindingHis")
        public VipHistoryItemDO[] charBindingHistory;

        public static class VipHistoryItemDO extends BaseDataDO.ItemBase {
            /**
             * 来源
             */
            @Expose
            @SerializedName("channelName")
            public String channelName;

            /**
             * 使用天数
             */
            @Expose
            @SerializedName("days")
            public int days;

            /**
             * 发放日期
             */
            @Expose
            @SerializedName("gmtCreate")
            public long gmtCreate;
        }
    }
}
