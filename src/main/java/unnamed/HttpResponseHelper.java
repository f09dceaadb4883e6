/*
 * Reads values from a response header map whose values are lists, and inflates gzip bodies.
 * Headers are looked up by lowercase keys, and only the first value of each header is used.
 * stripGzipEncoding reports gzip and also removes the encoding header, so the caller can pass the
 * body to unzip and keep headers that describe the inflated result.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import mtopsdk.common.util.TBSdkLog;

public class HttpResponseHelper 
{
    public static boolean  stripGzipEncoding(Map<String,List<String>> headers)
    {
        boolean isGzip = false;
       
        if(headers != null){
        		List<String> tmpList = headers.get("content-encoding");
        		if(tmpList != null)
        		{
	            String contentEncoding = tmpList.get(0);
	            // The comparison ignores case, so "gzip" and "GZIP" both match; any other encoding
	            // leaves the map untouched.
	            if ("GZIP".equalsIgnoreCase(contentEncoding)) 
	            {
	                isGzip = true;
	                headers.remove("content-encoding");
	            }
        		}
        }
        
        return isGzip;
    }
    public static int getContentLength(Map<String,List<String>> headers){
        
        int length=0;
        try{
            length= Integer.valueOf(headers.get("content-length").get(0));
        }catch(Exception e){
            TBSdkLog.d("ANet.ResponseHelper","content-length prase exception");
        }
        
        int api3_len = -1;
        try{
            api3_len= Integer.valueOf(headers.get("mres-length").get(0));
        }catch(Exception e){
            TBSdkLog.d("ANet.ResponseHelper","mres-length prase exception");
        }
        
        int api4_len = -1;
        try{
            api4_len= Integer.valueOf(headers.get("m-bin-length").get(0));
        }catch(Exception e){
            TBSdkLog.d("ANet.ResponseHelper","m-bin-length prase exception");
        }
        
        // Later headers override earlier ones: m-bin-length beats mres-length, which beats
        // content-length. With content-length 500 and mres-length 300 the result is 300. A missing
        // or unparseable header, or a null map, is simply skipped, and with no usable header the
        // result is 0.
        if(api3_len!=-1)length = api3_len;
        
        if(api4_len!=-1) length = api4_len;
        
        return length;
    }
    
    
    public static int getStatusCode(Map<String,List<String>> headers){
        
        int ret=-1;
        if(headers!=null){
            try{
                // The :status key is the HTTP/2 pseudo-header; -1 is returned when it is absent or
                // not a number.
                ret= Integer.valueOf(headers.get(":status").get(0));
            }catch(Exception e){
                TBSdkLog.i("ANet.ResponseHelper","status code prase exception");
            }
        }
        return ret;
    }
    

	public static byte[] unzip(byte[] gzipData) {

		byte[] b = null;
        if(gzipData==null){
            return null;
        }
		
    	GZIPInputStream gzip = null;
		ByteArrayInputStream bis = null;
    	ByteArrayOutputStream bos = null;

		try {
			bis = new ByteArrayInputStream(gzipData);
			gzip = new GZIPInputStream(bis);
			byte[] buf = new byte[1024];
			int num;
			bos = new ByteArrayOutputStream();

			// Copies the inflated stream in 1024-byte chunks until read returns -1. On any failure
			// b stays null, so callers get null for both null input and bad data.
			while ((num = gzip.read(buf, 0, buf.length)) != -1) {
				bos.write(buf, 0, num);
			}

			bos.flush();
			b = bos.toByteArray();
		} catch (IOException e) {
			TBSdkLog.e("ANet.ResponseHelper", "unzip error.", e);
		} catch (Exception e) {
			TBSdkLog.e("ANet.ResponseHelper", "unzip error.", e);
		} finally {
			if (bos != null) {
				try {
					bos.close();
				} catch (IOException e) {
					TBSdkLog.e("ANet.ResponseHelper", "close stream error.", e);
				}
			}
			if (gzip != null) {
				try {
					gzip.close();
				} catch (IOException e) {
					TBSdkLog.e("ANet.ResponseHelper", "close stream error.", e);
				}
			}
			if (bis != null) {
				try {
					bis.close();
				} catch (IOException e) {
					TBSdkLog.e("ANet.ResponseHelper", "close stream error.", e);
				}
			}
		}

		return b;
	}
}
