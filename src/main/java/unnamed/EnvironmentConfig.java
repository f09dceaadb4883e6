package unnamed;

public class EnvironmentConfig {

	private EnvironmentSettings config;

	private AppConfig2.Environment2 environment = AppConfig2.defaultEnvironment;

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

	public void setEnvironment(AppConfig2.Environment2 environment) {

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

	public String getConfigValue1() {
		return config.getConfigValue1();
	}

	public String getConfigValue2() {
		return config.getConfigValue2();
	}

	public String getConfigValue3() {
		return config.getConfigValue3();
	}

	public String getConfigValue4() {
		return config.getConfigValue4();
	}

	public String getConfigValue5() {
		return config.getConfigValue5();
	}

	public String getConfigValue6() {
		return config.getConfigValue6();
	}
}
