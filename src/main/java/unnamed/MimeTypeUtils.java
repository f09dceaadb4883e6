/*
 * Classifies URLs and MIME strings by file suffix, scheme and top-level type. A static table built
 * once from the MimeTypeEnum values maps each suffix to its MIME type. getUrlSuffix feeds both the
 * table lookup in getMimeTypeByUrl and the JS/CSS check, so all suffix-based answers depend on how
 * it cuts the URL path.
 */
package unnamed;

import android.net.Uri;
import android.text.TextUtils;

import com.taobao.reader.magazine.MookUri.MimeTypeEnum;

import java.util.HashMap;
import java.util.Map;

public class MimeTypeUtils {
    /**
     * Keys are suffixes without the dot; the lookup is exact and case-sensitive.
     */
    private static Map<String, String> mimeTypes = new HashMap<String, String>();

    static {
       for (MimeTypeEnum type : MimeTypeEnum.values()) {
           mimeTypes.put(type.getSuffix(), type.getMimeType());
       }
    }

    public static boolean isScriptOrStyle(String url) {
        String suffix = getUrlSuffix(url);
        return MimeTypeEnum.JS.getSuffix().equals(suffix)
                || MimeTypeEnum.CSS.getSuffix().equals(suffix);
    }

    public static boolean isImageUrl(String url) {
        return getMimeTypeByUrl(url).startsWith("image");
    }

    public static boolean isHtmlUrl(String url) {
        boolean isHtmlType = false;
        if (!TextUtils.isEmpty(url)) {
            Uri uri = Uri.parse(url);
            String path = uri.getPath();
            isHtmlType = path != null && (path.endsWith("." + MimeTypeEnum.HTM.getSuffix())
                    || path.endsWith("." + MimeTypeEnum.HTML.getSuffix()) || path.endsWith("." + MimeTypeEnum.XHTML.getSuffix())
                    || TextUtils.isEmpty(path) || "/".equals(path));
        }
        return isHtmlType;
    }

    public static boolean isSameMimeType(String type1, String type2) {
	    boolean isSame = false;
        if (TextUtils.isEmpty(type1) || TextUtils.isEmpty(type2)) {
	        return false;
        }
	    // Only the part before the first "/" is compared, ignoring case, so "image/png" and
	    // "IMAGE/jpeg" are the same type.
	    String[] types1 = type1.split("/");
	    String[] types2 = type2.split("/");
	    if (types1 != null && types1[0] != null && types2 != null && types2[0] != null) {
		    isSame = types1[0].equalsIgnoreCase(types2[0]);
	    }
	    return isSame;
    }

	public static boolean isHttpUrl(String url) {
		boolean isHttpUrl = false;
        if (!TextUtils.isEmpty(url)) {
            isHttpUrl = (url.toLowerCase().startsWith("http://") || url.toLowerCase().startsWith("https://"));
        }
        return isHttpUrl;
	}

    public static String getQueryParameter(String url, String key) {
	    String ret = null;
	    if (url != null && key != null) {
		    Uri uri = Uri.parse(url);
		    ret = uri.getQueryParameter(key);
	    }
	    return ret;
    }


    public static String getUrlSuffix(String url) {
        String suffix = "";
        if (TextUtils.isEmpty(url)) {
            return suffix;
        }

        Uri uri = Uri.parse(url);
        String path = uri.getPath();
        if (path != null) {
            int pos = path.lastIndexOf(".");
            if (pos != -1) {
                suffix = path.substring(pos + 1);
            }
        }

        return suffix;
    }

	public static String getMimeTypeByUrl(String url) {
		String suffix = getUrlSuffix(url);
        // Unknown or missing suffixes give "" rather than null, which lets isImageUrl call
        // startsWith without a null check.
        String mimeType = mimeTypes.get(suffix);
        if (mimeType == null) {
            mimeType = "";
        }
		return mimeType;
	}
}
