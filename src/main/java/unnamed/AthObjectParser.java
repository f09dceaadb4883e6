/*
 * Turns a JSON array string into a list of DataObject.AthObject entries, one per array element,
 * each holding a media struct built from the element's optional "media" object. Every field starts
 * at zero or an empty list and is overwritten only when its key is present, so a missing key
 * yields zero rather than an error. A JSONException stops parsing at the failing element, and the
 * objects built before it are still returned.
 */
package unnamed;

import com.taobao.reader.athena.DataObject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AthObjectParser {
	public static List<DataObject.AthObject> parseAthObjects(String jsonStr) {
		List<DataObject.AthObject> retList = new ArrayList<DataObject.AthObject>();
		
		try {
			JSONArray jsonArray = new JSONArray(jsonStr);
			
			for(int i = 0; i < jsonArray.length(); ++i) {
				// These defaults are declared inside the loop, so values from one element never
				// carry over into the next.
				int objectType = 0;
				int chapterIndex = 0;
				DataObject.AthObject athObj = null;
				int identify = 0;

				int optionBits = 0;
				
				int range = 0;
				int pageFrom = 0;
				int pageTo = 0;
				int pathAndTypeCount = 0;
				ArrayList<String> pathArray = new ArrayList<String>();
				ArrayList<String> typeArray = new ArrayList<String>();				
				
				// Each element must be a JSON object. The cast throws ClassCastException
				// otherwise, and the JSONException handler below does not catch that.
				JSONObject obj = (JSONObject)jsonArray.get(i);
				if(obj.has("clickable")) {
					obj.getBoolean("clickable");
				}
				if(obj.has("objectType")) {
					objectType =  obj.getInt("objectType");
				}
				if(obj.has("chapterIndex")) {
					chapterIndex = obj.getInt("chapterIndex");
				}
				
				JSONObject media;
				if(obj.has("media")) {
					media = obj.getJSONObject("media");
					if(media.has("identify")) {
						identify = media.getInt("identify");
					}
					if(media.has("optionBits")) {
						optionBits = media.getInt("optionBits");
					}
					if(media.has("pageFrom")) {
						pageFrom = media.getInt("pageFrom");
					}
					if(media.has("pageTo")) {
						pageTo = media.getInt("pageTo");
					}
					if(media.has("pathAndTypeCount")) {
						pathAndTypeCount = media.getInt("pathAndTypeCount");
					}
					if(media.has("pathArray")) {
						JSONArray pathJSONArray = media.getJSONArray("pathArray");
						for(int j = 0; j < pathJSONArray.length(); ++j) {
							String path = pathJSONArray.getString(j);
							pathArray.add(path);
						}
					}
					if(media.has("range")) {
						range = media.getInt("range");
					}					
					if(media.has("typeArray")) {
						JSONArray typeJSONArray = media.getJSONArray("typeArray");
						for(int j = 0; j < typeJSONArray.length(); ++j) {
							String type = typeJSONArray.getString(j);
							typeArray.add(type);
						}
					}
				}
				DataObject.AthObjMediaStruct athMediaStruct = new DataObject.AthObjMediaStruct(
						optionBits, range, pageFrom, pageTo, pathAndTypeCount, pathArray, typeArray, identify);
				// Only the type and the media struct go through the constructor; chapterIndex is
				// assigned as a field afterwards.
				athObj = new DataObject.AthObject(objectType, null, "", null, null, athMediaStruct);
				athObj.chapterIndex = chapterIndex;
				retList.add(athObj);
			}
		} catch (JSONException e) {
			// Parse errors are printed, not rethrown, so callers always get a list, possibly empty
			// or partial, and never null.
			e.printStackTrace();
		}
		
		return retList;
	}
}
