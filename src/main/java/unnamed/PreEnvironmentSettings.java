/*
 * Supplies "pre" as the MSP parameter for the pre-release environment.
 */
package unnamed;

/**
 * The pre-release environment.
 */
public class PreEnvironmentSettings extends EnvironmentSettings {

	@Override
	public String getMspParam() {
		return "pre";
	}
}
