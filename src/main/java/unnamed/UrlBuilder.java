/*
 * Static URL factory for the client's server endpoints. Most methods append a fixed path to
 * EnvironmentConfig's server URL, which is looked up on each call and not cached here. A few use
 * its WAP or web server URL instead, two delegate to UrlConfig, and some return fixed absolute
 * addresses that ignore the environment. Several results end in an open query parameter such as
 * "bookId=" or "auctionId=" that the caller must complete.
 */
package unnamed;

import android.net.Uri;

import com.taobao.reader.config.UrlConfig;

public class UrlBuilder {

    /**
     * Uses the /h5/magazine prefix, unlike the /api and /api2 paths elsewhere in this class.
     */
    public static String getLinkProcessUrl() {
        return EnvironmentConfig.getInstance().getServerUrl() + "/h5/magazine/linkProcess.do";
    }

    public static String getMyOrdersUrl() {
        return EnvironmentConfig.getInstance().getServerUrl() + "/book/my_orders.do";
    }

    public static String getBookInfosUrl() {
        return EnvironmentConfig.getInstance().getServerUrl() + "/api2/book/getBookInfos.do";
    }

    public static String getSampleInfoUrl() {
        return EnvironmentConfig.getInstance().getServerUrl() + "/book/sample_info.do";
    }

    /**
     * The book id is concatenated as given, without encoding, so it must already be URL-safe; id
     * "123" gives the server URL plus "/key/get_pub.do?bookId=123".
     */
    public static String getPubKeyUrl(String bookId) {
        return EnvironmentConfig.getInstance().getServerUrl() + "/key/get_pub.do?bookId=" + bookId;
    }

    public static String getCreateOrderExtraUrl() {
        return EnvironmentConfig.getInstance().getServerUrl() + "/order/extra/create_Order_extra_info.do";
    }

    public static String getFontListUrl() {
        return EnvironmentConfig.getInstance().getServerUrl() + "/get_android_font_list.do";
    }

    public static String getSerialOrdersUrl() {
        return EnvironmentConfig.getInstance().getServerUrl() + "/book/serialOrders.do";
    }

    public static String getSyncSerialChaptersUrl() {
        return EnvironmentConfig.getInstance().getServerUrl() + "/book/syncSerialChapters.do";
    }

    public static String getAuthItemUrl() {
        return EnvironmentConfig.getInstance().getServerUrl() + "/book/getAuthItem.do";
    }

    public static String getChapterPrivateKeyUrl() {
        return EnvironmentConfig.getInstance().getServerUrl() + "/book/getChapterPrivateKey.do";
    }

    public static String getCloudSyncUrl() {
        return EnvironmentConfig.getInstance().getServerUrl() + "/api/cloudSync/syncDatas.do";
    }

    public static String getAdsDataUrl() {
        return EnvironmentConfig.getInstance().getServerUrl() + "/advert/adsData.do";
    }

    /**
     * The bare server URL, for callers that add their own path.
     */
    public static String getBaseUrl() {
       return EnvironmentConfig.getInstance().getServerUrl();
    }

    /*
     * 注册地址
     */
    public static String getRegisterUrl() {
        // A fixed address not built from EnvironmentConfig, so it does not change with the server
        // setting.
        return "http://user.example/reg/newUser.htm";
    }

    public static String getPublishCommentUrl() {
        return EnvironmentConfig.getInstance().getServerUrl() + "/api/sns/publishComment.do";
    }

    public static String getTokenUrl() {
        return EnvironmentConfig.getInstance().getServerUrl() + "/api/genToken.do";
    }

    public static String getCommentListUrl() {
        return EnvironmentConfig.getInstance().getServerUrl() + "/api/sns/getCommentList.do";
    }

    public static String getSetFavoriteUrl() {
        return EnvironmentConfig.getInstance().getServerUrl() + "/api2/sns/setFavorite.do";
    }

    public static String getGuessesUrl() {
        return EnvironmentConfig.getInstance().getServerUrl() + "/api2/getGuesses.do";
    }

