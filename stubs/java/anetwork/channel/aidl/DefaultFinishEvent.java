// Stand-in for the ANet network SDK's finish event: the request's final code (an HTTP status, or
// a negative error code) and its statistics.
package anetwork.channel.aidl;

import unnamed.NetworkEvent;
import unnamed.StatisticData;

public class DefaultFinishEvent implements NetworkEvent.NetworkResponse2 {

    private final int code;

    private final StatisticData statisticData;

    public DefaultFinishEvent(int code) {
        this(code, null);
    }

    public DefaultFinishEvent(int code, StatisticData statisticData) {
        this.code = code;
        this.statisticData = statisticData;
    }

    public void setContext(ParcelableObject context) {
    }

    @Override
    public String toString() {
        return "DefaultFinishEvent [code=" + code + ", statisticData=" + statisticData + "]";
    }
}
