/*
 * Turns a tapped banner item into navigation. The item's type picks the screen to open and its
 * link is passed either as a numeric id or, for type 3, as a web address titled with the item's
 * name. A null item or an empty link returns before anything is logged.
 */
package unnamed;

import android.app.Activity;
import android.text.TextUtils;

import com.taobao.reader.ui.mall.activity.BookDetailActivity;
import com.taobao.reader.ui.mall.activity.CategoryActivity;
import com.taobao.reader.ui.mall.activity.RankActivity;
import com.taobao.reader.ui.mall.activity.TopicActivity;
import com.taobao.statistic.CT;
import com.taobao.statistic.TBS;

public class BannerClickHandler {
    
    public static void handleBannerClick(Activity activity, BannerCardData.BannerItem info) {
        if (info == null || TextUtils.isEmpty(info.link)) {
            return;
        }
        
        // The click is logged before the switch, so a banner whose type or link opens nothing is
        // still counted. For example, type 4 with id 7 is logged as banner|4|7.
        TBS.Adv.trackControl(CT.Button, new StringBuilder().append("banner|").append(info.type).append("|").append(info.id).toString());
        
        // Types 1, 2, 4 and 5 need a decimal number in link; any other link, like any other
        // type, is logged but opens nothing.
        try {
        switch(info.type){
        case 1:
            long topicId = Long.parseLong(info.link);
            TopicActivity.startTopicActivity(activity, info.name, topicId);
            break;
            
        case 2:
            long categoryId = Long.parseLong(info.link);
            CategoryActivity.startCategoryActivity(activity, info.name, categoryId);
            break;
            
        case 3:
            // Type 3 is the only case that uses the link as text, so it is not parsed.
            ReaderUtils.openWebPageWithTitle(activity, info.link, info.name);
            break;            
            
        case 4:
            long bookId = Long.parseLong(info.link);
            BookDetailActivity.startDetailActivity(activity, bookId);
            break;
            
        case 5:
            long rankId = Long.parseLong(info.link);
            RankActivity.startRankActivity(activity, info.name, rankId, -1);
            break;
            
        }
        } catch (NumberFormatException e) {
        }
        
    }

}
