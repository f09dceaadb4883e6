/*
 * Obtains book decryption keys and download URLs for the current user, reporting each outcome as a
 * DownloadInfo whose code is 0 on success or a negative code with a user-facing message; several
 * methods instead return null when no Context or user exists. Public entry points branch on the
 * book's charge type: one group decrypts with an RSA key bundled as a string resource, the other
 * with a per-user RSA key pair that bindDevice generates and registers with the server. Encrypted
 * key bytes are saved as license files through BookDao and read back by readFreeBookKeyFile and
 * getBuyedBookKey. SharedPreferences holds the shared state: the device id, the joined key string
 * under rsa_key@userId and the bound flag under bounded_key@userId, so bindDevice must succeed
 * before any request that sends a verify code.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.taobao.reader.R;
import com.taobao.reader.dataobject.UserDO;
import com.taobao.reader.drm.NativeCrypto;

import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;

import org.apache.commons.io.FileUtils;

public class BookKeyManager {
	/**
	 * Fetches key material from the server rather than reading local files. Returns null when
	 * nobody is logged in, -2 when the book's user id differs from the current user, and code 0
	 * with the book's own download URL when the book is not online-readable, without touching any
	 * key.
	 */
	public static DownloadInfo getBookKey(BookInfo bookDO) {
		UserDO user = ReaderRuntime.getInstance().getCurrentUser();
		if (user == null)
			return null;
		DownloadInfo r = new DownloadInfo();
		if (!user.getUserId().equals(bookDO.getUserId())) {
			r.setCode(-2);
			r.setMessage("错误数据,请重新登录.");
			r.setException(new Exception("userid:" + user.getUserId() + "bookUserId:" + bookDO.getUserId() + "bookid:" + bookDO.getItemId()));
			return r;
		} else {
			if (!bookDO.isOnlineReadable()) {
				r.setCode(0);
				r.setDownloadUrl(bookDO.getDownloadUrl());
				return r;
			} else {
				// Charge types 3 and 6 use the bundled key, and 2, 7, 100 and 101 use the
				// device-bound key; any other value ends with -15. Either helper returns null
				// without a Context, and that null replaces r.
				if (bookDO.getChargeType() == 3 || bookDO.getChargeType() == 6) {
					r = fetchFreeBookKey(bookDO);
				} else if (bookDO.getChargeType() == 2 || bookDO.getChargeType() == 7 || bookDO.getChargeType() == 100
						|| bookDO.getChargeType() == 101) {
					r = getBuyedBookDownloadUrl(bookDO);
				} else {
					r.setCode(-15);
					r.setMessage("书籍类型错误,请删除后重试,或者重启客户端.");
				}
			}
		}
		return r;
	}

	/**
	 * Reads the key from the local license file first. Only when that read fails and
	 * isGetFromServer is true does it call getBookKey and read the file again. On success the raw
	 * key bytes are also exposed as an encoded string through setKey. Charge type 7, accepted by
	 * getBookKey, falls into the -15 branch here.
	 */
	public static DownloadInfo getBookKeyOrFetch(BookInfo bookDO, boolean isGetFromServer) {
		DownloadInfo r = new DownloadInfo();
		UserDO user = ReaderRuntime.getInstance().getCurrentUser();
		if (user == null) {
			return null;
		} else if (!user.getUserId().equals(bookDO.getUserId())) {
			r.setCode(-2);
			r.setMessage("错误数据,请重新登录.");
		} else if (!bookDO.isReadable() && (user == null || user.getVipFreeReadRemainingDays() <= 0 || bookDO.getAuthorizationType() != 0)) {
			r.setCode(-3);
			r.setMessage("当前书籍不需要key,请退出客户端重试.");
		} else if (bookDO.getChargeType() == 3 || bookDO.getChargeType() == 6) {
			r = readFreeBookKeyFile(bookDO);
			// For example, a missing file gives -4. With isGetFromServer the server call writes
			// the file, and the second read makes the returned info carry key bytes instead of the
			// download URL that getBookKey put in.
			if (!r.isSuccess() && isGetFromServer) {
				r = getBookKey(bookDO);
				if (r.isSuccess())
					r = readFreeBookKeyFile(bookDO);
			}
			if (r.isSuccess())
				r.setKey(KeyCodec.encodeKey(r.getKeyBytes()));
		} else if (bookDO.getChargeType() == 2 || bookDO.getChargeType() == 100 || bookDO.getChargeType() == 101) {
			r = getBuyedBookKey(bookDO);
			// Same local-then-server sequence, but the license file is decrypted with the
			// device-bound private key instead of the bundled one.
			if (!r.isSuccess() && isGetFromServer) {
				r = getBuyedBookDownloadUrl(bookDO);
				if (r.isSuccess())
					r = getBuyedBookKey(bookDO);
			}
			if (r.isSuccess())
				r.setKey(KeyCodec.encodeKey(r.getKeyBytes()));
		} else {
			r.setCode(-15);
			r.setMessage("书籍类型错误,请删除后重试,或者重启客户端.");
		}
		return r;
	}

	/**
	 * Downloads the encrypted key for the raw item id and checks that it decrypts with the bundled
	 * RSA key. Only then does it store the still-encrypted bytes as the license file. The
	 * decrypted bytes are discarded, because readFreeBookKeyFile decrypts the file again when it
	 * reads it.
	 */
	private static DownloadInfo fetchFreeBookKey(BookInfo bookDO) {
		Context context = ReaderRuntime.getInstance().getContext();
		if (context == null)
			return null;
		DownloadInfo r = new DownloadInfo();

		// The resource string holds the RSA key parts joined by '|' and is split before each
		// decryption.
		String localKey = context.getString(R.string.free_book_key);

		String content = HttpUtils.fetchText(UrlBuilder.getPubKeyUrl(bookDO.getRawItemId()));
		try {
			ObjectResponse result = new ObjectResponse(content);
			if (result.isSuccess()) {
				byte[] keyEnc = KeyCodec.decodeKey(result.getObj());
				byte[] keyDec = new CryptoHelper().rsaDecrypt(keyEnc, StringUtils2.split(localKey, "|"));

				// A null result from rsaDecrypt means the key did not decrypt, so nothing is
				// written and -5 is returned.
				if (keyDec != null) {
					BookDao.saveBookFile(context, bookDO, keyEnc);
					r.setCode(0);
					r.setDownloadUrl(result.getUrl());
				} else {
					r.setCode(-5);
					r.setMessage("无法正常解密key,请重试");
				}
			} else {
				r.setCode(-7);
				r.setMessage("无法从服务端取得正常授权key,请检查网络.");
				r.setException(new Exception("url:" + UrlBuilder.getPubKeyUrl(bookDO.getRawItemId()) + "statuscode:" + result.getStatus() + " userid:" + bookDO.getUserId()));
			}
		} catch (Exception e) {
			// Any exception, including one from parsing the response or from saving, deletes the
			// license file so a later read cannot see a partial file, and reports -8.
			FileUtils.deleteQuietly(new File(bookDO.getLicenseFilePath()));
			r.setCode(-8);
			r.setMessage("无法写入授权key,请确保SD卡可用,并且有剩余空间,同时未禁用读写权限.");
			r.setException(e);
		}
		return r;
	}

	/**
	 * Requests the download URL and key for one chapter, identified by seqId. Unlike the other
	 * entry points it never returns null: a missing Context gives -18 and a missing user gives
	 * -17. User id "1" is the account the code labels as default, which skips device binding and
	 * the verify code.
	 */
	public static DownloadInfo getOnlineDownloadUrl(BookInfo book, int seqId) {
		Context context = ReaderRuntime.getInstance().getContext();
		DownloadInfo r = new DownloadInfo();
		if (context == null) {
			r.setCode(-18);
			r.setMessage("系统错误");
			return r;
		}
		SharedPreferences sharedPreferences = PreferenceUtils.getPreferences(context);

		UserDO user = ReaderRuntime.getInstance().getCurrentUser();
		if (user == null) {
			r.setCode(-17);
			r.setMessage("用户账号错误");
			return r;
		} else if (user != null && !"1".equals(user.getUserId())) { // 不是默认帐户
			// When binding fails, r is returned holding whatever code bindDevice set.
			if (bindDevice(book.getUserId(), getDeviceId(), r)) {
				try {
					String keyBind = sharedPreferences.getString("rsa_key@" + book.getUserId(), null);
					if (StringUtils2.isBlank(keyBind)) { // 密钥丢失
						r.setCode(-12);
						r.setMessage("本地RSA KEY丢失,请重试.");
					} else {
						// The verify code is the first four characters of the key string that
						// bindDevice stored as the key parts joined by '|'.
						String verifycode = keyBind.substring(0, 4);
						StringBuffer sb = new StringBuffer(ReaderUtils.appendCommonParams(context, UrlBuilder.getBookInfosUrl()));
						sb.append("&deviceId=").append(getDeviceId()).append("&itemId=").append(book.getItemId()).append("&seqId=").append(seqId).append("&verifycode=")
								.append(verifycode);
						String url = sb.toString();

						KeyResponse result = CloudApi.requestKey(url);

						if (result.isSuccess()) {
							r.setSp(result.getSp());
							// With result code "1", an sp of 1 returns only the URL with a null
							// key. Otherwise the encoded key is test-decrypted with the local
							// private key and, if that works, passed on still encoded.
							if ("1".equals(result.getResultCode())) {
								try {
									if (result.getSp() == 1) {
										r.setCode(0);
										r.setDownloadUrl(result.getUrl());
										r.setKey(null);
									} else if (!StringUtils2.isEmpty(result.getObj())) {
										byte[] key = KeyCodec.decodeKey(result.getObj());
										byte[] keyDecrypted = new CryptoHelper().rsaDecrypt(key, StringUtils2.split(keyBind, "|"));

										if (keyDecrypted != null) {
											r.setCode(0);
											r.setDownloadUrl(result.getUrl());
											r.setKey(result.getObj());
										} else {
											r.setCode(-13);
											r.setMessage("解密KEY失败.请重试.");
										}
									} else {
										r.setCode(-7);
										r.setMessage("无法从服务端取得正常授权key,请检查网络.");
										String json = "";
										if (result.getRawJson() == null) {
											json = "null";
										} else {
											json = result.getRawJson().replace(",", " ");
										}
										r.setException(new Exception("result.getKey() is empty url:" + url + " json:" + json));
									}
								} catch (Exception e) {
									r.setCode(-11);
									r.setMessage("系统错误.(getOnlineDownloadUrl1)");
									r.setException(e);
								}
							} else if ("0".equals(result.getResultCode())) {
								r.setCode(-20);
								r.setMessage("章节未授权");
							} else {
								// Any other result code on a successful response sets -21 with no
								// message.
								r.setCode(-21);
							}
						} else if (result.getStatus() == -1) {
							r.setCode(-17);
							r.setMessage("用户账号错误");
						} else if ("0".equals(result.getResultCode())) {
							r.setCode(-20);
							r.setMessage("章节未授权");
						} else if ("3".equals(result.getResultCode())) {
							r.setCode(-22);
							r.setMessage("服务端没有资源");
						} else if ("2".equals(result.getResultCode())) {
							r.setCode(-23); // 该章超出绑定限制.
							r.setMessage("该章超出绑定限制.");
						} else {
							r.setCode(-7);
							r.setMessage("无法从服务端取得正常授权key,请检查网络.");
							String json = "";
							if (result.getRawJson() == null) {
								json = "null";
							} else {
								json = result.getRawJson().replace(",", " ");
							}
							r.setException(new Exception("result.getResultCode()" + result.getResultCode() + " url:" + url + " json:" + json));
						}
					}
				} catch (Exception e) {
					r.setCode(-11);
					r.setMessage("系统错误.(getOnlineDownloadUrl)");
					r.setException(e);
				}
			}
		} else { // 默认帐户
			// The default account sends no verify code and returns the key from getPobj without
			// any decryption; any failed response becomes -22.
			StringBuffer sb = new StringBuffer(ReaderUtils.appendCommonParams(context, UrlBuilder.getBookInfosUrl()));
			sb.append("&deviceId=").append(getDeviceId()).append("&itemId=").append(book.getItemId()).append("&seqId=").append(seqId);
			String url = sb.toString();

			KeyResponse result = CloudApi.requestKey(url);

			if (result.isSuccess()) {
				r.setSp(result.getSp());
				r.setCode(0);
				r.setDownloadUrl(result.getUrl());
				r.setKey(result.getPobj());
			} else {
				r.setCode(-22);
				r.setMessage("服务端没有资源");
			}
		}
		return r;
	}

	/**
	 * Requests a bought book's resource, stores its key as a license file and returns the download
	 * URL and MD5. Returns null without a Context. A null current user falls into the
	 * default-account branch.
	 */
	public static DownloadInfo getBuyedBookDownloadUrl(BookInfo book) {
		Context context = ReaderRuntime.getInstance().getContext();
		if (context == null)
			return null;
		SharedPreferences sharedPreferences = PreferenceUtils.getPreferences(context);

		DownloadInfo r = new DownloadInfo();

		UserDO user = ReaderRuntime.getInstance().getCurrentUser();
		if (user != null && !"1".equals(user.getUserId())) { // 不是默认帐户
			if (bindDevice(book.getUserId(), getDeviceId(), r)) {
				try {
					String keyBind = sharedPreferences.getString("rsa_key@" + book.getUserId(), null);
					if (StringUtils2.isBlank(keyBind)) { // 密钥丢失
						r.setCode(-12);
						r.setMessage("本地RSA KEY丢失,请重试.");
					} else {
						String verifycode = keyBind.substring(0, 4);

						BookResourceResponse result = CloudApi.getBookResource(book.getItemId(), getDeviceId(), verifycode, book.getLocalChargeType());

						if (result != null && result.isSuccess() && result.body != null) {
							// Type 7 needs only the URL. Type 2 with a blank encoded key also
							// succeeds without a key and records the server sync stamp. Every
							// other case decodes the key, checks that it decrypts with the local
							// private key, and saves the encrypted bytes.
							if (7 == book.getChargeType()) {
								r.setDownloadUrl(result.body.downloadUrl);
								r.setCode(0);
							} else if (2 == book.getChargeType() && StringUtils2.isBlank(result.body.encodedKey)) {
								r.setDownloadUrl(result.body.downloadUrl);
								r.setMd5(result.body.md5);
								r.setCode(0);
								BookDao.updateCloudSyncStamp(context, user.getUserId(), book.getItemId(), result.body.syncStamp);
							} else {
								byte[] key = KeyCodec.decodeKey(result.body.encodedKey);
								try {
									byte[] keyDecrypted = new CryptoHelper().rsaDecrypt(key, StringUtils2.split(keyBind, "|"));

									if (keyDecrypted != null) {
										BookDao.saveBookFile(context, book, key);
										r.setCode(0);
										r.setDownloadUrl(result.body.downloadUrl);
										r.setMd5(result.body.md5);
										if (book.getChargeType() == 2)
											BookDao.updateCloudSyncStamp(context, user.getUserId(), book.getItemId(), result.body.syncStamp);
									} else {
										r.setCode(-13);
										r.setMessage("解密KEY失败.请重试.");
										// The exception records the encoded key and whether the
										// native crypto library loaded, to tell bad key data apart
										// from a missing library.
										r.setException(new Exception("key :" + result.body.encodedKey + "NativeCrypto.sIsLoadLibSucc:" + NativeCrypto.libLoaded));
									}
								} catch (IOException e) {
									FileUtils.deleteQuietly(new File(book.getLicenseFilePath()));
									r.setCode(-8);
									r.setMessage("无法写入授权key,请确保SD卡可用,并且有剩余空间,同时未禁用读写权限.(getBuyedBookDownloadUrl1)");
									r.setException(new Exception(e.toString() + "sd path:" + AndroidUtil.getExternalStoragePath() + " sd size:" + AndroidUtil.getAvailableExternalStorage(), e));
								} catch (Exception e) {
									FileUtils.deleteQuietly(new File(book.getLicenseFilePath()));
									LogUtil2.e("DrmService", "DrmAesServiceImpl().rsaDecrypt exception:" + e.getMessage());
									r.setCode(-11);
									r.setMessage("系统错误.(getBuyedBookDownloadUrl1)");
									r.setException(new Exception(e.toString() + "sd path:" + AndroidUtil.getExternalStoragePath() + " sd size:" + AndroidUtil.getAvailableExternalStorage(), e));
								}
							}
						} else {
							// A null response is reported as -9. The rebuilt request URL is kept
							// in the exception with '=' replaced by '_'.
							if (result == null) {
								String url = ReaderUtils.appendCommonParams(ReaderRuntime.getInstance().getContext(), UrlBuilder.getBookResourceUrl() + "?itemId="
										+ book.getItemId() + "&deviceId=" + getDeviceId() + "&bookType=" + book.getLocalChargeType() + "&verifycode=" + verifycode);
								r.setCode(-9);
								r.setMessage("服务器异常,请稍候重试.");
								if (url == null) {
									url = "null";
								} else {
									url = url.replace("=", "_");
								}
								r.setException(new Exception("getEncodedItemKeyV2 result null url:" + url));
							} else if (result.resultCode == 2) {
								r.setCode(-14);
								r.setMessage("亲，为了版权保护，每本电子书最多能在5台手机上下载观看，该本电子书已经超过5台手机的下载次数限制。");
							} else if (result.resultCode == 3) {
								r.setCode(-22);
								r.setMessage("服务端没有资源");
								String url = ReaderUtils.appendCommonParams(ReaderRuntime.getInstance().getContext(), UrlBuilder.getBookResourceUrl() + "?itemId="
										+ book.getItemId() + "&deviceId=" + getDeviceId() + "&bookType=" + book.getLocalChargeType() + "&verifycode=" + verifycode);
								r.setException(new Exception("getEncodedItemKey no resource url:" + url));

							} else if (result.resultCode == 4 || result.resultCode == 5) {
								resetDeviceBinding(book, getDeviceId());
								if (bindDevice(book.getUserId(), getDeviceId(), r)) {
									keyBind = sharedPreferences.getString("rsa_key@" + book.getUserId(), null);
									if (StringUtils2.isBlank(keyBind)) { // 密钥丢失
										r.setCode(-12);
										r.setMessage("本地RSA KEY丢失,请重试.");
									} else {
										verifycode = keyBind.substring(0, 4);
										result = CloudApi.getBookResource(book.getItemId(), getDeviceId(), verifycode, book.getLocalChargeType());
										if (result != null && result.isSuccess() && result.body != null) {
											if (2 == book.getChargeType() && StringUtils2.isBlank(result.body.encodedKey)) {
												r.setDownloadUrl(result.body.downloadUrl);
												r.setMd5(result.body.md5);
												r.setCode(0);
												BookDao.updateCloudSyncStamp(context, user.getUserId(), book.getItemId(), result.body.syncStamp);
											} else {
												byte[] keyDec = KeyCodec.decodeKey(result.body.encodedKey);
												BookDao.saveBookFile(context, book, keyDec);
												r.setCode(0);
												r.setDownloadUrl(result.body.downloadUrl);
												r.setMd5(result.body.md5);
												if (book.getChargeType() == 2)
													BookDao.updateCloudSyncStamp(context, user.getUserId(), book.getItemId(), result.body.syncStamp);
											}
										} else {
											// Both failure shapes of the retry report -7; the
											// exception records whether the response was null or
											// which result code it carried.
											if (result == null) {
												r.setCode(-7);
												r.setMessage("无法从服务端取得正常授权key,请检查网络.");
												r.setException(new Exception("getEncodedItemKey bookid:" + book.getItemId() + "booktype:" + book.getLocalChargeType()
														+ " result is null"));
											} else {
												r.setCode(-7);
												r.setMessage("无法从服务端取得正常授权key,请检查网络.");
												r.setException(new Exception("getEncodedItemKey1 bookid:" + book.getItemId() + "booktype:" + book.getLocalChargeType()
														+ "statuscode:" + result.resultCode + "userid:" + book.getUserId()));

											}
										}
									}
								}
							} else if (result.resultCode == -14) {
								r.setCode(-24);
								r.setMessage("该书籍已被删除");
							} else {
								String url = ReaderUtils.appendCommonParams(ReaderRuntime.getInstance().getContext(), UrlBuilder.getBookResourceUrl() + "?itemId="
										+ book.getItemId() + "&deviceId=" + getDeviceId() + "&bookType=" + book.getLocalChargeType() + "&verifycode=" + verifycode);
								r.setCode(-7);
								r.setMessage("无法从服务端取得正常授权key,请检查网络.");
								r.setException(new Exception("getEncodedItemKey2 url:" + url + "statuscode:" + result.resultCode));
							}
						}
					}
				} catch (IOException e) {
					// These outer handlers catch exceptions from the whole bound-account path.
					// Only the IOException branch deletes the license file before reporting -8;
					// other exceptions report -11.
					FileUtils.deleteQuietly(new File(book.getLicenseFilePath()));
					r.setCode(-8);
					r.setMessage("无法写入授权key,请确保SD卡可用,并且有剩余空间,同时未禁用读写权限.(getBuyedBookDownloadUrl2)");
					r.setException(new Exception(e.getMessage() + "sd path:" + AndroidUtil.getExternalStoragePath() + " sd size:" + AndroidUtil.getAvailableExternalStorage(), e));
				} catch (Exception e) {
					r.setCode(-11);
					r.setMessage("系统错误.(getBuyedBookDownloadUrl2)");
					r.setException(new Exception(e.getMessage() + "sd path:" + AndroidUtil.getExternalStoragePath() + " sd size:" + AndroidUtil.getAvailableExternalStorage(), e));
				}
			}
		} else { // 默认帐户
			// The default account sends an empty verify code and needs no binding. It saves an
			// extra key file only when the response includes one, and records the sync stamp under
			// user id "1".
			BookResourceResponse result = CloudApi.getBookResource(book.getItemId(), getDeviceId(), "", book.getLocalChargeType());

			if (result != null && result.isSuccess() && result.body != null) {
				try {
					if (!TextUtils.isEmpty(result.body.encodedExtraKey)) {
						BookDao.saveBookExtraFile(context, book, KeyCodec.decodeKey(result.body.encodedExtraKey));
					}

					r.setDownloadUrl(result.body.downloadUrl);
					r.setMd5(result.body.md5);
					r.setCode(0);
					BookDao.updateCloudSyncStamp(context, "1", book.getItemId(), result.body.syncStamp);
				} catch (Exception e) {
					// On failure the suffixed license file is removed, not the plain one.
					FileUtils.deleteQuietly(new File(book.getLicenseFileWithSuffix()));
					LogUtil2.e("DrmService", "DrmAesServiceImpl().rsaDecrypt exception:" + e.getMessage());
					r.setCode(-11);
					r.setMessage("系统错误.(getBuyedBookDownloadUrl1)");
					r.setException(new Exception(e.getMessage() + "sd path:" + AndroidUtil.getExternalStoragePath() + " sd size:" + AndroidUtil.getAvailableExternalStorage(), e));
				}
			} else {
				if (result == null) {
					String url = ReaderUtils.appendCommonParams(ReaderRuntime.getInstance().getContext(), UrlBuilder.getBookResourceUrl() + "?itemId=" + book.getItemId()
							+ "&deviceId=" + getDeviceId() + "&bookType=" + book.getLocalChargeType() + "&verifycode=");
					r.setCode(-9);
					r.setMessage("服务器异常,请稍候重试.");
					r.setException(new Exception("getEncodedItemKeyV2 default user result null url:" + url));
				} else if (result.resultCode == -14) {
					r.setCode(-24);
					r.setMessage("该书籍已被删除");
				} else {
					// Other failures pass the server's own result code and message straight
					// through, so the code here need not be negative.
					r.setCode(result.resultCode);
					r.setMessage(result.message);
				}
			}
		}
		return r;
	}

	// 解密免版权保护书
	private static DownloadInfo readFreeBookKeyFile(BookInfo bookDO) {
		// Decrypts the license file with the bundled RSA key and returns the raw key bytes. An
		// absent or empty file gives -4, a null decryption -5, and any exception -6. Returns null
		// without a Context.
		Context context = ReaderRuntime.getInstance().getContext();
		if (context == null)
			return null;
		DownloadInfo r = new DownloadInfo();
		try {
			File f = new File(bookDO.getLicenseFilePath());
			if (f.exists() && f.length() != 0) {
				String[] rsaKey = StringUtils2.split(context.getString(R.string.free_book_key), "|");
				byte[] key = new CryptoHelper().rsaDecrypt(FileUtils.readFileToByteArray(f), rsaKey);
				if (key == null) {
					r.setCode(-5);
					r.setMessage("无法正常解密key,请重试");
				} else {
					r.setCode(0);
					r.setKeyBytes(key);
				}
			} else {
				r.setCode(-4);
				r.setMessage("授权文件不存在,请确认SD卡可用,且有足够的剩余空间.");
			}
		} catch (Exception e) {
			r.setCode(-6);
			r.setMessage("解密公版书key时,出错.请重试.");
			r.setException(e);
		}
		return r;
	}

	/**
	 * Looks for the key in two places. The suffixed license file is checked first, and its bytes
	 * are returned unchanged as the key. Then the plain license file is decrypted with the
	 * device-bound private key. Returns null without a Context.
	 */
	private static DownloadInfo getBuyedBookKey(BookInfo book) {
		Context context = ReaderRuntime.getInstance().getContext();
		if (context == null)
			return null;
		SharedPreferences sharedPreferences = PreferenceUtils.getPreferences(context);

		DownloadInfo r = new DownloadInfo();
		File f = null;
		try {
			f = new File(book.getLicenseFileWithSuffix());
			if (f != null && f.exists() && f.length() > 0) {
				byte[] key = FileUtils.readFileToByteArray(f);
				if (key != null) {
					r.setCode(0);
					r.setKeyBytes(key);
					return r;
				}
			}

			f = new File(book.getLicenseFilePath());
			if (f.exists() && f.length() != 0) {
				String keyBind = sharedPreferences.getString("rsa_key@" + book.getUserId(), null);
				// The key string must contain '|' after index 0 to be split into key parts;
				// otherwise -16. A missing preference leaves keyBind null, and the resulting
				// exception reaches the catch, which reports -11.
				int pos = keyBind.indexOf('|');
				if (pos > 0) {
					byte[] key = new CryptoHelper().rsaDecrypt(FileUtils.readFileToByteArray(f), StringUtils2.split(keyBind, "|"));
					if (key == null) {
						r.setCode(-5);
						r.setMessage("无法正常解密key,请重试");
					} else {
						r.setCode(0);
						r.setKeyBytes(key);
					}
				} else {
					r.setCode(-16);
					r.setMessage("本地授权KEY有误,请重试.");
				}
			} else {
				r.setCode(-4);
				r.setMessage("授权文件不存在,请确认SD卡可用,且有足够的剩余空间.");
			}
		} catch (Exception e) {
			// The catch deletes whichever file f last referred to: the suffixed file if the first
			// read threw, otherwise the plain license file.
			FileUtils.deleteQuietly(f);
			r.setCode(-11);
			r.setMessage("系统错误.(getBuyedBookKey)");
			r.setException(e);
		}
		return r;
	}

	/**
	 * Turns an encoded chapter key into raw key bytes. Valid users get the decoded bytes directly.
	 * Other users have the bytes RSA-decrypted with their stored private key.
	 */
	public static DownloadInfo getOnlineBookTocKey(String oldKey) {
		DownloadInfo r = new DownloadInfo();
		Context context = ReaderRuntime.getInstance().getContext();
		if (context == null) {
			r.setCode(-18);
			r.setMessage("系统错误");
			return r;
		}
		// A null or empty key gives -19 before any user lookup.
		if (oldKey == null || StringUtils2.isEmpty(oldKey)) {
			r.setCode(-19);
			r.setMessage("章节key不存在,或者为空.");
			return r;
		}
		UserDO user = ReaderRuntime.getInstance().getCurrentUser();
		if (user == null) {
			r.setCode(-17);
			r.setMessage("用户账号错误");
			return r;
		} else {
			if (user.isValidUser()) {
				byte[] key = KeyCodec.decodeKey(oldKey);
				if (key == null) {
					r.setCode(-5);
					r.setMessage("无法正常解密key,请重试");
				} else {
					r.setCode(0);
					r.setKeyBytes(key);
				}
			} else {
				SharedPreferences sharedPreferences = PreferenceUtils.getPreferences(context);
				try {
					// The empty-string default means a missing preference gives -16 through the
					// '|' check rather than an exception.
					String keyBind = sharedPreferences.getString("rsa_key@" + user.getUserId(), "");
					int pos = keyBind.indexOf('|');
					if (pos > 0) {
						byte[] key = new CryptoHelper().rsaDecrypt(KeyCodec.decodeKey(oldKey), StringUtils2.split(keyBind, "|"));
						if (key == null) {
							r.setCode(-5);
							r.setMessage("无法正常解密key,请重试");
						} else {
							r.setCode(0);
							r.setKeyBytes(key);
						}
					} else {
						r.setCode(-16);
						r.setMessage("本地授权KEY有误,请重试.");
					}
				} catch (Exception e) {
					r.setCode(-11);
					r.setMessage("系统错误.(getOnlineBookTocKey)");
					r.setException(e);
				}
			}
		}
		return r;
	}

	/**
	 * Deletes the whole license directory, ignoring any failure, and clears the bound flag so the
	 * next bindDevice call registers a new key pair. The rsa_key entry stays in place until a
	 * successful bindDevice overwrites it.
	 */
	private static void resetDeviceBinding(BookInfo book, String deviceId) {
		Context context = ReaderRuntime.getInstance().getContext();
		if (context == null)
			return;
		SharedPreferences sharedPreferences = PreferenceUtils.getPreferences(context);
		try {
			FileUtils.deleteDirectory(new File(book.getLicenseDir()));
		} catch (Exception e) {
		}

		if (sharedPreferences.getBoolean("bounded_key@" + book.getUserId(), false)) {
			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.putBoolean("bounded_key@" + book.getUserId(), false);
			editor.commit();
		}
	}

	/**
	 * Returns true with code 0 at once if the bound flag is already set. Otherwise it gets an AES
	 * key from the server for the user's session and generates an RSA pair. It then sends two
	 * parts of the pair, AES-encrypted and URL-encoded, and on success stores the joined pair and
	 * the bound flag. A missing Context, user or token response returns false without setting a
	 * code.
	 */
	private static boolean bindDevice(String userId, String deviceId, DownloadInfo r) {
		Context context = ReaderRuntime.getInstance().getContext();
		if (context == null)
			return false;
		SharedPreferences sharedPreferences = PreferenceUtils.getPreferences(context);
		boolean isSuccess = true;

		final String baseUrl = UrlBuilder.getBaseUrl();
		UserDO user = ReaderRuntime.getInstance().getCurrentUser();
		if (user == null)
			return false;
		if (sharedPreferences.getBoolean("bounded_key@" + userId, false)) {
			r.setCode(0);
			return true;
		} else { // 获取服务端AES KEY
			GetKeyResponse tokenResult = CloudApi.getCloudToken(baseUrl, user.getSession());

			if (tokenResult != null) {

				String aesKey = tokenResult.getObj();
				if (StringUtils2.isBlank(aesKey)) {
					r.setCode(-9);
					r.setMessage("服务器异常,请稍候重试.");
					r.setException(new Exception("getCloudToken url:" + baseUrl + "/key/get.do?type=1&sid=" + user.getSession() + " resultcode:" + tokenResult.getStatus()));
					isSuccess = false;
				} else {
					// 生成RSA密钥
					String[] rsaKeys = new CryptoHelper().rsaGenerateKeys();
					if (rsaKeys == null) {
						r.setCode(-10);
						r.setMessage("向服务器注册RSA公钥失败,请稍候再试或者联系工作人员.");
						isSuccess = false;
					} else {
						// Only the first two array entries are sent, as the n and e fields. The
						// whole array is what gets joined with '|', stored, and later split for
						// rsaDecrypt.
						String n = rsaKeys[0];
						String e = rsaKeys[1];
						byte[] aes = KeyCodec.decodeKey(aesKey);
						CryptoHelper aesService = new CryptoHelper();
						try {
							// 用服务器返回的AES KEY加密本地生成的RSA公私钥,并保存至服务器,并将私钥保存到本地
							byte[] enc = aesService.encrypt(e.getBytes(), aes);
							// A null encryption result stops here with -10, before any network
							// call.
							if (enc == null) {
								r.setCode(-10);
								r.setMessage("向服务器注册RSA公钥失败,请稍候再试或者联系工作人员.");
								return false;
							}
							// Each encrypted part is encoded with KeyCodec and then URL-encoded as
							// GBK so it can travel as a request parameter.
							String e_enc = URLEncoder.encode(KeyCodec.encodeKey(aesService.encrypt(e.getBytes(), aes)), "GBK");
							String n_enc = URLEncoder.encode(KeyCodec.encodeKey(aesService.encrypt(n.getBytes(), aes)), "GBK");

							PutKeyResponse result = CloudApi.putCloudToken(baseUrl, user.getSession(), deviceId, n_enc, e_enc);

							if (result.isSuccess()) {
								SharedPreferences.Editor editor = sharedPreferences.edit();
								editor.putString("rsa_key@" + userId, StringUtils2.join(rsaKeys, '|'));
								editor.putBoolean("bounded_key@" + userId, true);
								r.setCode(0);
								// isSuccess takes the commit result, so a failed preference write
								// returns false even though r's code is already 0.
								isSuccess = editor.commit();
							} else {
								r.setCode(-10);
								r.setMessage("向服务器注册RSA公钥失败,请稍候再试或者联系工作人员.");
								isSuccess = false;
							}
						} catch (Exception e1) {
							r.setCode(-11);
							r.setMessage("系统错误.(vertifyDeviceBinded)");
							r.setException(e1);
							isSuccess = false;
						}
					}
				}
			} else {
				// A null token response returns false and leaves r's code unchanged.
				isSuccess = false;
			}
		}
		return isSuccess;
	}

	/**
	 * Returns the id cached under device_id. On the first call it computes the id once with
	 * AndroidUtil.getDeviceId2 and stores it. Without a Context it returns null, and URLs built
	 * from it then contain the text "null".
	 */
	private static String getDeviceId() {
		String deviceId = null;
		Context context = ReaderRuntime.getInstance().getContext();
		if (context == null)
			return deviceId;
		SharedPreferences sharedPreferences = PreferenceUtils.getPreferences(context);
		deviceId = sharedPreferences.getString("device_id", null);
		if (deviceId == null) {
			SharedPreferences.Editor editor = sharedPreferences.edit();
			deviceId = AndroidUtil.getDeviceId2(context);
			editor.putString("device_id", deviceId);
			editor.commit();
		}

		return deviceId;
	}

}
