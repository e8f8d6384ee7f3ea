package com.ixnodor.agent.app.mobile.h5;

import android.webkit.JavascriptInterface;

/**
 * 用于Javascript交互
 */
public class CalledByWebview17 extends CalledByWebview {

    public CalledByWebview17() {
    }

    public CalledByWebview17(String pageName) {
        super(pageName);
    }

    @Override
    @JavascriptInterface
    public void send(String script) {
        super.send(script);
    }

    @Override
    @JavascriptInterface
    public void ajaxsend(String script) {
        super.ajaxsend(script);
    }

    @Override
    @JavascriptInterface
    public void ressend(String script) {
        super.ressend(script);
    }

    @Override
    @JavascriptInterface
    public void errsend(String script) {
        super.errsend(script);
    }

    @Override
    @JavascriptInterface
    public String getPageId(int type) {
        return super.getPageId(type);
    }
}
