/*
 * Turns a JSON purchase record into a UserSession, and reads or deletes a transaction data file
 * that can carry such a record. parseBuyInfo returns null for empty input or for any
 * JSONException, so callers must check for null. When readTransData and deleteTransData get no
 * path, they both fall back to a "transdata" path under the StoragePaths root directory.
 */
package unnamed;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.apache.http.util.EncodingUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class BookPayParser {
	public static UserSession parseBuyInfo(String buyInfo) {
		UserSession userSession;
		try {
			if (StringUtils2.isEmpty(buyInfo)) {
				userSession = null;
			} else {
				// The top-level object must hold "user", "item" and a numeric "time"; a missing
				// key throws JSONException, which the catch below turns into a null result.
				JSONObject json = new JSONObject(buyInfo);
				JSONObject user = json.getJSONObject("user");
				JSONObject item = json.getJSONObject("item");
				Long time = json.getLong("time");
				String itemId = item.getString("itemId");
				Boolean isFree = item.getBoolean("isFree");
				Boolean hasBuy = item.getBoolean("hasBuy");
				userSession = new UserSession();
				// 用户信息只在已购买时读取
				if (hasBuy) {
					String userId = user.getString("userId");
					String sid = user.getString("sid");
					String userNick = user.getString("userNick");
					String token = user.getString("token");
					userSession.setSid(sid);
					userSession.setUserNick(userNick);
					userSession.setToken(token);
					userSession.setUserId(userId);
				}
				// The item fields are set whatever hasBuy is, so an unbought item yields a session
				// with no user fields set here.
				userSession.setItemId(itemId);
				userSession.setFree(isFree.booleanValue());
				userSession.setBought(hasBuy.booleanValue());
				userSession.setTime(time);
				userSession.setFree(isFree.booleanValue());
			}
		} catch (JSONException e) {
			e.printStackTrace();
			userSession = null;
		}

		return userSession;
	}

	/**
	 * 获取交易的数据目录
	 */
	private static String getTransDataPath() {
		String transDataPath = "";
		// Without external storage the path stays "", and readTransData treats that as having
		// nothing to read.
		if (AndroidUtil.isExternalStorageAvailable()) {
			transDataPath = StoragePaths.getInstance().getRootDir() + "transdata";
		}
		return transDataPath;
	}

	/**
	 * 读取传输数据
	 * */
	public static String readTransData(String filepath) {
		String result = "";
		String fPath;
		// An empty filepath falls back to the default path; if that is also empty, "" is returned
		// without touching the file system.
		if (StringUtils2.isEmpty(filepath)) {
			fPath = getTransDataPath();
			if (StringUtils2.isEmpty(fPath)) {
				return result;
			}
		} else {
			fPath = filepath;
		}

		try {
			File f = new File(fPath);
			if (f.exists()) {
				FileInputStream inStream = new FileInputStream(f);
				// The buffer is sized from available() and filled by one read call; the bytes are
				// then decoded as UTF-8.
				int length = inStream.available();
				byte[] buffer = new byte[length];
				inStream.read(buffer);

				result = EncodingUtils.getString(buffer, "UTF-8");

				inStream.close();
			}
		} catch (FileNotFoundException e) {

		} catch (IOException e) {

		}
		// I/O errors are swallowed and leave result at "", so a missing file, an unreadable file
		// and an empty file all look the same to callers.
		return result;
	}

	/**
	 * 删除读取后的传输数据
	 */
	public static void deleteTransData(String filepath) {
		String fPath;
		// Unlike readTransData, an empty default path is passed on; deleteFile treats an empty
		// name as already deleted and returns true.
		if (StringUtils2.isEmpty(filepath)) {
			fPath = getTransDataPath();
		} else {
			fPath = filepath;
		}

		FileUtils3.deleteFile(fPath);
	}

}
