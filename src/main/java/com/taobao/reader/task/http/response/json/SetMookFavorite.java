package com.taobao.reader.task.http.response.json;

/**
 * 设置收藏或取消收藏Mook接口
 */
public class SetMookFavorite {
    /**
     * 设备的收藏总数
     */
    public long count;
}
