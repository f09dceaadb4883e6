/*
 * Serves as an application class that adds static slots for an Athena object and for a page styler
 * stored as ReaderRuntime's host.
 */
package com.taobao.reader;

import com.taobao.reader.athena.Athena;

import unnamed.PageStyler;
import unnamed.ReaderRuntime;

public class ReaderPlugApplication extends ReaderAbstractApplication {
    private static Athena sAthena;
    
    @Override
    public void onCreate() {        
        super.onCreate();
    }
    
    public static void setAthena(Athena athena) {
        sAthena = athena;
    }
    
    public static Athena getAthena() {
       return sAthena;
    }
    
    public static void setReaderSkinStyleManager(PageStyler styleManager) {
        ReaderRuntime.getInstance().setHost(styleManager);
    }
    
    public static PageStyler getReaderSkinStyleManager() {
        Object o = ReaderRuntime.getInstance().getHost();
        // The host is cast without a type check, so a non-null host of another type raises
        // ClassCastException.
        if(o != null) {
            return (PageStyler) o;
        }
        return null;
    }
}
