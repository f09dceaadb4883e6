/*
 * Collects host names that need resolving, posts them in batches to the HTTP DNS server, verifies
 * the signed reply and stores the returned addresses. resolveHosts gets its list from
 * getHostsToResolve, sends each batch as newline-separated text with a signed hdns header, and
 * checks the reply's hdns header against a signature of the body before handing it to
 * handleResponse. handleResponse routes error numbers to handleErrorCode and writes addresses to
 * HttpDnsConfig or DnsCache. Failures reach EventDispatcher listeners as DnsEvents.
 */
package unnamed;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class HttpDnsResolver {

	/**
	 * Accepts 1 to 255 characters drawn only from ASCII letters, digits, dots and hyphens; label
	 * structure is not checked, so ".." passes.
	 */
	public static boolean isValidHost(String host) {
		if (host == null) {
			return false;
		}
		char[] bytes = host.toCharArray();
		if (bytes.length <= 0 || bytes.length > 255) {
			return false;
		}
		for (int i = 0; i < bytes.length; i++) {
			if (!((bytes[i] >= 'A' && bytes[i] <= 'Z')
					|| (bytes[i] >= 'a' && bytes[i] <= 'z')
					|| (bytes[i] >= '0' && bytes[i] <= '9') || bytes[i] == '.' || bytes[i] == '-')) {
				return false;
			}
		}
		return true;

	}

	public static boolean isValidIp(String ip) {
		if (ip == null) {
			return false;
		} else {
			String rex = "^(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|[1-9])\\."
					+ "(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|\\d)\\."
					+ "(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|\\d)\\."
					+ "(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|\\d)$";
			Pattern pattern = Pattern.compile(rex);
			Matcher matcher = pattern.matcher(ip);
			boolean isMatch = matcher.matches();
			return isMatch;
		}
	}

	public static long now() {
		return System.currentTimeMillis();
	}

	/**
	 * Order matters to the batching in resolveHosts: the server's own host first when config asks
	 * for it, then pending query hosts, then, for timeout and network-change requests only, every
	 * cached host; duplicates are not removed.
	 */
	public static ArrayList<String> getHostsToResolve(RequestType type) {

		ArrayList<String> args = new ArrayList<String>();

		DnsCache cacheTable = DnsCache.getInstance();
		HttpDnsConfig serverArgs = HttpDnsConfig.getInstance();

		if (cacheTable != null) {
			if (serverArgs != null && serverArgs.shouldQueryServerHost()) {
				args.add(serverArgs.getServerHost());
			}
			ArrayList<String> queryHostsList = cacheTable.getQueryHosts();
			if (queryHostsList != null) {

				for (int i = 0; i < queryHostsList.size(); i++) {
					args.add(queryHostsList.get(i));

				}
			}
			if (type == RequestType.HTTPDNSREQUEST_TIMEOUT
					|| type == RequestType.HTTPDNSREQUEST_NETWORKCHANGE) {
				ArrayList<String> cacheHostsList = cacheTable.getCachedHosts();
				if (cacheHostsList != null) {

					for (int i = 0; i < cacheHostsList.size(); i++) {
						args.add(cacheHostsList.get(i));

					}
				}
			}
		}
		return args;

	}

	public static void resolveHosts(RequestType type) {

		URL url = null;
		boolean isConnectByFixedServerIp = false;
		String urlStr = null;
		HttpURLConnection conn = null;
		StringBuffer answer = null;
		OutputStreamWriter osw = null;
		BufferedReader bf = null;
		ArrayList<String> aryHosts = new ArrayList<String>();
		HttpDnsLog.info("httpdns", "启动新域名解析线程 \tname "
				+ Thread.currentThread().getName() + " id:"
				+ Thread.currentThread().getId());
		// For a newly added host while fewer than two hosts are known, the pass waits ten seconds
		// before gathering names, so hosts added meanwhile join the same request; an interrupt
		// just ends the wait.
		if (type == RequestType.HTTPDNSREQUEST_NEWADD) {
			try {
				if (DnsCache.getInstance().getHostCount() < 2) {

					Thread.sleep(10000);
				}
			} catch (InterruptedException e) {

				if (HttpDnsConfig.isDebug()) {
					e.printStackTrace();
				}
			}
		}
		HttpDnsConfig serverArgs = HttpDnsConfig.getInstance();
		EventDispatcher manager = EventDispatcher.getInstance();
		DnsEvent event = new DnsEvent(RequestScheduler.getInstance(), DnsEventType.DNSNONE,
				0L);
		aryHosts = getHostsToResolve(type);
		if (aryHosts == null || aryHosts.isEmpty()) {
			return;
		} else {
			// Batches hold at most 29 names. The loop runs size/29 + 2 times: for 60 hosts that is
			// four passes starting at 0, 29, 58 and 87, and the fourth, finding no names, returns.
			int maxDomainPerTime = 29;
			for (int j = 0; j < aryHosts.size() / maxDomainPerTime + 2; j++) {
				if (serverArgs.isServiceEnabled()) {
					String args = "";
					int m = 0;
					int begin;
					// With fewer than 29 hosts every pass resends the same batch from index 0, so
					// for 10 hosts the two passes allow one retry after a failed or unverified
					// exchange.
					if (aryHosts.size() < maxDomainPerTime) {
						begin = 0;
					} else {
						begin = j * maxDomainPerTime;
					}
					while (begin + m < aryHosts.size() && m < maxDomainPerTime) {
						if (m > 0)
							args += "\n";
						args += aryHosts.get(begin + m);
						m++;
					}
					// An empty batch means every host has been sent, which ends the pass.
					if (args.equals("")) {
						return;
					}

					HttpDnsLog.debug("httpdns", "Args is " + args
							+ "----ThreadType--- " + type + "");

					try {
						String versionFunc = "2.0";
						// The flag passed here becomes true once a request to the domain server
						// URL has failed.
						urlStr = serverArgs.getServerUrl(isConnectByFixedServerIp);
						url = new URL(urlStr);
						HttpDnsLog.debug("httpdns", "httpdns url : " + url.toString());
						conn = (HttpURLConnection) url.openConnection();
						if (conn != null) {
							conn.setRequestMethod("POST");
							conn.setConnectTimeout(serverArgs.getConnectTimeout());
							conn.setReadTimeout(serverArgs.getReadTimeout());
							conn.setRequestProperty("Connection", "close");
							// A signature that is not exactly 32 characters drops the request to
							// protocol 1.0 with no checksum, which also skips reply verification
							// below.
							String checkSum = Signer.getInstance().sign(args);
							if (checkSum == null || checkSum.equals("")
									|| checkSum.length() != 32) {
								checkSum = null;
								versionFunc = "1.0";
							}

							String header = serverArgs.buildHeader(args, checkSum);
							if (header == null) {
								return;
							}

							conn.setRequestProperty("hdns", header);

							conn.setDoOutput(true);
							osw = new OutputStreamWriter(conn.getOutputStream());
							if (osw != null) {

								osw.write(args);
								osw.flush();
							}
							answer = new StringBuffer();

							bf = new BufferedReader(new InputStreamReader(
									conn.getInputStream()));
							for (String s = ""; (s = bf.readLine()) != null;) {
								answer.append(s);
							}

							osw.close();
							bf.close();
							if (answer == null) {
								return;
							}

							int responseCode = conn.getResponseCode();
							if (responseCode == 200) {
								String hdnsStr = conn.getHeaderField("hdns");
								// Replies whose hdns header is missing or shorter than 32
								// characters are discarded and the loop moves on.
								if (hdnsStr == null || hdnsStr.length() < 32) {
									continue;
								}

								hdnsStr.trim();
								if (versionFunc.equals("2.0")) {
									// The header holds &-separated fields; the reply is accepted
									// only if one field equals "mc=" followed by the signature of
									// the body lines joined without their line breaks.
									String[] checkSumArr = hdnsStr.split("&");
									if (checkSumArr.length < 1) {
										continue;
									}

									boolean checkSumMatched = false;
									if (Signer.getInstance() == null) {
										HttpDnsLog.info("httpdns", "请先初始化httpdns");
										return;
									}
									String checkSumStr = Signer.getInstance().sign(
											answer.toString());
									checkSumStr = "mc=" + checkSumStr;
									for (int g = 0; g < checkSumArr.length; g++) {
										if (checkSumStr.equals(checkSumArr[g])) {
											checkSumMatched = true;
											break;
										}
									}
									if (!checkSumMatched) {
										HttpDnsLog.info("httpdns",
												"校验码错误httpdns answer is : "
														+ answer);
										continue;
									}

								}
								handleResponse(answer.toString());
								// With more than 29 hosts, continue goes to the next batch;
								// otherwise a verified reply, or a non-200 status after reporting
								// it to config, ends the loop at the break.
								if (aryHosts.size() > maxDomainPerTime) {

									continue;
								}
							} else {
								serverArgs.onServerError();
								if (HttpDnsConfig.isDebug()) {
									HttpDnsLog.info("httpdns",
											"httpdns error with response code :"
													+ responseCode);
								}
							}
							break;

						} else {
							HttpDnsLog.info("httpdns", "httpdns error while request httpdns");
							// A null connection counts as a server failure: listeners get DNSFAIL
							// with "conn_is_null" and the next pass tries again.
							if (serverArgs.getDomainServerUrl().equals(urlStr)) {
								isConnectByFixedServerIp = true;
							}
							serverArgs.onServerError();
							if(manager != null && manager.listenerCount() > 0 ){
								event.setType(DnsEventType.DNSFAIL);
								event.setMessage("conn_is_null");
								manager.dispatch(event);
							}

							continue;
						}
					} catch (Exception ex) {
						if (HttpDnsConfig.isDebug()) {
							ex.printStackTrace();
						}
						// Streams are closed and the connection dropped before the failure is
						// recorded; close errors are ignored.
						try {
							if (osw != null) {
								osw.close();
							}
							if (bf != null) {
								bf.close();
							}
						} catch (Exception closeEx) {
						}
						if (conn != null) {
							conn.disconnect();
						}
						if (serverArgs.getDomainServerUrl().equals(urlStr)) {
							isConnectByFixedServerIp = true;
						}
						serverArgs.onServerError();
						if(manager != null && manager.listenerCount() > 0 ){
							event.setType(DnsEventType.DNSFAIL);
							event.setMessage("Exception:" + ex.getMessage());
							manager.dispatch(event);
						}

						continue;
					} finally {

						// Each attempt of a timeout request clears the timeout-requesting flag in
						// config, whether it succeeded or failed.
						if (type == RequestType.HTTPDNSREQUEST_TIMEOUT)
							HttpDnsConfig.getInstance().setTimeoutRequesting(false);
					}
				} else {
					// Once the service is disabled, for example by error 1201, no further batches
					// are sent.
					break;
				}
			}
		}

	}

	/**
	 * Numbers 1001, 1002, 1003, 1005, 1006 and 500 count as server errors; 1201 disables the
	 * service; any other number is ignored.
	 */
	public static void handleErrorCode(long errorNumber) {

		long errorno;
		boolean errorCodeMatch = false;

		HttpDnsConfig serverArgs = HttpDnsConfig.getInstance();

		errorno = errorNumber;
		if (errorno == 1001 || errorno == 1002 || errorno == 1003
				|| errorno == 1005 || errorno == 1006 || errorno == 500) {
			errorCodeMatch = true;
		}
		if (errorCodeMatch) {
			serverArgs.onServerError();
		} else {
			if (errorno == 1201) {

				serverArgs.setServiceEnabled(false);
				HttpDnsLog.info("httpdns", "close service!!!!!!!!!!!!!!");
			}
		}

	}

	public static void handleResponse(String answer) {
		DnsCache cacheTable = DnsCache.getInstance();
		HttpDnsConfig serverArgs = HttpDnsConfig.getInstance();
		EventDispatcher manager = EventDispatcher.getInstance();
		JSONObject jsonHosts;
		JSONArray dnsArray;
		JSONArray ipsArray;
		JSONObject dns;
		JSONObject jsonHost;
		String host;
		String ip;
		long ttl = 0;
		int port;
		long errorNumber;
		long now;
		int sPort;
		long spdy;
		ArrayList<ResolvedIp> datacollectOiginList = new ArrayList<ResolvedIp>();
		if (answer == null) {
			return;
		} else {
			if (cacheTable.isDisabled()) {
				return;
			}

			now = now();

			HttpDnsLog.debug("httpdns", "httpdns answer is : " + answer);
			try {
				// A reply whose top-level JSON value is not an object throws ClassCastException
				// and is reported as RESLOVERROR with the message and answer.
				jsonHosts = (JSONObject) new JSONTokener(answer).nextValue();

				if (jsonHosts == null) {
					
					if(manager != null && manager.listenerCount() > 0 ){
						DnsEvent event = new DnsEvent(RequestScheduler.getInstance(), DnsEventType.RESLOVERROR,
								0L);
						event.setMessage(answer);
						manager.dispatch(event);
					}
					
					return;
				}
				// -1000000 marks an absent errno; any present number is handled, and parsing
				// continues either way.
				errorNumber = jsonHosts.optLong("errno", -1000000);
				if (errorNumber != -1000000) {
					HttpDnsLog.debug("httpdns", "错误码" + errorNumber);
					handleErrorCode(errorNumber);
				}
				dnsArray = jsonHosts.optJSONArray("dns");
				if (dnsArray == null) {
					return;
				}
				for (int i = 0; i < dnsArray.length(); i++) {
					dns = dnsArray.optJSONObject(i);
					if (dns == null) {
						continue;
					}
					host = dns.optString("host");
					if (host == null) {
						continue;
					}

					port = 80;
					sPort = 0;
					ttl = 0;
					spdy = 0;
					// ttl arrives in seconds and becomes an absolute expiry in milliseconds: ttl
					// 60 with now = 1,000,000 gives 1,060,000; zero or missing leaves 0.
					int t = dns.optInt("ttl");
					if (t > 0) {
						ttl = t * 1000 + now;
					}
					// A missing or zero port falls back to 80; a missing sport stays 0.
					int listenPort = dns.optInt("port");
					if (listenPort != 0) {

						port = listenPort;
					}
					int staticPort = dns.optInt("sport");
					if (staticPort != 0) {
						sPort = staticPort;
					}
					ipsArray = dns.optJSONArray("ips");
					// An entry without an ips array removes the host from the cache.
					if (ipsArray == null) {
						cacheTable.removeHost(host);

					} else {
						int m = ipsArray.length();
						// Entries for the server's own host replace the config's server IP list
						// with the valid addresses and are never cached.
						if (host.equals(serverArgs.getServerHost())) {
							ArrayList<String> serverList = new ArrayList<String>();
							for (int j = 0; j < m; j++) {
								jsonHost = ipsArray.optJSONObject(j);
								if (jsonHost == null) {
									continue;
								}
								ip = jsonHost.optString("ip");
								if (ip == null || (!isValidIp(ip))) {
									continue;
								}
								serverList.add(ip);
							}

							serverArgs.setServerIps(-1, serverList);

						} else {

							ArrayList<ResolvedIp> originList = new ArrayList<ResolvedIp>();

							for (int j = 0; j < m; j++) {

								jsonHost = ipsArray.optJSONObject(j);
								if (jsonHost == null) {
									continue;
								}
								ip = jsonHost.optString("ip");
								if (ip == null) {
									continue;
								}

								boolean spdyEnabled = false;
								// spdy is read with getInt, so a non-numeric value throws and
								// abandons the rest of the reply through the catch below.
								if (jsonHost.has("spdy")) {
									spdy = jsonHost.getInt("spdy");
									if (spdy == 1) {
										spdyEnabled = true;
									}
								}
								if (isValidIp(ip)) {
									ResolvedIp origin = new ResolvedIp(ip, port,
											sPort, ttl, spdyEnabled);

									originList.add(origin);

								}
							}

							// When no address validates, the host is removed, and the size check
							// below then skips putHost.
							if (originList.size() == 0) {

								cacheTable.removeHost(host);

							}

							// When data collection is on, this fixed host is kept out of the
							// cache; a copy of its addresses plus one extra entry goes to
							// DataCollector in the finally block, even if a later entry throws.
							if (HttpDnsConfig.isDataCollectionEnabled()
									&& host
											.equals("datacollection.com")) {

								cacheTable.removeHost(host);
								datacollectOiginList = (ArrayList<ResolvedIp>) originList
										.clone();

								datacollectOiginList.add(new ResolvedIp("测试使用",
										1, 1L));

								continue;
							}

							if (originList.size() > 0) {

								cacheTable.putHost(host, originList, 0);
							}

						}
					}
				}

			} catch (Exception ex) {
				ex.printStackTrace();
				
				if(manager != null && manager.listenerCount() > 0 ){
					DnsEvent event = new DnsEvent(RequestScheduler.getInstance(), DnsEventType.RESLOVERROR,
							0L);
					event.setMessage("ex:" + ex.getMessage() + "," + answer);
					manager.dispatch(event);
				}

			}
			finally{
				if (datacollectOiginList != null
						&& datacollectOiginList.size() > 0 ) {

					DataCollector
							.collect("datacollection.com",
									datacollectOiginList);

				}
			}
		}

	}

}
