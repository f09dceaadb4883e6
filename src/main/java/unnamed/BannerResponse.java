/*
 * Gson-bound server response that carries an array of banners, each read from the JSON keys id,
 * name, picUrl, type and link. isSuccess overrides the inherited check with a test on the
 * inherited status field.
 */
package unnamed;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Banner list response. Only status 0 counts as success.
 */
public class BannerResponse extends ServerResponse {

    /**
     * Gson leaves this null when the "banners" key is absent.
     */
    @Expose
    @SerializedName("banners")
    public Banner[] banners;

    @Override
    public boolean isSuccess() {
        return status == 0;
    }

    // CHECKSTYLE:OFF
    public static class Banner extends ServerResponse {
        @Expose
        @SerializedName("id")
        public long    bannerId;
        @Expose
        @SerializedName("name")
        public String  bannerName;
        @Expose
        @SerializedName("picUrl")
        public String  picUrl;
        @Expose
        @SerializedName("type")
        public int     bannerType;
        @Expose
        @SerializedName("link")
        public String  linkUrl;
    }
    // CHECKSTYLE:ON

}
