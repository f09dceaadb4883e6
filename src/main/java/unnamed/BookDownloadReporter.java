/*
 * Sends download-error analytics as two tracking calls under the same event id, one per property
 * key, each value being the tag followed by the book's item id.
 */
package unnamed;

import android.text.TextUtils;

import com.taobao.statistic.TBS;

import java.util.Properties;

public class BookDownloadReporter {
	public static void reportDownloadError(String tag, BookInfo bookDO){
		if(bookDO != null && TextUtils.isEmpty(bookDO.getItemId())){
        	Properties properties = new Properties();
    		properties.put("bookDownloadSubError1", tag + bookDO.getItemId()); //传入参数
    		TBS.Ext.trackEventProperties("24014", properties);
    		
    		Properties properties2 = new Properties();
    		properties2.put("bookDownloadSubError2", tag + bookDO.getItemId());
    		TBS.Ext.trackEventProperties("24014", properties2);
    	}
	}
}
