// Stand-in for the config center SDK's service factory, which binds the app to the vendor's
// config service: here the service runs in the app's process.
package unnamed;

import android.content.Context;

import com.taobao.wswitch.api.service.ConfigCenterService;
import com.taobao.wswitch.api.service.IConfigCenterService;

public class ServiceFactory {

    /**
     * Null for a service that this factory does not make.
     */
    public static <T> T createService(Context context, Class<T> serviceClass) {
        if (serviceClass == IConfigCenterService.class) {
            return serviceClass.cast(new ConfigCenterService());
        }
        return null;
    }
}
