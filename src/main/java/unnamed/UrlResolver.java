/*
 * Maps a URL to a UrlInfo holding an integer code and named parameters. Rules come from a built-in
 * JSON string, parsed once through UrlRuleSet into a static set backed by a static cache of
 * compiled patterns. resolve first honours a tag query parameter that carries the code and
 * parameter names inline. Otherwise it falls back to matching the URL against each rule's regex,
 * taking parameters from regex groups or query parameters as the rule's type says.
 */
package unnamed;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.json.JSONException;

import unnamed.UrlRuleSet.Rule;

public class UrlResolver {

	/**
	 * Rule defines no equals or hashCode, so the set keeps rules by identity and iterates in hash
	 * order, not JSON order.
	 */
	private static Set<Rule> rules = new HashSet<Rule>();
	/**
	 * Keyed by pattern text so each regex compiles once; a pattern that fails to compile is never
	 * cached and is retried on every call.
	 */
	private static Map<String, Pattern> patternCache = new HashMap<String, Pattern>();
	private static boolean initialized=false;
	
	public static UrlInfo  resolve(String url){
		UrlInfo urlInfo= null;
		// loadRules marks the resolver initialized even when parsing fails, so an empty rule set
		// is never reloaded and every later call logs an error and returns null.
		if(!initialized){
			loadRules();
		}
		if (!TextUtils.isEmpty(url)) {
			if(rules.size() ==0 ){
				 LogUtils.error("WVUrlResolver", "parse url fail, urlRule is empty.");
			}else{
				//1. 通过url参数解析，如果解析失败则通过预定义规则解析
				urlInfo = resolveByTag(url);
				// The tag wins only with a positive code; a missing, malformed or non-positive tag
				// falls through to the rule patterns.
				if (urlInfo != null && urlInfo.getCode() > 0) {
					LogUtils.verbose("WVUrlResolver", "parse url success through tag.");
				} else {
					urlInfo = matchRules(url);
				}
			}
		}
		return urlInfo;
	}
	
