/*
 * Stand-in for XWalk (Crosswalk), which no registry serves: only the members the agent's XWalk
 * support calls. A resource answered by the app instead of the network.
 */
package org.xwalk.core;

import java.io.InputStream;

public class XWalkWebResourceResponse {
    private final String mimeType;
    private final String encoding;
    private final InputStream data;

    public XWalkWebResourceResponse(String mimeType, String encoding, InputStream data) {
        this.mimeType = mimeType;
        this.encoding = encoding;
        this.data = data;
    }

    public InputStream getData() {
        return data;
    }
}
