/*
 * Stand-in for XWalk (Crosswalk), which no registry serves: only the members the agent's XWalk
 * support calls.
 */
package org.xwalk.core;

import android.net.Uri;

public interface XWalkWebResourceRequest {
    Uri getUrl();
}