	/**
	 * Always returns a UrlInfo; when no rule matches, its code stays 0 and its params are empty,
	 * which HandlerUrlFilter treats as no match.
	 */
	private static UrlInfo matchRules(String url){
		UrlInfo result = new UrlInfo();
		result.setUrl(url);
		Map<String, String> paramsMap = new HashMap<String, String>();
		Iterator<Rule> iter = rules.iterator();
		while (iter.hasNext()) {
			Rule data =  iter.next();
			String patStr = data.getPattern();
			Pattern pat = patternCache.get(patStr);
			if (pat == null) {
				try{
				    pat = Pattern.compile(patStr);
				    patternCache.put(patStr, pat);
				}catch(PatternSyntaxException e){
					LogUtils.debug("WVUrlResolver", "pattern:"+patStr);
				}
			} 
			// A pattern that cannot compile ends the whole search, returning code 0 and empty
			// params even if later rules would match.
			if (pat == null) {
				return result;
			}

			Matcher matcher = pat.matcher(url);
			
			// matches requires the whole URL to fit, so the trailing .* in the patterns is what
			// lets query strings through.
			if (matcher.matches()) {
				if (LogUtils.isEnabled()) {
					LogUtils.verbose("WVUrlResolver", "url matched for pattern " + patStr);
				}
				result.setCode(data.getTarget());
				result.setRule(patStr);
				int rtype = data.getRuleType();
				if (rtype == 0) {
					// get param by index.
					int count = matcher.groupCount(); // 是每个()中的数量，不是匹配到的数量
					Set<Map.Entry<String, Integer>> set = data.getGroupIndexes()
							.entrySet();
					for (Iterator<Map.Entry<String, Integer>> it = set.iterator(); it
							.hasNext();) {
						Map.Entry<String, Integer> indexp = it.next();
						int index = indexp.getValue();
						// Indexes above the group count are skipped; for pattern a(\d+)b(\w+) with
						// indexp "x:2", group 2 becomes param x.
						if (count >= index) {
							paramsMap.put(indexp.getKey(), matcher.group(index));
						}
					}
				} else if (rtype == 1) {
					// get param by name.
					Set<Map.Entry<String, String>> set = data.getNameParams()
							.entrySet();
					for (Iterator<Map.Entry<String, String>> it = set.iterator(); it
							.hasNext();) {
						// Keys are query names and values are output names, so namep "a:b" reads
						// query b and stores it as a; empty values are dropped.
						Map.Entry<String, String> namep = it.next();
						String val = MimeTypeUtils.getQueryParameter(url,
								namep.getKey());
						if (!TextUtils.isEmpty(val)) {
							paramsMap.put(namep.getValue(), val);
						}
					}
				}
				// only the first matching rule is used
				break;
			}
		}
		result.setParams(paramsMap);		
		return result;
	}
	/**
	 * Expects the tag as "code;name:param,...": the integer before the first semicolon becomes the
	 * code, and each pair copies query param into name. For example, tag 2;category:type on a URL
	 * with type=book gives code 2 and params {category=book}. A missing tag, a tag without a
	 * semicolon or a non-numeric code each give null.
	 */
	public static UrlInfo resolveByTag(String url) {
		if(!initialized){
			loadRules();
		}
		String tagVal = MimeTypeUtils
				.getQueryParameter(url, "_wv_url_hyid");
		UrlInfo result = TextUtils.isEmpty(tagVal) ? null : new UrlInfo();
		if (result != null) {
			result.setUrl(url);
			// format: code;name1:param1,name2:param2 , the name:param pairs are optional, so the shortest format is code;
			// 2;category:type
			if (!tagVal.contains(";")) {
				result = null;
			} else {
				int s1 = tagVal.indexOf(";");
				String code = TextUtils.substring(tagVal, 0, s1);
				int codeVal;
				try {
					codeVal = Integer.parseInt(code);
				} catch (NumberFormatException e) {
					LogUtils.debug("WVUrlResolver", "invalid tag code:" + code);
					return null;
				}
				result.setCode(codeVal);
				Map<String, String> paramsMap = new HashMap<String, String>();
				String[] nameps = TextUtils
						.substring(tagVal, s1 + 1, tagVal.length()).split(",");
				for (String s : nameps) {
					// Pairs that do not split into exactly two parts on a colon are ignored, as
					// are pairs whose query value is empty.
					String[] sp = s.split(":");
					if (sp.length == 2) {
						String val = MimeTypeUtils.getQueryParameter(url, sp[1]
								.trim());
						if (!TextUtils.isEmpty(val)) {
							paramsMap.put(sp[0].trim(), val);
						}
					}
				}
				result.setParams(paramsMap);
			}
		}
		return result;
	}
	/*
	 * load url rules
	 */
	private static void loadRules() {
		// Clearing both collections first keeps a reload from mixing old rules or cached patterns
		// with new ones.
		rules.clear();
		patternCache.clear();
		// Each rule lists namep pairs, a regex pattern, rutype 1 for query-name extraction and a
		// target that becomes the UrlInfo code. After Java and JSON unescaping, the quadruple
		// backslashes become an escaped literal dot in the regex.
		String  ruleJson="{\"lock\":\"0\",\"rules\":[{\"namep\":\"id:id,spm:spm\",\"pattern\":\"waplugin://reader/detail.*\",\"rutype\":1,\"target\":101},{\"namep\":\"title:title,id:id,spm:spm,type:type\",\"pattern\":\"^waplugin://reader/free.*\",\"rutype\":1,\"target\":103},{\"namep\":\"type:type,id:id,title:title,spm:spm\",\"pattern\":\"^waplugin://reader/topic.*\",\"rutype\":1,\"target\":150},{\"namep\":\"type:type,id:id,title:title,spm:spm\",\"pattern\":\"^waplugin://reader/list.*\",\"rutype\":1,\"target\":105},{\"namep\":\"title:title,spm:spm\",\"pattern\":\"^https?://.*((taobao)|(taohua)|(tmall))\\\\.com.*\",\"rutype\":1,\"target\":100},{\"namep\":\"spm:spm\",\"pattern\":\"^waplugin://reader/vip\\\\.php.*\",\"rutype\":1,\"target\":106},{\"namep\":\"id:id,type:type,spm:spm\",\"pattern\":\"^waplugin://reader/rank.*\",\"rutype\":1,\"target\":130},{\"namep\":\"spm:spm\",\"pattern\":\"^waplugin://reader/viplist\\\\.php.*\",\"rutype\":1,\"target\":160},{\"namep\":\"id:id,title:title,spm:spm\",\"pattern\":\"^waplugin://reader/category\\\\..*\",\"rutype\":1,\"target\":141},{\"namep\":\"tradeNo:tradeNo\",\"pattern\":\"^waplugin://reader/pay\\\\..*\",\"rutype\":1,\"target\":170},{\"namep\":\"itemId:itemId\",\"pattern\":\"^waplugin://reader/buy\\\\..*\",\"rutype\":1,\"target\":171},{\"namep\":\"id:id\",\"pattern\":\"^waplugin://reader/assignment\\\\..*\",\"rutype\":1,\"target\":180},{\"namep\":\"tradeNo:tradeNo,extraInfo:extraInfo\",\"pattern\":\"^waplugin://reader/user/payvip\\\\..*\",\"rutype\":1,\"target\":181},{\"namep\":\"id:id\",\"pattern\":\"^waplugin://reader/js/login\\\\..*\",\"rutype\":1,\"target\":190},{\"namep\":\"title:title\",\"pattern\":\"^waplugin://reader/js/settitle\\\\..*\",\"rutype\":1,\"target\":191},{\"namep\":\"id:id\",\"pattern\":\"^waplugin://reader/js/close\\\\..*\",\"rutype\":1,\"target\":192},{\"namep\":\"show:show\",\"pattern\":\"^waplugin://reader/js/settitlebarshow\\\\..*\",\"rutype\":1,\"target\":193},{\"namep\":\"ids:ids,close:close\",\"pattern\":\"^waplugin://reader/js/addbookshelf\\\\..*\",\"rutype\":1,\"target\":194},{\"namep\":\"title:title,content:content,link:link,image:image\",\"pattern\":\"^waplugin://reader/js/share\\\\..*\",\"rutype\":1,\"target\":195},{\"namep\":\"id:id\",\"pattern\":\"^waplugin://reader/js/giftgoted\\\\..*\",\"rutype\":1,\"target\":196},{\"namep\":\"type:type,param:param\",\"pattern\":\"^waplugin://reader/js/jump\\\\..*\",\"rutype\":1,\"target\":197},{\"namep\":\"id:id\",\"pattern\":\"^waplugin://reader/js/syncbookshelf\\\\..*\",\"rutype\":1,\"target\":198},{\"namep\":\"id:id,chapterId:chapterId,spm:spm\",\"pattern\":\"^waplugin://reader/mook/reader.*\",\"rutype\":1,\"target\":300},{\"namep\":\"type:type,id:id,title:title,spm:spm\",\"pattern\":\"^waplugin://reader/mook/topic.*\",\"rutype\":1,\"target\":301},{\"namep\":\"type:type,id:id,title:title,spm:spm\",\"pattern\":\"^waplugin://reader/mook/category.*\",\"rutype\":1,\"target\":302},{\"namep\":\"data:data,spm:spm\",\"pattern\":\"^waplugin://reader/jump/jump.*\",\"rutype\":1,\"target\":400}]}";
		UrlRuleSet urlRule = parseRule(ruleJson);
		if (urlRule != null) {
			List<Rule> list = urlRule.getRules();
			if (list != null) {
				for (Rule rule : list) {
					rules.add(rule);
				}
			}
		}
		initialized=true;
	}
	
	/*
	 * parse url rules json to Object
	 */
	private static UrlRuleSet parseRule(String content) {
		// Returns null when content is empty, when UrlRuleSet throws JSONException, or when it
		// produced no rule list.
		UrlRuleSet urlRule = null;
		if (!TextUtils.isEmpty(content)) {
			try {
				urlRule = new UrlRuleSet(content);
			} catch (JSONException e) {
				LogUtils.debug("WVUrlResolver", "parseRule error. content="
						+ content);
			}
		}
		if (urlRule == null || urlRule.getRules() == null) {
			if (LogUtils.isEnabled()) {
				LogUtils.error("WVUrlResolver",
						"parseRule fail, urlRule is null. content=" + content);
			}
			urlRule = null;
		}
		return urlRule;
	}
}
