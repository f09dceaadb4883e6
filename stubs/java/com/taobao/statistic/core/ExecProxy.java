// Stand-in for the usertrack statistics SDK's event executor. The real one uploads events to the
// vendor's collector; this one formats each event with the app's event formatters and writes it to
// android.util.Log.
package com.taobao.statistic.core;

import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import unnamed.BlankEventFormatter;
import unnamed.ErrorEventFormatter;
import unnamed.NetworkEventFormatter;
import unnamed.PageEventFormatter;
import unnamed.ShareEventFormatter;

public class ExecProxy {

    private static final String TAG = "TBS";

    private static final int EVENT_ERROR_CAUGHT = 2;

    private static final int EVENT_PAGE = 2001;

    private static final int EVENT_CONTROL_CLICKED = 2101;

    private static final int EVENT_CONTROL_SELECTED = 2102;

    private static final int EVENT_CONTROL_LONG_CLICKED = 2103;

    private static final int EVENT_SEARCH = 4005;

    private static final int EVENT_WEBPAGE = 4006;

    private final ExecHandler handler = new ExecHandler();

    private final Properties properties = new Properties();

    private final Map<String, Long> eventStarts = new HashMap<String, Long>();

    private final Map<String, Integer> exceptionCounts = new HashMap<String, Integer>();

    private String userNick = "";

    private String currentPage = "";

    private String previousPage = "";

    private long pageEnterTime = 0;

    public ExecHandler getHandler() {
        return handler;
    }

    public synchronized void updateUserNick(String userNick, String token) {
        this.userNick = userNick == null ? "" : userNick;
    }

    public synchronized void setProperties(Properties properties) {
        this.properties.putAll(properties);
    }

    public void trackPage(String pageKey, String... kvs) {
        trackPageView(pageKey, kvs);
    }

    public synchronized void trackPageView(String pageKey, String... kvs) {
        dispatch(EVENT_PAGE, pageKey, currentPage, "", "", kvs);
    }

    public synchronized void trackControlOnPage(String pageName, String controlType, String controlName, boolean longClick, String... kvs) {
        dispatch(longClick ? EVENT_CONTROL_LONG_CLICKED : EVENT_CONTROL_CLICKED, pageName, controlType + "-" + controlName, "", "", kvs);
    }

    public synchronized void trackControl(String controlType, String controlName, boolean longClick, String... kvs) {
        trackControlOnPage(currentPage, controlType, controlName, longClick, kvs);
    }

    public synchronized void trackSelection(String pageName, String controlType, String controlName, int selectedIndex, boolean longClick, String... kvs) {
        dispatch(EVENT_CONTROL_SELECTED, pageName, controlType + "-" + controlName, "", String.valueOf(selectedIndex), kvs);
    }

    public synchronized void trackControlExpose(String controlType, String controlName, boolean longClick) {
        Log.i(TAG, "(PAGE_CTL_EXPOSE){Page:" + EventNames.pageName(currentPage) + ",ControlName:" + controlType + "-" + controlName);
    }

    /**
     * Reported as a caught exception, keyed by the MD5 of its stack trace and counted per key.
     */
    public synchronized void reportException(Throwable ex) {
        StringWriter trace = new StringWriter();
        ex.printStackTrace(new PrintWriter(trace));
        String md5 = md5(trace.toString());
        Integer count = exceptionCounts.get(md5);
        count = count == null ? 1 : count + 1;
        exceptionCounts.put(md5, count);
        dispatch(EVENT_ERROR_CAUGHT, currentPage, md5, ex.toString(), String.valueOf(count));
    }

    public synchronized void trackEvent(String pageKey, int eventCode, Object arg1, Object arg2, Object arg3, String... kvs) {
        dispatch(eventCode, pageKey, text(arg1), text(arg2), text(arg3), kvs);
    }

