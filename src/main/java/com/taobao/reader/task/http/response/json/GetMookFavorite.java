package com.taobao.reader.task.http.response.json;

/**
 * 获取当前用户是否收藏了某一个Mook
 */
public class GetMookFavorite {
    /**
     * 此用户设备收藏总数
     */
    public int deviceCount;

    /**
     * 阅读器平台收藏总数
     */
    public long articleCount;

}
