/*
 * Turns a rule JSON string into a list of Rule objects, each with a target code, a regex pattern,
 * a rule type and two maps that UrlResolver uses to extract parameters. If JsonParser does not
 * report success, the rule list stays null. A rule missing target or pattern makes the constructor
 * throw JSONException.
 */
package unnamed;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UrlRuleSet {

	private boolean locked = false;
	private List<Rule> rules = null;

	public UrlRuleSet(String dataString) throws JSONException {
		JSONObject jsObj = null;
		JsonParser response = new JsonParser();
		if (response.parse(dataString).success) {
			jsObj = response.data;
		}
		if (jsObj != null) {
			rules = new ArrayList<Rule>();
			if (jsObj.optInt("lock", 0) == 0) {
			}
			if (jsObj.has("rules")) { // host rules
				JSONArray ruleArray = jsObj.getJSONArray("rules");
				for (int i = 0; i < ruleArray.length(); i++) {
					JSONObject obj = (JSONObject) ruleArray.get(i);
					Rule data = new Rule();
					data.setTarget(obj.getInt("target"));
					data.setPattern(obj.getString("pattern"));
					// A missing rutype reads as 0, which UrlResolver treats as group-index
					// extraction.
					data.setRuleType(obj.optInt("rutype"));
					// A missing key gives an empty string, which splits into one empty entry and
					// adds nothing; "id:1, page:2" maps id to group 1 and page to group 2.
					String[] indexps = obj.optString("indexp").split(",");
					for (String s : indexps) {
						String[] sp = s.split(":");
						if (sp.length == 2 && TextUtils.isDigitsOnly(sp[1].trim())) {
							data.putGroupIndex(sp[0].trim(), Integer.parseInt(sp[1].trim()));
						}
					}
					String[] nameps = obj.optString("namep").split(",");
					for (String s : nameps) {
						String[] sp = s.split(":");
						if (sp.length == 2) {
							// Stored reversed, with the query parameter name as key and the output
							// name as value, which matchRules relies on.
							data.putNameParam(sp[1].trim(), sp[0].trim());
						}
					}
					rules.add(data);
				}
			}
		}
	}

	public List<Rule> getRules() {
		return rules;
	}

	/**
	 * An inner class, so each Rule holds a reference to the UrlRuleSet that built it.
	 */
	public class Rule {
		private int target;
		private String pattern;
		private int ruleType;
		private Map<String, Integer> groupIndexes = new HashMap<String, Integer>();
		private Map<String, String> nameParams = new HashMap<String, String>();

		public int getTarget() {
			return target;
		}

		public void setTarget(int target) {
			this.target = target;
		}

		public String getPattern() {
			return pattern;
		}

		public void setPattern(String pattern) {
			this.pattern = pattern;
		}

		public int getRuleType() {
			return ruleType;
		}

		public void setRuleType(int ruleType) {
			this.ruleType = ruleType;
		}

		public Map<String, Integer> getGroupIndexes() {
			return groupIndexes;
		}

		public void putGroupIndex(String key, int val) {
			this.groupIndexes.put(key, val);
		}

		public Map<String, String> getNameParams() {
			return nameParams;
		}

		public void putNameParam(String key, String val) {
			this.nameParams.put(key, val);
		}
	}
}
