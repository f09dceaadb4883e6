// Stand-in for the security SDK's (securityjni) broadcast helper: reads the domain addresses that
// a "setaobao.bbox.DNS" broadcast carries (extra "domain" with the host names, and for each name
// an extra of that name holding its addresses as byte[][]).
package com.taobao.securityjni.bcast;

import android.content.Intent;

import java.io.Serializable;
import java.util.ArrayList;

public class AppStateManager {

    /**
     * A host name and its IP addresses in network byte order.
     */
    public static class DoaminIP {

        public String name;

        public byte[][] ip;

        @Override
        public String toString() {
            return name + "(" + (ip == null ? 0 : ip.length) + " addresses)";
        }
    }

    /**
     * Null when the broadcast names no domain.
     */
    public static ArrayList<DoaminIP> ParserDomainIP(Intent intent) {
        String[] names = intent.getStringArrayExtra("domain");
        if (names == null) {
            return null;
        }
        ArrayList<DoaminIP> result = new ArrayList<DoaminIP>();
        for (String name : names) {
            Serializable addresses = intent.getSerializableExtra(name);
            if (addresses instanceof byte[][]) {
                DoaminIP domain = new DoaminIP();
                domain.name = name;
                domain.ip = (byte[][]) addresses;
                result.add(domain);
            }
        }
        return result;
    }
}
