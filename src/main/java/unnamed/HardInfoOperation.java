/*
 * Ignores its inputs and returns the device info as JSON of its string fields, built with
 * BeanMapper and JsonUtil; any exception yields "".
 */
package unnamed;

import java.util.Map;

/**
 * HardInfo操作类
 */
public final class HardInfoOperation implements Operation {
    public final String apply(OperationContext context, Object... objects) {
        String hardInfo = "";
        try {
            DeviceInfo hardwareInfo = DeviceInfoFactory.getDeviceInfo(UuidManagerCore.appContext);
            Map map = BeanMapper.toMap(hardwareInfo);
            hardInfo = JsonUtil.toJson(map);
        } catch (Exception ignore) {
        }
        return hardInfo;
    }
}
