/*
 * Lazily created, process-wide holder of the server settings for one environment, which starts as
 * AppFlags.environment. setEnvironment builds the PRE, RELEASE or TEST settings object, and each
 * getter passes the call to it.
 */
package unnamed;

public class EnvironmentConfig {

	private EnvironmentSettings config;

	private AppFlags.ServerEnvironment environment = AppFlags.environment;

	private static EnvironmentConfig instance;

	private EnvironmentConfig() {
		setEnvironment(environment);
	}

	public static synchronized EnvironmentConfig getInstance() {

		if (instance == null) {
			instance = new EnvironmentConfig();
		}

		return instance;
	}

	public void setEnvironment(AppFlags.ServerEnvironment environment) {

		// The settings are rebuilt only when the environment changes or on first use; a value that
		// matches no case keeps the old settings but still records the new environment.
		if (this.environment != environment || config == null) {
			switch (environment) {
				case PRE:
					config = new PreEnvironmentSettings();
					break;
				case RELEASE:
					config = new ReleaseEnvironmentSettings();
					break;
				case TEST:
					config = new TestEnvironmentSettings();
					break;
				default:
					break;
			}
		}

		this.environment = environment;
	}

	public String getAppKey() {
		return config.getAppKey();
	}

	public String getAppSecret() {
		return config.getAppSecret();
	}

	public String getServerUrl() {
		return config.getServerUrl();
	}

	public String getWapServerUrl() {
		return config.getWapServerUrl();
	}

	public String getMspParam() {
		return config.getMspParam();
	}

	public String getWebServerUrl() {
		return config.getWebServerUrl();
	}
}
