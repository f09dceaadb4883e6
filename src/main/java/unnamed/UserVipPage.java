/*
 * Lists the three VIP pages, each pairing a lookup key, a Chinese title and a fragment class. The
 * static map indexes the constants by key so that fromKey can turn a string back into a page, and
 * ordinal order serves as the page index.
 */
package unnamed;

import com.taobao.reader.ui.user.fragment.UserVipBuyFragment;
import com.taobao.reader.ui.user.fragment.UserVipExplainFragment;
import com.taobao.reader.ui.user.fragment.UserVipFreeGetFragment;

import java.util.HashMap;
import java.util.Map;

public enum UserVipPage {

    UserVipExplain("uservipexplain", "权益说明", UserVipExplainFragment.class),
    UserVipFreeGet("usevipfreeget", "免费获取", UserVipFreeGetFragment.class),
    UserVipBuy("uservipbuy", "付费购买", UserVipBuyFragment.class);

    public static Map<String, UserVipPage> valuesByKey = new HashMap<String, UserVipPage>();

    static {
        valuesByKey.put(UserVipExplain.getKey(), UserVipExplain);
        valuesByKey.put(UserVipFreeGet.getKey(), UserVipFreeGet);
        valuesByKey.put(UserVipBuy.getKey(), UserVipBuy);
    }

    private String key;
    private String description;
    private Class fragmentClass;

    private UserVipPage(String key, String description, Class fragment) {
        this.key = key;
        this.description = description;
        this.fragmentClass = fragment;
    }

    /**
     * 从字符串获取枚举值.
     *
     * @param key 页面键值
     */
    public static UserVipPage fromKey(String key) {
        if (key != null) {
            try {
                // Input is trimmed but case-sensitive, e.g. " uservipbuy " gives UserVipBuy while
                // "UserVipBuy" gives null; unknown keys also give null.
                return valuesByKey.get(key.trim());
            } catch (IllegalArgumentException ex) {
                return null;
            } catch (Exception ex) {
                return null;
            }
        }
        return null;
    }

    public int getIndex() {
        return this.ordinal();
    }

    public String getKey() {
        return key;
    }

    public String getDescription() {
        return description;
    }

    public Class getFragmentClass() {
        return fragmentClass;
    }

    @Override
    public String toString() {
        // E.g. UserVipBuy prints as "uservipbuy:2".
        return key + ":" + this.ordinal();
    }

}
