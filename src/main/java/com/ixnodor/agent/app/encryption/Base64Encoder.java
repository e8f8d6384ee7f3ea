package com.ixnodor.agent.app.encryption;

import android.util.Base64;

public class Base64Encoder {

    /**
     * Base64 without line breaks; null in, null out.
     */
    public static String encode(byte[] data) {
        return data == null ? null : Base64.encodeToString(data, Base64.NO_WRAP);
    }
}
