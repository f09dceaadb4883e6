/*
 * Gson model of the message-count response. Under mesNum sits a total plus an array of per-type
 * counts, each pairing a type number with its count; MessageNumLoader requests it.
 */
package unnamed;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.taobao.reader.mall.dataobject.BaseDataDO;

public class MessageNumData extends BaseDataDO {

    public static class TypeCount {
        @Expose
        @SerializedName("type")
        public int type;

        @Expose
        @SerializedName("number")
        public int number;
    }

    public static class NumSummary {
        @Expose
        @SerializedName("totalNum")
        public int totalNum;

        @Expose
        @SerializedName("types")
        public TypeCount[] types;
    }

    @Expose
    @SerializedName("mesNum")
    public NumSummary mesNum;
}
