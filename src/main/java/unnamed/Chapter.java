/*
 * Holds one chapter's metadata and converts it to and from JSON in which every numeric field
 * travels as a string. parseJson reads only the keys that are present, so absent keys keep their
 * earlier values. toJson writes the same keys back, so its output can be fed to parseJson.
 * Equality rests on seqId alone.
 */
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 章节信息
 */
public class Chapter extends ServerResponse {

	private int seqId; // 唯一标识
	private String name;
	private int volNo;
	private String volName;
	private long wordCount;
	private long price;
	private int sort;
	private int type;
	private String downloadUrl;
	private String key;
	/**
	 * The two timestamps have setters but are read only by toJson; when the parsed JSON lacks them
	 * they stay 0.
	 */
	private long gmtCreate = 0l;
	private long gmtModify = 0l;

	public Chapter() {

	}

	public int getSeqId() {
		return seqId;
	}

	public void setSeqId(int seqId) {
		this.seqId = seqId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getVolNo() {
		return volNo;
	}

	public void setVolNo(int volNo) {
		this.volNo = volNo;
	}

	public String getVolName() {
		return volName;
	}

	public void setVolName(String volName) {
		this.volName = volName;
	}

	public void setWordCount(long wordCount) {
		this.wordCount = wordCount;
	}

	public void setPrice(long price) {
		this.price = price;
	}

	public void setGmtCreate(long gmtCreate) {
		this.gmtCreate = gmtCreate;
	}

	public void setGmtModify(long gmtModify) {
		this.gmtModify = gmtModify;
	}

	public void setSort(int sort) {
		this.sort = sort;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	@Override
	protected boolean parseJson(JSONObject jsObject) {
		// Any parse failure, such as a non-numeric "sort", returns false. Fields assigned before
		// the failing key are not rolled back: a good "gmtModified" followed by a bad "sort"
		// leaves gmtModify updated and sort unchanged.
		try {
			if (jsObject.has("gmtModified")) {
				gmtModify = Long.parseLong(jsObject.getString("gmtModified"));
			}
			if (jsObject.has("gmtCreate")) {
				gmtCreate = Long.parseLong(jsObject.getString("gmtCreate"));
			}

			if (jsObject.has("sort")) {
				sort = Integer.parseInt(jsObject.getString("sort"));
			}
			if (jsObject.has("price")) {
				price = Long.parseLong(jsObject.getString("price"));
			}
			if (jsObject.has("volName")) {
				volName = jsObject.getString("volName");
			}
			if (jsObject.has("name")) {
				name = jsObject.getString("name");
			}
			if (jsObject.has("seqId")) {
				seqId = Integer.parseInt(jsObject.getString("seqId"));
			}
			if (jsObject.has("wordCount")) {
				wordCount = Long.parseLong(jsObject.getString("wordCount"));
			}
			if (jsObject.has("type")) {
				type = Integer.parseInt(jsObject.getString("type"));
			}
			if (jsObject.has("volNo")) {
				volNo = Integer.parseInt(jsObject.getString("volNo"));
			}
			if (jsObject.has("key")) {
				key = jsObject.getString("key");
			}
			if (jsObject.has("downloadUrl")) {
				downloadUrl = jsObject.getString("downloadUrl");
			}
			return true;
		} catch (Exception e) {

		}
		return false;
	}

	@Override
	public boolean equals(Object o) {
		if (o != null && o instanceof Chapter) {
			final Chapter toc = (Chapter) o;
			// Only seqId is compared, so two chapters with the same seqId but different names are
			// equal.
			return toc.getSeqId() == this.seqId;
		}
		return false;
	}

	public JSONObject toJson() {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("gmtModified", String.valueOf(gmtModify));
			jsonObject.put("gmtCreate", String.valueOf(gmtCreate));
			jsonObject.put("sort", String.valueOf(sort));
			jsonObject.put("price", String.valueOf(price));
			jsonObject.put("volName", volName);
			jsonObject.put("name", name);
			jsonObject.put("seqId", String.valueOf(seqId));
			jsonObject.put("wordCount", String.valueOf(wordCount));
			jsonObject.put("type", String.valueOf(type));
			jsonObject.put("volNo", String.valueOf(volNo));
			// A null key is written as an empty string rather than left out, so the "key" entry is
			// always present.
			jsonObject.put("key", key == null ? "" : String.valueOf(key));
			// The URL is emitted only together with a key that StringUtils2.isBlank rejects. With
			// a blank key the entry is "" even when downloadUrl is set.
			jsonObject.put("downloadUrl",
					(StringUtils2.isBlank(key) || downloadUrl == null) ? "" : String.valueOf(downloadUrl));
		} catch (JSONException e) {
			// On a JSONException the caller gets null instead of a partly filled object.
			jsonObject = null;
		}
		return jsonObject;
	}
}
