/*
 * Stand-in for XWalk (Crosswalk), which no registry serves: only the members the agent's XWalk
 * support calls. A plain view that keeps its script interfaces and runs no web engine.
 */
package org.xwalk.core;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.util.HashMap;
import java.util.Map;

public class XWalkView extends FrameLayout {
    private final Map<String, Object> javascriptInterfaces = new HashMap<String, Object>();

    public XWalkView(Context context) {
        super(context);
    }

    public XWalkView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public XWalkView(Context context, Activity activity) {
        super(context);
    }

    public void addJavascriptInterface(Object object, String name) {
        javascriptInterfaces.put(name, object);
    }

    /**
     * Loads url, or content when given; the stand-in has no engine, so nothing is shown.
     */
    public void load(String url, String content) {
    }
}
