// Stand-in for the usertrack statistics SDK's name helper: the short page and control names that
// its event texts show.
package com.taobao.statistic.core;

public class EventNames {

    /**
     * The page key without its package (pages are keyed by class name), or "-" when it is empty.
     */
    public static String pageName(String pageKey) {
        if (pageKey == null || pageKey.length() == 0) {
            return "-";
        }
        return pageKey.substring(pageKey.lastIndexOf('.') + 1);
    }

    public static String controlName(String controlName) {
        if (controlName == null || controlName.length() == 0) {
            return "-";
        }
        return controlName;
    }
}
