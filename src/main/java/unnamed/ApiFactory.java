package unnamed;

import android.content.Context;

/**
 * This class provides a factory method to create a OpenApi handle {@link ShareApi}
 * to the WeChat OpenNativeApi.
 */
public class ApiFactory {

	private static ApiFactory instance = null;
	private ApiFactory(){}

	public static ShareApi create(Context context , String applicationId, boolean supportCoutactMenu){
		if(instance == null){
			instance = new ApiFactory();
		}
		return new ShareApiImpl(context, applicationId , supportCoutactMenu);
	}

}
