package com.ixnodor.agent.app.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

/**
 * Follows the battery level (percent) from the sticky battery broadcast.
 */
public class BroadcastListener extends BroadcastReceiver {
    private static volatile int dumpEnergy = -1;
    private static volatile boolean registered = false;

    public static synchronized void broadcastListenerInit(Context context) {
        if (registered) {
            return;
        }
        Intent sticky = context.registerReceiver(new BroadcastListener(), new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (sticky != null) {
            update(sticky);
        }
        registered = true;
    }

    public static int getDumpEnergy() {
        return dumpEnergy;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        update(intent);
    }

    private static void update(Intent intent) {
        int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        if (level >= 0 && scale > 0) {
            dumpEnergy = level * 100 / scale;
        }
    }
}
