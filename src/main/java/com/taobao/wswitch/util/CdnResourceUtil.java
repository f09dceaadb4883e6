/*
 * Fetches a text resource over HTTP through a DegradableNetworkClient and returns it decoded as
 * GBK. syncCdnResource expands a path that starts with "/" into a full URL on one of four hosts,
 * taking the production or daily host pattern from the adapter's isPrd flag, then passes the URL
 * to syncCDN. syncCDN returns null for a blank URL, a null response, a non-200 status or any
 * exception, and logs tracking events for a null response and for an accepted 200 body.
 */
package com.taobao.wswitch.util;

import com.taobao.wswitch.api.business.ConfigContainerAdapter;
import com.taobao.wswitch.api.util.LogUtil;
import com.taobao.wswitch.api.util.StringUtils;

import java.net.URI;
import java.util.Random;

import unnamed.DegradableNetworkClient;
import unnamed.CdnRequest;
import unnamed.Response;
import unnamed.HttpRequest;
import unnamed.RequestExecutor;

public class CdnResourceUtil {

    public static String syncCdnResource(String url,String symbol){
        LogUtil.Logd("ConfigContainer","[CdnResourceUtil] syncCdnResource start ");
        if(StringUtils.isBlank(url)){
            return null;
        }
        LogUtil.Loge("ConfigContainer","[CdnResourceUtil] syncCdnResource url:"+url);
        String realUrl = url;
        if(realUrl.startsWith("/")){
        	 if(ConfigContainerAdapter.getInstance().isPrd()){
                 realUrl = "https://img%d.cdn.example/tfscom";
             }else{
                 realUrl = "https://img%d.daily.cdn.example/tfscom";
             }
        	 // pick one of the four CDN hosts at random
        	 Random random = new Random();
        	 // Math.abs of Integer.MIN_VALUE stays negative, but its remainder by 4 is 0, so the
        	 // number always lies in 1..4; for example, nextInt 10 gives 10 % 4 = 2, so host 3.
        	 int locationNum = Math.abs(random.nextInt()) % 4 + 1;
        	 // The %d takes the host number and the original path is appended, so "/a.json" with
        	 // host 3 becomes the img3 URL followed by /a.json.
        	 realUrl = String.format(realUrl,locationNum) + url;
        }
        return syncCDN(realUrl,symbol);
    }
    
    private static String syncCDN(String url,String symbol){
    	LogUtil.Logd("ConfigContainer","[CdnResourceUtil] syncCDN start ");
    	if(StringUtils.isBlank(url)){
            return null;
        }
    	 LogUtil.Loge("ConfigContainer","[CdnResourceUtil] syncCDN url:"+url);
    	try{
    	    RequestExecutor httpClient = new DegradableNetworkClient(ConfigContainerAdapter.getInstance().getContext());					  	
    	    HttpRequest request = new CdnRequest();
    		URI uri = URI.create(url);
    		request.setUri(uri);
    		Response response = httpClient.execute(request,null);
    		
    		if(response == null){
    			 LogUtil.Loge("ConfigContainer","get content by http error,result is null!url:"+url);
                 UserTrackUtil.log("Page_ConfigCenter", 30001, symbol,
                                    null,null,"url="+url);
    			return null;  			
    		}else{
    			if(response.getCode() == 200){
    				String result = "";
    				if(response.getData() != null){
    					// A 200 response with no body yields an empty string, not null.
    					result = new String(response.getData(),"GBK");
    				}
    				// A body longer than 20480 characters is returned as an empty string rather
    				// than null, and no success event is logged for it.
    				if(result.length() > 20480){
    					return "";
    				}
    				UserTrackUtil.log("Page_ConfigCenter", 29005,symbol,
    						                null,null,"url="+url);
    				return result;
    			}else{
    				 String error = response.getCode()+"::"+response.getMessage(); 
    	               LogUtil.Loge("ConfigContainer","get content from cdn failed! url:"+url+",detail:"+error);
    	               return null;
    			}

    		}
    		
    	}catch(Exception e){
    		LogUtil.Loge("ConfigContainer","get content from cdn exception,url:"+url+",detail:"+e.getMessage());
    		return null;
    	}
    }
}
