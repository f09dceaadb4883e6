package unnamed;

import android.graphics.drawable.Drawable;

/**
 * 分享平台基本类型信息
 */
public interface SharePlatform {

    /**
     * 分享组件在list中的label
     */
    String getLabel();

    /**
     * 分享图标
     */
    Drawable getIcon();

    /**
     * 获取分享组件的className
     */
    String getComponentName();

    /**
     * 获取分享组件支持的分享类型，按照推荐度从高到低排列
     */
    int[] getSupportedTypes();

    /**
     * 获取缩略图最大字节数
     */
    int getThumbMaxBytes(int shareType);

    /**
     * 获取图片最大字节数
     */
    int getImageMaxBytes(int shareType);

}
