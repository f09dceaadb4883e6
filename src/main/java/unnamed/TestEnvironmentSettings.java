/*
 * Environment settings that answer "test" for the MSP parameter and inherit everything else.
 */
package unnamed;

/**
 * The test environment.
 */
public class TestEnvironmentSettings extends EnvironmentSettings {

	@Override
	public String getMspParam() {
		return "test";
	}
}