    public static String getSurveyCheckUrl() {
        return EnvironmentConfig.getInstance().getServerUrl() + "/api/survey/check.do";
    }

    public static String getUserGiftUrl() {
        return EnvironmentConfig.getInstance().getServerUrl() + "/api2/getUserGift.do";
    }

    /**
     * Already carries a query (id=newfree), so any further parameter has to be joined with '&',
     * not '?'.
     */
    public static String getNewFreeActivityUrl() {
        return EnvironmentConfig.getInstance().getServerUrl() + "/act.htm?id=newfree";
    }

    /*
     * 目录页
     */
    public static String getCatalogUrl() {
        // A fixed address ending in "bookId="; the caller appends the book id.
        return "http://h5.example/ebook/catalog.html?bookId=";
    }

    public static String getActivityUrl() {
        // Ends in "auctionId=", which the caller completes.
        return EnvironmentConfig.getInstance().getServerUrl() + "/activity/Mian.do?auctionId=";
    }

    public static String getBannersUrl() {
        return EnvironmentConfig.getInstance().getServerUrl() + "/api2/getBanners.do";
    }

    public static String getVipCharactorUrl() {
        return EnvironmentConfig.getInstance().getServerUrl() + "/api2/userPvg/queryUserVipCharactor.do";
    }

    public static String getBookResourceUrl() {
        return EnvironmentConfig.getInstance().getServerUrl() + "/api2/getBookResourceV2.do";
    }

    public static String getTinyUrlsUrl() {
        return EnvironmentConfig.getInstance().getServerUrl() + "/api2/getTinyUrls.do";
    }

    public static String getSerialBookExtraInfoUrl() {
        return EnvironmentConfig.getInstance().getServerUrl() + "/api2/book/getSerialBookExtraInfo.do";
    }

    public static String getSyncSerialBookStatUrl() {
        return EnvironmentConfig.getInstance().getServerUrl() + "/api2/book/SyncSerialBookStat.do";
    }

    public static String getRobotUrl() {
        // Built on the WAP server URL and already carrying its pscId and sourceId parameters, so
        // further parameters need '&'.
        return EnvironmentConfig.getInstance().getWapServerUrl() + "/wap/robot.htm?pscId=1&sourceId=1410155830";
    }

    /**
     * The mall browser's first page when it is opened without a URL.
     */
    public static String getDefaultUrl() {
        // Comes from UrlConfig, not EnvironmentConfig, so it follows that class's index setting.
        return UrlConfig.getIndexUrl();
    }

    /**
     * The mall's search page for the keyword.
     */
    public static String buildSearchUrl(String keyword) {
        // Uri.encode escapes everything except letters, digits and _-!.~'()*, and turns spaces
        // into %20, so "a b" becomes "?keyword=a%20b".
        return UrlConfig.getSearchUrl() + "?keyword=" + Uri.encode(keyword);
    }

    public static String getGuideUrl() {
        // Built on the web server URL, not the main one.
        return EnvironmentConfig.getInstance().getWebServerUrl() + "/client/guide.php";
    }

    //wall url
    public static String getAppWallUrl() {
        // A fixed absolute address with gid already set.
        return "http://appwall.example/wap/appmark/appWall.htm?gid=36";
    }

    /**
     * This method and the two after it, for task award and task status, all sit under /api2 on the
     * main server URL.
     */
    public static String getUpdateTaskStatusUrl() {
        return EnvironmentConfig.getInstance().getServerUrl() + "/api2/updateTaskStatus.do";
    }
    //领取奖励
    public static String getTaskAwardUrl() {
        return EnvironmentConfig.getInstance().getServerUrl() + "/api2/getTaskAward.do";
    }

    public static String getTaskStatusUrl() {
        return EnvironmentConfig.getInstance().getServerUrl() + "/api2/getTaskStatus.do";
    }

    public static String getMookInfoUrl() {
        return EnvironmentConfig.getInstance().getServerUrl() + "/api2/book/GetMookInfoByAuctionId.do";
    }
}
