package com.ixnodor.agent.app.util;

import com.ixnodor.agent.app.mobile.h5.H5Util;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;

public class GzipUtils {

    public static byte[] unGZip(byte[] data) throws IOException {
        GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(data));
        byte[] bytes = H5Util.inputStream2byte(in);
        in.close();
        return bytes;
    }
}
