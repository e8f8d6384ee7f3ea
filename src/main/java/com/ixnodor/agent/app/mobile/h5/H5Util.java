package com.ixnodor.agent.app.mobile.h5;

import android.os.Build;
import android.webkit.WebView;

import com.ixnodor.agent.app.config.ConfigModel;
import com.ixnodor.agent.app.log.CLog;
import com.ixnodor.agent.app.mobile.bean.MWebViewResourceBean;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.ConcurrentHashMap;

public class H5Util {
    public static String web_url = "";

    public static volatile Boolean isExitH5Page = false;

    //存储WebView的数据
    static ConcurrentHashMap<String, MWebViewResourceBean> concurrentHashMap = new ConcurrentHashMap<String, MWebViewResourceBean>();

    public static byte[] inputStream2byte(InputStream is) throws IOException {
        ByteArrayOutputStream bytestream = new ByteArrayOutputStream();
        int ch;
        byte[] imgdata;
        byte[] buffer = new byte[100];
        //循环读取 每次读取100
        while ((ch = is.read(buffer, 0, 100)) > 0) {
            bytestream.write(buffer, 0, ch);
        }
        imgdata = bytestream.toByteArray();
        return imgdata;
    }

    public static void addJavascriptInterface(WebView webView, String pageName) {
        if (ConfigModel.getInstance().isCollect(3)) {
            CLog.i("H5 add javascriptInterface.");
            if (Build.VERSION.SDK_INT >= 17) {
                webView.addJavascriptInterface(new CalledByWebview17(), "jsinterface");
            } else {
                webView.addJavascriptInterface(new CalledByWebview(), "jsinterface");
            }
        }
    }

    public static void addJavascriptInterface(com.tencent.smtt.sdk.WebView webView, String pageName) {
        if (ConfigModel.getInstance().isCollect(3)) {
            CLog.i("X5H5 add javascriptInterface.");
            if (Build.VERSION.SDK_INT >= 17) {
                webView.addJavascriptInterface(new CalledByWebview17(), "jsinterface");
            } else {
                webView.addJavascriptInterface(new CalledByWebview(), "jsinterface");
            }
        }

    }

    /**
     * 获取字符串，JS链接的形式
     *
     * @return
     */
    public static String getJSLinkString(String tag, String jsUrl) {
        StringBuilder sb = new StringBuilder("javascript:(function() { window.Harmony = '0';");
        sb.append("var script=document.createElement('script');  ");
        sb.append("script.setAttribute('type','text/javascript');  ");
        sb.append("script.setAttribute('src', '");
        sb.append(ConfigModel.getInstance().getJsUrl());
        sb.append("');");
        sb.append(" document." + tag + ".appendChild(script); ");
        sb.append("})();");
        return sb.toString();
    }

    /**
     * 获取JS代码的形式
     *
     * @return
     */
    public static String getJSCodeString(String tag, String jsCode) {
        StringBuilder sb = new StringBuilder("javascript:(function() {");
        sb.append("window.Harmony = '0';");
        sb.append(" var script=document.createElement('script');  ");
        sb.append("script.type = 'text/javascript'; ");
        sb.append(ConfigModel.getInstance().getJsString());
        sb.append("document." + tag + ".appendChild(script); ");
        sb.append("})();");
        return sb.toString();
    }

    /**
     * WebView事件监控
     *
     * @return
     */
    public static String getJSEventMonitor() {
        return "javascript:IxnodorAddEvent();";
    }

    /**
     * WebView页面监控
     *
     * @return
     */
    public static String getJSPageMonitor() {
        return "javascript:ixnodorStartPageMonitor();";

    }
}
