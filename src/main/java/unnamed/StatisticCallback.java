/*
 * Single-method callback that receives a collected StatisticData record.
 */
package unnamed;

public interface StatisticCallback {

    void onStatistic(StatisticData data);
}
