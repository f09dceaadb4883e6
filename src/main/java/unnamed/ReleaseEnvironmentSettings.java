/*
 * Supplies "online" as the MSP parameter for the release environment.
 */
package unnamed;

/**
 * The release environment.
 */
public class ReleaseEnvironmentSettings extends EnvironmentSettings {

	@Override
	public String getMspParam() {
		return "online";
	}
}
