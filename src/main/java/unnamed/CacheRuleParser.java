/*
 * Parses a built-in JSON rule set once at construction and answers which cache rule, if any,
 * applies to a URL. The parsed CacheRule is the only state. matchRule walks its map and, for regex
 * rules, compiles and stores each pattern on the shared Rule object the first time it is needed,
 * so later calls reuse it. When parsing fails, the field stays null and every lookup returns null.
 */
package unnamed;

import android.text.TextUtils;

import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.json.JSONException;

public class CacheRuleParser {
    private CacheRule rules =null;

    public CacheRuleParser(){
        getDefaultRule();
    }

    /**
     * Parses only while rules is null, so calls after the constructor return the existing object.
     * The built-in string defines six regex rules (matchMode 0) for css, gif, jpg, js, png and
     * webp URLs.
     */
    private CacheRule getDefaultRule(){
        if(null == rules) {
            //Default rule
            String defRule = "{" +
                    "\"alidomain\":\"\"," +
                    "\"cdn\":\"1\"," +
                    "\"lock\":\"0\"," +
                    "\"log\":\"1\"," +
                    "\"statistics\":\"1\"," +
                    "\"urlcache\":{" +
                            "\"^http.*\\.css\":{\"cp\":0,\"ispagerule\":0,\"tp\":\"css\",\"v\":\"0\"}," +
                            "\"^http.*\\.gif\":{\"cp\":0,\"ispagerule\":0,\"tp\":\"gif\",\"v\":\"0\"}," +
                            "\"^http.*\\.jpg\":{\"cp\":0,\"ispagerule\":0,\"tp\":\"jpg\",\"v\":\"0\"}," +
                            "\"^http.*\\.js\":{\"cp\":0,\"ispagerule\":0,\"tp\":\"js\",\"v\":\"0\"}," +
                            "\"^http.*\\.png\":{\"cp\":0,\"ispagerule\":0,\"tp\":\"png\",\"v\":\"0\"}," +
                            "\"^http.*\\.webp\":{\"cp\":0,\"ispagerule\":0,\"tp\":\"webp\",\"v\":\"0\"}" +
                    "}" +
                    "}";
            rules = parseRule(defRule);
        }
        return rules;
    }

    private CacheRule parseRule(String ruleString) {
        CacheRule tmpRule = null;
        if(!TextUtils.isEmpty(ruleString)) {
            try {
                tmpRule = new CacheRule(ruleString);
            } catch (JSONException e) {
                LogUtils.debug("CacheRuleParser", "parseRule error. content=" + ruleString);
            }
        }
        // A JSON error and a document without a usable map are handled the same way: null is
        // returned, so matchRule will match nothing.
        if (tmpRule == null || tmpRule.getRules() == null) {
            if (LogUtils.isEnabled()) {
                LogUtils.error("CacheRuleParser", "parseRule: cacheRule is null. content=" + ruleString);
            }
            tmpRule = null;
        }
        return tmpRule;
    }

    /**
     * 匹配url
     *
     * @param url url
     * @return 找到匹配的url则返回规则对象cacheRule，否则返回null
     */
    public CacheRule.Rule matchRule(String url) {
        if (url == null || rules == null || rules.getRules() == null)
            return null;
        Set<Map.Entry<String, CacheRule.Rule>> entries = rules.getRules().entrySet();
        // The rules live in a HashMap, so iteration order is unspecified. When several keys fit
        // one URL, the rule returned is not fixed.
        for (Map.Entry<String, CacheRule.Rule> entry : entries) {
            CacheRule.Rule value = entry.getValue();
            if (value != null) {
                String patternUrl = entry.getKey();
                if (value.matchMode == 0) {
                    // An invalid regex leaves pattern null. That rule is skipped and compilation
                    // is retried on each call instead of failing the lookup.
                    if (value.pattern == null) {
                        // 做一下保护，避免由于pattern格式不对抛出异常导致后面的规则无法继续
                        try {
                            value.pattern = Pattern.compile(patternUrl);
                        } catch (PatternSyntaxException e) {
                            LogUtils.debug("CacheRuleParser", "PatternSyntaxException, pattern:" + patternUrl);
                        }
                    }
                    if (value.pattern != null) {
                        Matcher matcher = value.pattern.matcher(url);
                        if (matcher.matches()) {
                            return value;
                        }
                    }
                } else if (value.matchMode == 1) {
                    // Prefix mode compares the key literally, not as a regex. Rules with any
                    // matchMode other than 0 or 1 never match.
                    if (url.startsWith(patternUrl)) {
                        return value;
                    }
                }
            }
        }
        return null;
    }
}