    public synchronized void trackEventProperties(String eventCode, Properties args) {
        Log.i(TAG, "(EVENT " + eventCode + "){Page:" + EventNames.pageName(currentPage) + "," + args);
    }

    public synchronized void beginEvent(String eventCode, Properties args) {
        eventStarts.put(eventCode, System.currentTimeMillis());
        Log.i(TAG, "(EVENT_BEGIN " + eventCode + "){Page:" + EventNames.pageName(currentPage) + "," + args);
    }

    public synchronized void endEvent(String eventCode, Properties args) {
        Long start = eventStarts.remove(eventCode);
        String duration = start == null ? "-" : String.valueOf(System.currentTimeMillis() - start);
        Log.i(TAG, "(EVENT_END " + eventCode + "){Page:" + EventNames.pageName(currentPage) + ",Duration:" + duration + "ms," + args);
    }

    /**
     * Registers the page under its name without entering it yet.
     */
    public synchronized void enterPageByName(String pageKey, String pageName) {
        Log.i(TAG, "(PAGE_CREATE){Page:" + EventNames.pageName(pageKey) + ",Name:" + pageName);
    }

    public synchronized void enterPage(String pageKey) {
        currentPage = pageKey;
        pageEnterTime = System.currentTimeMillis();
    }

    /**
     * Reports the page view that ends here, with the page it came from and how long it lasted.
     */
    public synchronized void leavePage(String pageKey) {
        if (!pageKey.equals(currentPage)) {
            return;
        }
        long duration = System.currentTimeMillis() - pageEnterTime;
        dispatch(EVENT_PAGE, pageKey, previousPage, userNick, String.valueOf(duration));
        previousPage = pageKey;
        currentPage = "";
    }

    public synchronized void resetPage(String pageKey) {
        if (pageKey.equals(previousPage)) {
            previousPage = "";
        }
    }

    public synchronized void flushPages() {
        if (currentPage.length() > 0) {
            leavePage(currentPage);
        }
    }

    public synchronized void goBack() {
        Log.i(TAG, "(PAGE_BACK){Page:" + EventNames.pageName(currentPage));
    }

    public synchronized void trackSearch(String category, String keyword) {
        dispatch(EVENT_SEARCH, currentPage, category, keyword, "");
    }

    public synchronized void trackWebPage(String url) {
        dispatch(EVENT_WEBPAGE, currentPage, url, previousPage, "");
    }

    private void dispatch(int eventId, String page, String arg1, String arg2, String arg3, String... kvs) {
        String joined = kvs == null ? "" : String.join(",", kvs);
        String message;
        if (eventId < 1000) {
            message = ErrorEventFormatter.formatEvent(eventId, page, arg1, arg2, arg3, joined);
        } else if (eventId < 3000) {
            message = PageEventFormatter.formatEvent(eventId, page, arg1, arg2, arg3, joined);
        } else if (eventId >= 4000 && eventId < 5000) {
            message = NetworkEventFormatter.formatEvent(eventId, page, arg1, arg2, arg3, joined);
        } else if (eventId >= 5000 && eventId < 6000) {
            message = ShareEventFormatter.formatEvent(eventId, page, arg1, arg2, arg3, joined);
        } else {
            message = BlankEventFormatter.formatEvent(eventId, page, arg1, arg2, arg3, joined);
        }
        if (message.length() == 0) {
            message = "(EVENT " + eventId + "){Page:" + EventNames.pageName(page) + ",Arg1:" + arg1 + ",Arg2:" + arg2 + ",Arg3:" + arg3;
        }
        if (joined.length() > 0) {
            message += "," + joined;
        }
        Log.i(TAG, message);
    }

    private static String text(Object value) {
        return value == null ? "" : String.valueOf(value);
    }

    private static String md5(String text) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            return String.format("%032x", new BigInteger(1, digest.digest(text.getBytes())));
        } catch (NoSuchAlgorithmException e) {
            return "";
        }
    }
}
