package com.ixnodor.agent.app.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import java.util.UUID;

/**
 * The device's id for the agent: a random UUID made on first use and kept in the app's
 * preferences, and the device value (the Android id, or "" where there is none).
 */
public class DeviceUUIDProcessor {
    private static final String SP_NAME = "com.ixnodor.sdk.mobile.device_uuid";
    private static final String KEY_UUID = "uuid";
    private final String deviceUuid;
    private final String deviceValue;

    public DeviceUUIDProcessor(Context context) {
        SharedPreferences sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        String id = sp.getString(KEY_UUID, null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            sp.edit().putString(KEY_UUID, id).commit();
        }
        deviceUuid = id;
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        deviceValue = androidId == null ? "" : androidId;
    }

    public String getDeviceUuid() {
        return deviceUuid;
    }

    public String getDeviceValue() {
        return deviceValue;
    }
}
