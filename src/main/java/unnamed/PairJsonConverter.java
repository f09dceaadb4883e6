/*
 * Converts a list of string pairs to and from a JSON array of objects whose keys "f" and "s" hold
 * each pair's first and second value, so toJson output parses back with parsePairs.
 */
package unnamed;

import android.text.TextUtils;
import android.util.Pair;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;

public class PairJsonConverter {
	
	public static ArrayList<Pair<String, String>> parsePairs(String jsonString)
	{
		ArrayList<Pair<String, String>> pairs = null;
		// Returns null for null or empty text and for any parse error, but an empty list for "[]";
		// elements that come back null are skipped.
		if (TextUtils.isEmpty(jsonString) == false)
		{
			try
			{
				JSONArray jsonArray = JSONArray.parseArray(jsonString);
				
				if (jsonArray != null)
				{
					pairs = new ArrayList<Pair<String,String>>();
					Pair<String, String> pair;
					JSONObject jsonObj;
					for (int i = 0; i < jsonArray.size(); i++)
					{
						jsonObj = jsonArray.getJSONObject(i);
						
						if (jsonObj != null)
						{
							pair = new Pair<String, String>(jsonObj.getString("f"), jsonObj.getString("s"));
							pairs.add(pair);
						}
					}
				}
			}
			catch (Exception e)
			{
				pairs = null;
			}
		}
		
		return pairs;
	}
	
	public static String toJson(ArrayList<Pair<String, String>> pairs)
	{
		String retVal = null;
		
		if (pairs != null)
		{
			JSONArray  jsonArray = new JSONArray();
			JSONObject jsonObj;
			for (Pair<String, String> tmpPair : pairs)
			{
				// Null pairs are skipped, so an empty or all-null list yields "[]" while a null
				// list yields null.
				if (tmpPair != null)
				{
					jsonObj = new JSONObject();
					jsonObj.put("f", tmpPair.first);
					jsonObj.put("s", tmpPair.second);
					
					jsonArray.add(jsonObj);
				}
			}
			
			retVal = jsonArray.toJSONString();
		}
		
		return retVal;
	}
}
