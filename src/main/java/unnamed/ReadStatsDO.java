/*
 * Gson model for a user's reading statistics: four nested objects each carry a total and a rank,
 * and the book statistics also carry two history arrays. Only @Expose fields with the given JSON
 * names are mapped, and several Java names differ from their keys, e.g. total becomes count or
 * value.
 */
package unnamed;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.taobao.reader.mall.dataobject.BaseDataDO;

public class ReadStatsDO extends BaseDataDO {

    public static class FinishedBookStatsDO {
        @Expose
        @SerializedName("total")
        public int count;

        @Expose
        @SerializedName("average")
        public double average;

        @Expose
        @SerializedName("rank")
        public double rank;
    }

    public static class ReadTimeStatsDO {
        @Expose
        @SerializedName("total")
        public double value;

        @Expose
        @SerializedName("rank")
        public double rank;
    }

    public static class ReadDaysStatsDO {
        @Expose
        @SerializedName("total")
        public int value;

        @Expose
        @SerializedName("rank")
        public double rank;
    }

    public static class ReadBookStatsDO {
        @Expose
        @SerializedName("total")
        public int count;

        @Expose
        @SerializedName("average")
        public double averageRank;

        @Expose
        @SerializedName("rank")
        public double rank;
        
        /**
         * isValid checks averageValues but not this array, so it may be null in an object that
         * isValid accepts.
         */
        @Expose
        @SerializedName("readHistory")
        public int[] mineValues;
        
        @Expose
        @SerializedName("averageReadHistory")
        public double[] averageValues;
    }

    /**
     * 读完的书
     */
    @Expose
    @SerializedName("readFinishedBookDO")
    public FinishedBookStatsDO readFinishedBook;

    /**
     * 累计阅读时间
     */
    @Expose
    @SerializedName("readTime")
    public ReadTimeStatsDO readTime;

    /**
     * 阅读天数
     */
    @Expose
    @SerializedName("readDays")
    public ReadDaysStatsDO readDays;

    /**
     * 阅读作品
     */
    @Expose
    @SerializedName("readBookDO")
    public ReadBookStatsDO readBook;

    /**
     * 四项统计和平均阅读曲线都有时才可以展示
     */
    public boolean isValid() {
        return readFinishedBook != null && readTime != null && readDays != null
                && readBook != null && readBook.averageValues != null;
    }

}
