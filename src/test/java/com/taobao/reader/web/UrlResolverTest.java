/*
 * Checks that UrlResolver maps each native link path, and an ordinary web link, to its numeric
 * action code. It also checks that query parameters are parsed into the result and that an
 * unrecognised link gets code 0.
 */
package com.taobao.reader.web;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import unnamed.UrlInfo;
import unnamed.UrlResolver;

@RunWith(RobolectricTestRunner.class)
public class UrlResolverTest {

    @Test
    public void eachNativeLinkMapsToItsActionCodeWithItsParameters() {
        // The last link is an ordinary web address whose _wv_url_hyid value asks for code 141 and
        // names cid as the source of id. The assertions below expect code 141 and id 7 from cid=7.
        String[][] links = {
            {"waplugin://reader/detail?id=1001", "101"}, {"waplugin://reader/free?id=1", "103"},
            {"waplugin://reader/list?id=1&type=1", "105"}, {"http://h5.m.taobao.com/x?title=t", "100"},
            {"waplugin://reader/vip.php", "106"}, {"waplugin://reader/rank?id=1&type=1", "130"},
            {"waplugin://reader/topic?id=1", "150"}, {"waplugin://reader/viplist.php", "160"},
            {"waplugin://reader/category.php?id=1", "141"}, {"waplugin://reader/pay.php?tradeNo=1", "170"},
            {"waplugin://reader/buy.php?itemId=1", "171"}, {"waplugin://reader/assignment.php", "180"},
            {"waplugin://reader/user/payvip.php", "181"}, {"waplugin://reader/js/login.php", "190"},
            {"waplugin://reader/js/settitle.php?title=t", "191"}, {"waplugin://reader/js/close.php", "192"},
            {"waplugin://reader/js/settitlebarshow.php?show=0", "193"},
            {"waplugin://reader/js/addbookshelf.php?ids=1", "194"}, {"waplugin://reader/js/share.php", "195"},
            {"waplugin://reader/js/giftgoted.php", "196"}, {"waplugin://reader/js/jump.php?type=1", "197"},
            {"waplugin://reader/js/syncbookshelf.php", "198"}, {"waplugin://reader/mook/reader?id=1", "300"},
            {"waplugin://reader/mook/topic?id=1", "301"}, {"waplugin://reader/mook/category?id=1", "302"},
            {"waplugin://reader/jump/jump?data=a", "400"},
            {"http://example.com/page?_wv_url_hyid=141;id:cid&cid=7", "141"},
        };
        for (String[] link : links) {
            assertEquals(link[0], Integer.parseInt(link[1]), UrlResolver.resolve(link[0]).getCode());
        }
        // An extra parameter such as spm must not stop id from being read; only id's value is
        // checked.
        UrlInfo detail = UrlResolver.resolve("waplugin://reader/detail?id=1001&spm=a1");
        assertEquals("1001", detail.getParams().get("id"));
        assertEquals("7", UrlResolver.resolve(links[links.length - 1][0]).getParams().get("id"));
        assertEquals(0, UrlResolver.resolve("http://example.com/plain").getCode());
    }
}
