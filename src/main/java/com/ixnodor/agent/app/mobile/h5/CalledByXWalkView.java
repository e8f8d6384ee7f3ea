package com.ixnodor.agent.app.mobile.h5;

import org.xwalk.core.JavascriptInterface;

/**
 * xwalk 需要用JavascriptInterface修饰
 */
public class CalledByXWalkView extends CalledByWebview{

    public CalledByXWalkView() {
    }

    public CalledByXWalkView(String pageName) {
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
