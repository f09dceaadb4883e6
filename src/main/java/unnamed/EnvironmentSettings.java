package unnamed;

/**
 * The addresses and keys of one server environment. The host is not built in: it is the setting
 * that the application reads at start into AppConfig.serverHost, which the start and the tests
 * point at the server to use.
 */
public abstract class EnvironmentSettings {

	public String getAppKey() {
		return AppConfig.appKey;
	}

	public String getAppSecret() {
		return AppConfig.appSecret;
	}

	/** The API server, without a trailing slash. */
	public String getServerUrl() {
		return "http://" + AppConfig.serverHost;
	}

	/** The server of the WAP pages. */
	public String getWapServerUrl() {
		return getServerUrl();
	}

	/** The server of the web pages under /client. */
	public String getWebServerUrl() {
		return getServerUrl();
	}

	/** The environment that the payment client is started in. */
	public abstract String getMspParam();
}
