/*
 * Holds the latest CDN and Mtop request times and turns them into a SpeedLevel by smoothing each
 * with its previous sample and comparing it with a per-endpoint threshold. Thresholds, meter
 * delay, smoothing factor, URLs and the monitor switch are overridden by any matching
 * SharedPreferences keys at construction; measured times and level changes are written back to the
 * same file.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

class SpeedModel {

    /**
     * In ms; a smoothed time equal to the threshold still counts as fast.
     */
    private long mtopThreshold     = 1200;         //Mtop 的请求，单位毫秒，默认1200ms
    private long cdnThreshold      = 1200;         //CDN 的请求，单位毫秒，默认1200ms


    private long mtopTime;
    private long cdnTime;
    /**
     * A previous sample of zero or below turns smoothing off for that endpoint.
     */
    private long lastMtopTime;
    private long lastCdnTime;
    /**
     * Weight of the previous sample: avg = 0.4 * last + 0.6 * current by default.
     */
    private float smoothingFactor;                 //平滑系数

    private SpeedLevel  speedLevel;
    private String monitorSwitch;
    private Context context;
    private int meterDelayTime     = 900000;

    private NetworkStatusHelper.NetworkType networkStatus;
    private String mtopUrl;
    private String cdnUrl;

    public SpeedModel(Context context) {
        mtopUrl = "http://m.taobao.com/status.taobao";
        cdnUrl = "http://gw.alicdn.com/status?SERVICE=tengine";
        smoothingFactor = 0.4f;
        networkStatus = NetworkStatusHelper.NetworkType.NONE;
        this.context = context;
        loadPreferences();
    }

    public SpeedLevel computeSpeedLevel() {
        SpeedLevel speed;
        // Slow network types give Slow at once, without touching the stored level or preferences.
        if (isSlowNetwork()) {
            speed =  SpeedLevel.Slow;
            return speed;
        }else {
            speed = speedLevel;
            if (speed == null) {
                speed = SpeedLevel.Fast;
            }
        }
        if (cdnTime > 0 && mtopTime > 0) {
            long avgCdnTime = cdnTime;
            long avgMtopTime = mtopTime;
            if (lastCdnTime > 0) {
                // E.g. last 1000 and current 1500 give 400 + 900 = 1300, above the default 1200,
                // so the result is Slow; both endpoints must pass for Fast.
                avgCdnTime = (long)(smoothingFactor * lastCdnTime + (1.0f - smoothingFactor) * cdnTime);
            }
            if (lastMtopTime > 0) {
                avgMtopTime = (long)(smoothingFactor * lastMtopTime + (1.0f - smoothingFactor) * mtopTime);
            }
            if (avgCdnTime <= cdnThreshold && avgMtopTime <= mtopThreshold) {
                speed =  SpeedLevel.Fast;
            } else {
                speed =  SpeedLevel.Slow;
            }
        } else if (cdnTime > 0 || mtopTime > 0) {
            // With one time missing and network type NONE or NO, the larger time, e.g. max(-1,
            // 1500) = 1500, is compared with mtopThreshold for either endpoint and a pass keeps
            // the previous level; any other type gives Slow.
            if (NetworkStatusHelper.NetworkType.NONE == networkStatus
                    || NetworkStatusHelper.NetworkType.NO == networkStatus) {
                long maxTime = Math.max(cdnTime, mtopTime);
                if (maxTime > mtopThreshold) {
                    speed =  SpeedLevel.Slow;
                }
            } else {
                speed =  SpeedLevel.Slow;
            }

        } else {
            // With no valid time, Slow is returned without being stored or persisted.
            speed =  SpeedLevel.Slow;
            return speed;
        }
        // Only a change of level is persisted; the field is updated either way.
        if(speed.getCode()!=speedLevel.getCode()){
                saveInt("Monitor_Speed_State", speed.getCode());
        }
        speedLevel=speed;
        return speed;
    }

    public boolean isSlowNetwork() {
        return NetworkStatusHelper.NetworkType.CDMA == networkStatus
                || NetworkStatusHelper.NetworkType.GPRS == networkStatus
                || NetworkStatusHelper.NetworkType.EDGE == networkStatus;
    }

    public long getCdnTime() {
        return cdnTime;
    }

    public long getMtopTime() {
        return mtopTime;
    }

    public int getMeterDelayTime() {
        // Clamps the field itself, e.g. a stored 60000 becomes 300000 from then on.
        if (this.meterDelayTime <= 5 * 60 * 1000) {
            meterDelayTime = 5 * 60 * 1000;
        }
        return meterDelayTime;
    }

    public void updateMtopTime(long mtopNetworkTime) {
        // The raw value, including -1 for a failed measurement, is persisted.
        this.lastMtopTime = this.mtopTime;
        this.mtopTime = mtopNetworkTime;
        saveLong("Monitor_Speed_MtopNetworkTime", mtopNetworkTime);

    }

    public void updateCdnTime(long CDNNetworkTime) {
        this.lastCdnTime = this.cdnTime;
        this.cdnTime = CDNNetworkTime;
        saveLong("Monitor_Speed_CDNNetworkTime", CDNNetworkTime);
    }

    public String getMtopUrl() {
        return mtopUrl;
    }

    public String getCdnUrl() {
        return cdnUrl;
    }

    public boolean isMonitorOff() {
        if (monitorSwitch == null) {
            return false;
        }
        // Only the exact lowercase "off" disables measurement; an absent key or any other value
        // leaves it on.
        return "off".equals(monitorSwitch);
    }

    public void saveInt(String key, int currentTime) {
        SharedPreferences preferences = context.getSharedPreferences("SpeedModel", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(key, currentTime);
        // commit writes synchronously, on the AsyncTask thread when called from a measurement.
        editor.commit();
    }

    public void saveLong(String key, long currentTime) {
        SharedPreferences preferences = context.getSharedPreferences("SpeedModel", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong(key, currentTime);
        editor.commit();
    }

    public void loadPreferences() {
        SharedPreferences preferences = context.getSharedPreferences("SpeedModel", Context.MODE_PRIVATE);
        // Each key overrides its default only when present.
        if (preferences.contains("Monitor_Speed_CDNNetworkTime")) {
            cdnTime = preferences.getLong("Monitor_Speed_CDNNetworkTime", 0);
        }
        if (preferences.contains("Monitor_Speed_MtopNetworkTime")) {
            mtopTime = preferences.getLong("Monitor_Speed_MtopNetworkTime", 0);
        }
        if (preferences.contains("Monitor_Speed_MtopThreshold")) {
            mtopThreshold = preferences.getLong("Monitor_Speed_MtopThreshold", 0);
        }
        if (preferences.contains("Monitor_Speed_CdnThreshold")) {
            cdnThreshold = preferences.getLong("Monitor_Speed_CdnThreshold", 0);
        }
        if (preferences.contains("Monitor_Speed_MeterDelayTime")) {
            meterDelayTime = preferences.getInt("Monitor_Speed_MeterDelayTime", meterDelayTime);
        }
        if (preferences.contains("Monitor_Speed_a")) {
            smoothingFactor = preferences.getFloat("Monitor_Speed_a", 0.4f);
        }
        if (preferences.contains("Monitor_Speed_CDN_Server_Url")) {
            cdnUrl = preferences.getString("Monitor_Speed_CDN_Server_Url", cdnUrl);
        }
        if (preferences.contains("Monitor_Speed_Mtop_Server_Url")) {
            mtopUrl = preferences.getString("Monitor_Speed_Mtop_Server_Url", mtopUrl);
        }
        if (preferences.contains("Monitor_Speed")) {
            monitorSwitch = preferences.getString("Monitor_Speed", "");
        }
        // With no saved level, or an unknown code, the level is Fast.
        int code=preferences.getInt("Monitor_Speed_State", SpeedLevel.Fast.getCode());
        speedLevel = SpeedLevel.fromCode(code);

    }

    public NetworkStatusHelper.NetworkType getNetworkStatus() {
        return networkStatus;
    }

    public void setNetworkStatus(NetworkStatusHelper.NetworkType networkStatus) {
        this.networkStatus = networkStatus;
    }

    public void resetTimes() {
        // All -1, so computeSpeedLevel returns Slow until a new sample arrives, and that first
        // sample is used unsmoothed.
        this.lastCdnTime = -1;
        this.lastMtopTime = -1;
        this.mtopTime = -1;
        this.cdnTime = -1;
    }

}
