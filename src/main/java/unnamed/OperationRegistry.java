/*
 * Maps operator names to new Operation instances. It also resolves operand names to device
 * attributes, caching the DeviceInfo in a static field on first use.
 */
package unnamed;

public final class OperationRegistry {
    public static String catName = "Cat";
    public static String mixName = "Mix";
    public static String shiftName = "Shift";
    public static String reverseName = "reverse";
    public static String aesName = "aes";
    public static String desName = "des";
    public static String subName = "Sub";
    public static String hardInfoName = "GetHardInfo";
    private static DeviceInfo deviceInfo = null;

    /**
     * Names match exactly and case-sensitively ("Cat" but "reverse"). An unknown name returns
     * null, so OperationRunner.run would throw NullPointerException.
     */
    public static Operation createOperation(String name) {
        Operation operation = null;
        if (name.equals(catName)) {
            operation = new StringInsertOperation();
        } else if (name.equals(mixName)) {
            operation = new MixOperation();
        } else if (name.equals(shiftName)) {
            operation = new ShiftOperation();
        } else if (name.equals(reverseName)) {
            operation = new ReverseOperation();
        } else if (name.equals(aesName)) {
            operation = new AesOperation();
        } else if (name.equals(desName)) {
            operation = new DesOperation();
        } else if (name.equals(subName)) {
            operation = new SubOperation();
        } else if (name.equals(hardInfoName)) {
            operation = new HardInfoOperation();
        } else if ("MD5、SHA1、SHA256、SHA384、SHA512".contains(name)) {
            operation = new DigestOperation();
        }
        return operation;
    }

    public static String queryDeviceInfo(String name) {
        // Fetched lazily; if the factory returns null, the next call fetches again.
        if (deviceInfo == null) {
            deviceInfo = DeviceInfoFactory.getDeviceInfo(UuidManagerCore.appContext);
        }
        try {
            if (name.equals("wifi")) {
                return deviceInfo.getWifi();

            } else if (name.equals("uuid")) {
                // "uuid" comes from UuidManagerCore rather than the device info.
                return UuidManagerCore.lastUuid;

            } else if (name.equals("aid")) {
                return deviceInfo.getAid();

            } else if (name.equals("imei")) {
                return deviceInfo.getImei();

            } else if (name.equals("imsi")) {
                return deviceInfo.getImsi();

            } else if (name.equals("os")) {
                return deviceInfo.getOs();

            } else if (name.equals("resolution")) {
                return deviceInfo.getResolution();

            } else if (name.equals("bluetooth")) {
                return deviceInfo.getBluetooth();

            } else if (name.equals("sim")) {
                return deviceInfo.getSim();

            } else if (name.equals("serial")) {
                return deviceInfo.getSerial();

            } else if (name.equals("sd")) {
                return deviceInfo.getSd();

            } else if (name.equals("cpu")) {
                return deviceInfo.getCpu();

            } else if (name.equals("freq")) {
                return deviceInfo.getFreq();

            } else if (name.equals("ram")) {
                return deviceInfo.getRam();

            } else if (name.equals("storage")) {
                return deviceInfo.getStorage();

            } else if (name.equals("model")) {
                return deviceInfo.getModel();

            } else if (name.equals("utdid")) {
                return deviceInfo.getUtdid();

            }
        } catch (Exception ignore) {
            ignore.printStackTrace();
        }
        // Unknown names, and exceptions from the getters, give null; the evaluator then queues "".
        return null;
    }
}
