/*
 * Reads the SIM's MCC+MNC code from TelephonyManager and maps it to a carrier number by matching
 * known code strings.
 */
package unnamed;

import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * 根据SIM卡的运营商代码(MCC+MNC)判断运营商
 */
public class OperatorUtil {

    /**
     * @return 1 中国移动，2 中国联通，3 中国电信，其他或无SIM卡为-1
     */
    public static int getOperator(Context context) {
        TelephonyManager telephony = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        // A missing telephony service and a null SIM code both return -1. An empty code matches
        // nothing and also ends at -1.
        String operator = telephony == null ? null : telephony.getSimOperator();
        if (operator == null) {
            return -1;
        }
        // Each carrier has several codes. For example "46002" gives 1, and any code not listed
        // gives -1.
        if (operator.equals("46000") || operator.equals("46002") || operator.equals("46007")) {
            return 1;
        } else if (operator.equals("46001") || operator.equals("46006")) {
            return 2;
        } else if (operator.equals("46003") || operator.equals("46005") || operator.equals("46011")) {
            return 3;
        }
        return -1;
    }
}
