/*
 * Pairs a last-modify time with a URL string, extending JsonUtils like the other response holders.
 */
package com.taobao.reader.task.http.response.json;

import unnamed.JsonUtils;

public class MallPageVersionInfo extends JsonUtils {
    
    /**
     * 商城配置文件最后一次更新时间
     */
    public long lastModifyTime;
    
    public String url;
}
