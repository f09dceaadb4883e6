/*
 * Extends the base messenger with battery-change and time-tick broadcasts. These are subscribed by
 * flags 0x8000 and 0x10000 and reported with those same values as message ids.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public class ExtendedBroadcastMessenger extends unnamed.BroadcastMessenger {
    public ExtendedBroadcastMessenger(Context appContext, int flags) {
        super(appContext, flags);
    }

    @Override
    public void release() {
        // Pending messages with id 268435456 are removed here, before the base class clears the
        // listener and receivers.
        handler.removeMessages(268435456);

        super.release();
    }

    @Override
    protected void addCustomFilters(IntentFilter filterGlobal, IntentFilter filterLocal, int flags) {
        if (filterGlobal != null && filterLocal != null) {
            if ((flags & 0x8000) != 0) {
                filterGlobal.addAction(Intent.ACTION_BATTERY_CHANGED);
            }
            if ((flags & 0x10000) != 0) {
                filterGlobal.addAction(Intent.ACTION_TIME_TICK);
            }
        }
    }

    @Override
    protected int getDelay(int msgId) {
        // Returning 0 turns off the base 5000 ms connectivity delay, so every broadcast is posted
        // immediately.
        return 0;
    }

    @Override
    protected int getMessageId(Intent intent) {
        int msgId = 0;

        if (intent != null) {
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_BATTERY_CHANGED)) {
                msgId = 32768;
            } else if (action.equals(Intent.ACTION_TIME_TICK)) {
                msgId = 65536;
            }
        }
        return msgId;
    }
}
