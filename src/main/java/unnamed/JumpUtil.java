/*
 * Turns link strings, or a type name plus a JSON parameter, into navigation between screens.
 * jumpByUrl dispatches on the scheme prefix and takes the text after "://" as its argument.
 * jumpByTypeAndParam reaches the same screens from a JumpData object. jumpByReadUrl opens books
 * for links starting with "read" and hands every other link to jumpByUrl. Tab changes are not
 * started as activities but posted as switch-tab events carrying an index or a name. Numeric ids
 * that fail to parse are caught and logged, so such a link does nothing.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.taobao.reader.dataobject.UserDO;
import com.taobao.reader.login.activity.LoginActivity;
import com.taobao.reader.reader.ui.activity.MagazineActivity;
import com.taobao.reader.reader.ui.activity.MookMenuActivity;
import com.taobao.reader.ui.mall.activity.BookDetailActivity;
import com.taobao.reader.ui.mall.activity.CategoryActivity;
import com.taobao.reader.ui.mall.activity.FreeActivity;
import com.taobao.reader.ui.mall.activity.RankActivity;
import com.taobao.reader.ui.mall.activity.SearchActivity;
import com.taobao.reader.ui.mall.activity.TopicActivity;
import com.taobao.reader.ui.user.activity.UserAssignmentActivity;

public class JumpUtil {
    
    public static void jumpByUrl(Activity activity, String url) {
        if (TextUtils.isEmpty(url))
            return;
        if (url.startsWith("http://")) {
            ReaderUtils.openWebPageDefault(activity, url);
        } else if (url.startsWith("book://")) {
            String value = getUrlValue(url);
            try {
                long topicId = Long.parseLong(value);
                BookDetailActivity.startDetailActivity(activity, topicId);
            } catch (Exception e) {
            	LogUtil2.d("JUMP-UTIL", "book");
            }
        } else if (url.startsWith("rank://")) {
            String value = getUrlValue(url);
            try {
                long topicId = Long.parseLong(value);
                RankActivity.startRankActivity(activity, "", topicId, -1);
            } catch (Exception e) {
            	LogUtil2.d("JUMP-UTIL", "rank");
            }
        } else if (url.startsWith("activity://")) {
            // "login" is the one alias; any other value must be a fully qualified class name, and
            // one that cannot be found returns silently.
            String value = getUrlValue(url);
            Class<?> clazz = null;
            if ("login".equals(value)) {
                clazz = LoginActivity.class;
            } else {
                try {
                    clazz = Class.forName(value);
                } catch (ClassNotFoundException e) {
                    return;
                }
            }
            Intent intent = new Intent(activity, clazz);
            intent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
            activity.startActivity(intent);
        } else if (url.startsWith("topic://")) {
            String value = getUrlValue(url);
            try {
                long topicId = Long.parseLong(value);
                TopicActivity.startTopicActivity(activity, "", topicId);
            } catch(Exception e) {
            	LogUtil2.d("JUMP-UTIL", "topic");
            }
        } else if (url.startsWith("category://")) {
            String value = getUrlValue(url);
            try {
                long categoryId = Long.parseLong(value);
                CategoryActivity.startCategoryActivity(activity, "", categoryId);
            } catch (Exception e) {
            	LogUtil2.d("JUMP-UTIL", "category");
            }
        } else if (url.startsWith("tab://")) {
            String value = getUrlValue(url);
            if (value.matches("[0-9]")) {
                int tabIndex = -1;
                try {
                    tabIndex = Integer.parseInt(value);
                    switchTabByIndex(activity, tabIndex);
                } catch (Exception e) {
                	LogUtil2.d("JUMP-UTIL", "tab");
                }
            } else {
                switchTabByName(activity, value);
            }
        } else if (url.startsWith("search://")) {
            String value = getUrlValue(url);
            // The search screen gets the raw text after the scheme as its keyword, without URL
            // decoding.
            Intent intent = new Intent(activity, SearchActivity.class);
            intent.putExtra("extra-key-word", value);
            activity.startActivity(intent);
        }else if (url.startsWith("native://")){
        	String value = getUrlValue(url);
        	jumpToNativePage(activity ,value);
        }else if (url.startsWith("comment://")){
        	//书评链接不做处理
        	
        }else if (url.startsWith("mookmenu://")) {
            Uri uri = Uri.parse(
            		url.replace(';', '&').replace("://", "://a?"));
            if (uri != null) {
            	String bookId = uri.getQueryParameter("id");
            	String contentId = uri.getQueryParameter("chatperId");
            	// Without an id nothing opens. With no chapter the menu screen opens; with a
            	// chapter the magazine screen opens at that chapter, and a non-numeric chapter is
            	// logged and ignored.
            	if (!TextUtils.isEmpty(bookId)) {
            		if (TextUtils.isEmpty(contentId)) {
            			MookMenuActivity.startMookMenuActivity(activity,NumberUtil.parseLong(bookId));
            		} else {
            			try {
            				MagazineActivity.startMagazineActivity(activity,bookId,Long.parseLong(contentId));
            			} catch (Exception e) {
            				LogUtil2.d("JUMP-UTIL", "mookmenu");
            			}
            		}
            	}
            }
        }
    }
    
    private static void jumpToNativePage(Activity activity ,String nativePage){
    	if (activity == null || TextUtils.isEmpty(nativePage))
    		return;
    	Class<?> targetClazz = null;
    	// Only the labels "usercenter" and "freelimit" map to screens; any other value leaves
    	// targetClazz null and nothing starts.
    	if (nativePage.equals(NativePage.NATIVE_FREELIMIT.getLabel())){
    		targetClazz = NativePage.NATIVE_FREELIMIT.getTargetClass();
    	}else if (nativePage.equals(NativePage.NATIVE_USERCENTER.getLabel())){
    		targetClazz = NativePage.NATIVE_USERCENTER.getTargetClass();
    	}
    	
    	if (targetClazz != null){
    		Intent intent = new Intent(activity, targetClazz);
            intent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
            activity.startActivity(intent);
    	}

    }
    
    /**
     * Returns everything after the first "://"; every caller has already matched a prefix ending
     * in "://", so the marker is found.
     */
    private static String getUrlValue(String url) {
        int s = url.indexOf("://");
        String value = url.substring(s + "://".length());
        return value;
    }

    public static class JumpData {
        @Expose
        @SerializedName("id")
        public String jumpId;
        
        @Expose
        @SerializedName("name")
        public String jumpName;
        
        @Expose
        @SerializedName("keyword")
        public String jumpKeyword;
    }
    
    public static void jumpByTypeAndParam(Activity activity, String jumpType, String jumpValue) {
    	if (TextUtils.isEmpty(jumpType))
    		return;
    	
    	// A null jumpValue or a parse failure leaves jumpDO null, and then every type except
    	// "login" does nothing.
    	JumpData jumpDO = null;
    	try {
    		jumpDO = GsonProvider.getInstance().getGson().fromJson(jumpValue, JumpData.class);
    	} catch (Exception e) {
    		LogUtil2.d("JUMP-UTIL", "jumpValue");
    	}
    	
    	if ("tab".equals(jumpType)) {
            if (jumpDO != null) {
                int tabIndex = -1;
                try {
                    // A null or non-numeric id throws here; the exception is logged and no
                    // switch-tab event is posted.
                    tabIndex = Integer.valueOf(jumpDO.jumpId);
                    JumpUtil.switchTabByIndex(activity, tabIndex);
                } catch (Exception e) {
                	LogUtil2.d("JUMP-UTIL", "TYPE_TAB");
                }
            }
        } else if ("topic".equals(jumpType)) {
        	if (jumpDO != null) {
        		String value = jumpDO.jumpId;
        		try {
        			long topicId = Long.parseLong(value);
        			// Unlike jumpByUrl, the JSON name is passed on as the screen title.
        			TopicActivity.startTopicActivity(activity, jumpDO.jumpName, topicId);
        		} catch(Exception e) {
        			LogUtil2.d("JUMP-UTIL", "TYPE_TOPIC");
        		}
        	}
        } else if ("book".equals(jumpType)) {
        	if (jumpDO != null) {
                String value = jumpDO.jumpId;
                try {
                    long topicId = Long.parseLong(value);
                    BookDetailActivity.startDetailActivity(activity, topicId);
                } catch (Exception e) {
                	LogUtil2.d("JUMP-UTIL", "TYPE_BOOK");
                }
            }
        } else if ("rank".equals(jumpType)) {
        	if (jumpDO != null) {
        		String value = jumpDO.jumpId;
        		try {
        			long topicId = Long.parseLong(value);
        			RankActivity.startRankActivity(activity, jumpDO.jumpName, topicId, -1);
        		} catch (Exception e) {
        			LogUtil2.d("JUMP-UTIL", "TYPE_RANK");
        		}
        	}
        } else if ("login".equals(jumpType)) {
        	// Login needs no parameter and starts without the brought-to-front flag that jumpByUrl
        	// sets.
        	Intent intent = new Intent(activity, LoginActivity.class);
        	activity.startActivity(intent);
        } else if ("search".equals(jumpType)) {
            if (jumpDO != null) {
                Intent intent = new Intent(activity, SearchActivity.class);
                intent.putExtra("extra-key-word", jumpDO.jumpKeyword);
                activity.startActivity(intent);
            }
        } else if ("category".equals(jumpType)) {
        	if (jumpDO != null) {
        		String value = jumpDO.jumpId;
        		try {
        			long topicId = Long.parseLong(value);
        			CategoryActivity.startCategoryActivity(activity, jumpDO.jumpName, topicId);
        		} catch(Exception e) {
        			LogUtil2.d("JUMP-UTIL", "TYPE_CATEGORY");
        		}
        	}
        }
    }

    public static void jumpByReadUrl(Activity activity, String url , BookOpenManager bookOpenManager) {
        if (TextUtils.isEmpty(url))
            return;
        // Any URL starting with "read" takes this path; the same ';' and "://" rewrite as for
        // mookmenu links exposes the parameters id, n, p, t and cid.
        if (url.startsWith("read")){
           try{
        	   Uri uri = Uri.parse(
               		url.replace(';', '&').replace("://", "://a?"));
               if (uri != null) {
               	String bookId = uri.getQueryParameter("id");
               	String bookName = uri.getQueryParameter("n");
               	String bookPic = uri.getQueryParameter("p");
               	String bookChargeType = uri.getQueryParameter("t");
               	//book cid 
               	String contentId = uri.getQueryParameter("cid");
               	
               	if (!TextUtils.isEmpty(bookId)) {
               		// Without a book id or a current user nothing opens.
               		UserDO currentUser = ReaderRuntime.getInstance().getCurrentUser();
               		if (currentUser != null){
               			
                       	if (!TextUtils.isEmpty(bookChargeType)) {
                       		// Charge type "99" opens the menu or magazine screen and "5" opens the
                       		// book detail screen; any other t goes on to open the book itself.
                       		if("99".equals(bookChargeType)){
                       			//杂志或者漫画
                       			if(TextUtils.isEmpty(contentId)){
                       				MookMenuActivity.startMookMenuActivity(activity,NumberUtil.parseLong(bookId));
                       			}else{
                       				MagazineActivity.startMagazineActivity(activity,bookId,Long.parseLong(contentId));
                       			}
                       			
                       			return;
                       		}else if("5".equals(bookChargeType)){
                       			long id = Long.parseLong(bookId);
                       			BookDetailActivity.startDetailActivity(activity, id);
                       			return ;
                       		}
                       	}
                   		
                   		// A BookInfo is built for the current user and handed to the open manager;
                   		// without a manager nothing opens.
                   		BookInfo jumpBookDO = new BookInfo();
                   		jumpBookDO.setItemId(bookId);
                   		//缺少t参数时使用默认类型
                   		if(TextUtils.isEmpty(bookChargeType)){
                   			jumpBookDO.setChargeType(2);
                   		}else{
                   			// A non-numeric t, like a non-numeric id or cid above, throws, and the
                   			// outer catch drops the whole jump silently.
                   			jumpBookDO.setChargeType(BookInfo.mapServerChargeType(Integer.parseInt(bookChargeType)));
                   		}
                   		jumpBookDO.setUserId(currentUser.getUserId());
                   		jumpBookDO.setName(bookName);
                   		jumpBookDO.setThumbnailUrl(bookPic);
                   		//全本
                   		jumpBookDO.setNeedCompletion(1);
                            if(bookOpenManager != null){
                            	BookDownloadReporter.reportDownloadError("JumpUtil jumpByUrl requestOpenBook userid:", jumpBookDO);
                                bookOpenManager.requestOpenBook(jumpBookDO);
                            }
               		}
               	}
               }
        	    
            }catch(Exception e) {}
        }else {
      	    // Links without the read prefix go to the scheme dispatcher.
      	    JumpUtil.jumpByUrl(activity, url);
        }
    }
    
    /**
     * Negative indexes are ignored; a valid one is posted as a switch-tab event on the default bus
     * rather than acting on the activity.
     */
    public static void switchTabByIndex(Activity activity, int tabIndex) {
        if (tabIndex >= 0) {
        		DownloadEvent event = new DownloadEvent("event_type_switch_tab");
        		event.putInt("event_param_bookshelf_tab", tabIndex);
        		EventBus.getDefault().post(event);
        }
    }

    /**
     * A name is stored under a different key from an index, so a receiver can tell the two kinds
     * of request apart.
     */
    public static void switchTabByName(Activity activity, String tabName) {
        if (!TextUtils.isEmpty(tabName)) {
        		DownloadEvent event = new DownloadEvent("event_type_switch_tab");
                event.putString("event_param_bookshelf_tabname", tabName);
                EventBus.getDefault().post(event);
        }
    }
    
    /**
     * 原生页面
     * 
     */
    enum NativePage{
    	NATIVE_USERCENTER("usercenter",UserAssignmentActivity.class),
    	NATIVE_FREELIMIT("freelimit",FreeActivity.class);
    	
    	private NativePage(String pageID,Class<?> targetClass){
    		this.label = pageID;
    		this.targetClass = targetClass;
    	}
    	
    	public String getLabel(){
    		return label;
    	}
    	
    	public Class<?> getTargetClass(){
    		return targetClass;
    	}
    	
    	private String label;
    	private Class<?> targetClass;
    }
}
