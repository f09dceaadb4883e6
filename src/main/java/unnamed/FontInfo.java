/*
 * Describes a downloadable font and parses font lists. parseList turns a JSON array into FontInfo
 * entries through parseJson, which builds the file name by adding ".ttf" to engName. toString and
 * parse convert an entry to and from a single underscore-joined string of eight fields. Equality,
 * hashing and ordering all use the file name.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FontInfo extends ServerResponse implements Comparable {
	private String fileName;
	private String chinaName;
	private String status;
	private String flag;
	private String fileSize;
	private String fileVersion;
	private String fileVersionName;
	private String url;

	private List<FontInfo> fontList;

	public FontInfo() {

	}

	@Override
	public int compareTo(Object other) {
		return compareByEngName((FontInfo) other);
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof FontInfo)) {
			return false;
		}

		FontInfo that = (FontInfo) o;
		return this.fileName.equals(that.getFileName());
	}

	@Override
	public int hashCode() {
		// A null fileName hashes to 0, which matches equals because equals compares fileName only.
		return fileName == null ? 0 : fileName.hashCode();
	}

	@Override
	public String toString() {
		// The field order here is the order parse reads back: status, fileName, chinaName,
		// fileSize, fileVersion, fileVersionName, url, flag. Null fields are written as "null".
		StringBuffer buf = new StringBuffer(status);
		buf.append("_").append(fileName).append("_")
				.append(chinaName).append("_").append(fileSize).append("_")
				.append(fileVersion).append("_").append(fileVersionName)
				.append("_").append(url).append("_").append(flag);
		return buf.toString();
	}

	public static FontInfo parse(String fontString) {
		FontInfo fontDO = null;
		if (!StringUtils2.isEmpty(fontString)) {
			// Anything other than exactly eight parts yields null. A field containing "_" adds
			// parts, and split drops trailing empty strings, so an empty flag leaves only seven.
			String[] result = fontString.split("_");
			if (result.length == 8) {
				fontDO = new FontInfo();
				fontDO.setStatus(result[0]);
				fontDO.setFileName(result[1]);
				fontDO.setChinaName(result[2]);
				fontDO.setFileSize(result[3]);
				fontDO.setFileVersion(result[4]);
				fontDO.setFileVersionName(result[5]);
				fontDO.setUrl(result[6]);
				fontDO.setFlag(result[7]);
			}
		}
		return fontDO;
	}

	public boolean parseList(String result) {
		boolean flag = false;
		if (result != null) {
			try {
				JSONArray array = new JSONArray(result);

				// Each entry starts with status "0" and flag "1", and entries that parseJson
				// rejects are skipped. An empty array still returns true and leaves fontList as it
				// was. A JSONException returns false and keeps any entries already added.
				if (array != null && array.length() > 0) {
					// A non-empty array replaces any earlier list with a new one sized to the
					// array.
					fontList = new ArrayList<FontInfo>(array.length());
					for (int i = 0; i < array.length(); i++) {
						JSONObject json = array.getJSONObject(i);
						FontInfo font = new FontInfo();
						font.setStatus("0");
						font.setFlag("1");
						if (font.parseJson(json)) {

							fontList.add(font);

						}
					}
				}

				flag = true;
			} catch (JSONException e) {
				// malformed JSON: report failure
			}
		}

		return flag;
	}

	@Override
	protected boolean parseJson(JSONObject json) {
		boolean flag = false;

		try {
			if (json.has("engName")) {
				// For example, engName "Song" gives fileName "Song.ttf"; without engName the file
				// name is left as it was.
				fileName = json.getString("engName") + ".ttf";
			}

			if (json.has("chinaName"))
				chinaName = json.getString("chinaName");

			if (json.has("fileSize"))
				fileSize = json.getString("fileSize");

			if (json.has("fileVersion"))
				fileVersion = json.getString("fileVersion");

			if (json.has("fileVersionName"))
				fileVersionName = json.getString("fileVersionName");

			if (json.has("url"))
				url = json.getString("url");

			// Missing keys are skipped, so true only means that no read threw. A null json makes
			// the first has call throw, and the method returns false.
			flag = true;
		} catch (Exception e) {
			flag = false;
		}

		return flag;
	}

	/**
	 * Orders by the natural String order of fileName, which compareTo also uses.
	 */
	public int compareByEngName(FontInfo that) {
		return this.fileName.compareTo(that.getFileName());
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String engName) {
		this.fileName = engName;
	}

	public String getChinaName() {
		return chinaName;
	}

	public void setChinaName(String chinaName) {
		this.chinaName = chinaName;
	}

	public String getFileSize() {
		return fileSize;
	}

	public void setFileSize(String fileSize) {
		this.fileSize = fileSize;
	}

	public void setFileVersion(String fileVersion) {
		this.fileVersion = fileVersion;
	}

	public void setFileVersionName(String fileVersionName) {
		this.fileVersionName = fileVersionName;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getFlag() {
		return flag;
	}

	public void setFlag(String flag) {
		this.flag = flag;
	}

	public List<FontInfo> getFontList() {
		return fontList;
	}

}
