/*
 * Parses a JSON rule document and keeps the entries under "urlcache" as a map from URL pattern to
 * Rule. Each Rule records a match mode, type, version and page flag. CacheRuleParser builds one of
 * these and later fills each Rule's pattern field while matching.
 */
package unnamed;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class CacheRule {

    private Map<String, Rule> rules = null;

    public CacheRule(String ruleString) throws JSONException {
        JSONObject jsRuleObj = null;
        JsonParser result = new JsonParser();
        /*begin parsing*/
        if (result.parse(ruleString).success) {
            jsRuleObj = result.data;
        }
        // When parsing fails, rules stays null, and CacheRuleParser.parseRule treats a null map as
        // failure.
        if (jsRuleObj != null) {
            rules = new HashMap<>();
            // 读取“urlcache”
            if (jsRuleObj.has("urlcache")) {
                JSONObject jsUrlCache = jsRuleObj.getJSONObject("urlcache");
                Iterator<String> keys = jsUrlCache.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    // A value that is not a JSON object throws ClassCastException. A missing "cp"
                    // makes getInt throw JSONException, which aborts the whole constructor.
                    JSONObject jsVal = (JSONObject) jsUrlCache.get(key);
                    Rule resdata = new Rule();
                    resdata.matchMode = jsVal.getInt("cp");
                    resdata.type = jsVal.optString("tp");
                    resdata.version = jsVal.optString("v");
                    resdata.pageRule = jsVal.optInt("ispagerule");

                    rules.put(key, resdata);
                }
            }
        }
    }

    /**
     * 本函数返回的map禁止修改
     * @return the rules
     */
    public Map<String, Rule> getRules() {
        return rules;
    }

    public static class Rule {
        public String type;     // 静态资源类型: 'js','css'...
        public String version;
        public int matchMode;   // 匹配方式：正则(0)，前缀(1)
        public int pageRule;    // is pageRule
        /**
         * Stays null until matchRule first tries a regex rule, which then stores the compiled form
         * here.
         */
        public Pattern pattern;     // 保存编译好的pattern
    }
}
