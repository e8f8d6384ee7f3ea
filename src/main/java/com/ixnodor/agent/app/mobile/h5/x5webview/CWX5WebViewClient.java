package com.ixnodor.agent.app.mobile.h5.x5webview;

import android.graphics.Bitmap;
import android.os.Bundle;

import com.ixnodor.agent.app.config.ConfigModel;
import com.ixnodor.agent.app.log.CLog;
import com.ixnodor.agent.app.mobile.h5.H5Util;
import com.ixnodor.agent.app.util.GzipUtils;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

public class CWX5WebViewClient extends WebViewClient {

    // WebView访问URL出错 -- 非0
    private int curErrorCode = 0;

    //注入过滤

    private boolean isinject = false;
    private boolean isfilter = false;


    public CWX5WebViewClient() {
        super();
        CLog.i("CWX5WebViewClient init.");
    }

    @Override
    public void onPageStarted(WebView view, final String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        CLog.i("X5 onPageStarted enter.");
        curErrorCode = 0;
        H5Util.web_url = url;
        isinject = false;
        CWX5Utils.isHandInject = false;

        // 常规黑名单
        if (url.contains("www.mmtv.com.cn")) {
            isfilter = true;
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        CLog.i("X5 onPageFinished enter.");

        onInjectJs(view, url, true);
    }


    private void onInjectJs(WebView view, String url, boolean inject) {

        try {
            if (!ConfigModel.getInstance().isCollect(3)) {
                isfilter = false;
                return;
            }
            if (isfilter) {
                isfilter = false;
                return;
            }

            if (!isinject && !CWX5Utils.isHandInject) {
                if (ConfigModel.getInstance().isAllowInjectLink()) {
                    CLog.i("X5 ----------------- Linked js = %s", ConfigModel.getInstance().getJsUrl());
                    view.loadUrl(H5Util.getJSLinkString(
                            ConfigModel.getInstance().getJSInjectPositionStr(), ConfigModel.getInstance().getJsUrl()));
                    if (inject) {
                        view.loadUrl(H5Util.getJSPageMonitor());
                        view.loadUrl(H5Util.getJSEventMonitor());
                    }

                } else {
                    CLog.i("X5 ----------------- Code js");
                    view.loadUrl(H5Util.getJSCodeString(
                            ConfigModel.getInstance().getJSInjectPositionStr(), ConfigModel.getInstance().getJsString()));
                    if (inject) {
                        view.loadUrl(H5Util.getJSPageMonitor());
                        view.loadUrl(H5Util.getJSEventMonitor());
                    }
                }
            } else {
                CLog.i("X5 ----------------- Resource js");
                if (inject) {
                    view.loadUrl(H5Util.getJSPageMonitor());
                    view.loadUrl(H5Util.getJSEventMonitor());
                    isinject = false;
                    CWX5Utils.isHandInject = false;
                }
            }

            if (inject) {
                CLog.i("X5 was injected...");
            }

            isinject = true;

        } catch (Exception e) {
            CLog.e("X5 onInjectJs Exception : ", e);
        } catch (Error e) {
            CLog.e("X5 onInjectJs Error : ", e);
        }
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        curErrorCode = errorCode;
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        if (ConfigModel.getInstance().isAllowInjectJSResource()) {
            WebResourceResponse ret = checkResource(url);
            if (null != ret) return ret;
        }

        return super.shouldInterceptRequest(view, url);
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(
            WebView view, WebResourceRequest request) {
        if (ConfigModel.getInstance().isAllowInjectJSResource()) {
            WebResourceResponse ret = checkResource(request.getUrl().toString());
            if (null != ret) return ret;
        }

        return super.shouldInterceptRequest(view, request);
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(
            WebView view, WebResourceRequest request, Bundle extraData) {
        if (ConfigModel.getInstance().isAllowInjectJSResource()) {
            WebResourceResponse ret = checkResource(request.getUrl().toString());
            if (null != ret) return ret;
        }
        return super.shouldInterceptRequest(view, request, extraData);
    }

    /**
     * 检测需要替换的资源
     *
     * @param url
     * @return
     */
    private WebResourceResponse checkResource(String url) {
        CLog.i("X5 checkResource url = [%s]", url);
        if (ConfigModel.getInstance().isCollect(3)) {
            if (isinject) {
                return null;
            }
            if (isfilter) {
                return null;
            }
            if (CWX5Utils.isHandInject) {
                return null;
            }

            CLog.i("X5 checkResource url = [%s]", url);
            try {
                boolean isIntercept = true;

                if (!url.endsWith(".js")) {
                    isIntercept = false;
                }

                if (url.endsWith("Event4Android.js"))
                    isIntercept = false;

                if (isIntercept) {

                    CLog.i("X5 shouldInterceptRequest url = [%s]", url);

                    URLConnection conn = null;

                    if (url.startsWith("https")) {
                        CLog.i("X5 shouldInterceptRequest --------- https.");
                    }
                    URL myurl = new URL(url);
                    conn = myurl.openConnection();

                    if (!(conn instanceof HttpURLConnection)) {
                        return null;
                    }
                    HttpURLConnection httpConn = (HttpURLConnection) conn;
                    httpConn.setConnectTimeout(8000);
                    CLog.i("X5 shouldInterceptRequest responseCode = %s", httpConn.getResponseCode());

                    // 服务器未响应，没有权限
                    if (httpConn.getResponseCode() != 200) {
                        return null;
                    }

                    //字符编码，默认UTF-8；服务器响应Content-Type头为空时置空
                    String contentType = httpConn.getHeaderField("content-type");
                    String contentEncoding = httpConn.getHeaderField("Content-Encoding");

                    String charset = "UTF-8";

                    if (contentType != null && !"".equals(contentType)) {
                        //以;号分隔，解析charset
                        if (contentType.indexOf(";") != -1) {
                            String[] arr = contentType.split(";");
                            //JavaScript: text/javascript
                            contentType = arr[0];
                            String[] t = arr[1].trim().split("=");
                            if (arr.length == 2 && t[0].trim().toLowerCase().equals("charset")) {
                                charset = t[1].trim();
                            }
                        }
                    } else {
                        contentType = "";
                        charset = "";
                    }

                    InputStream inputStream = null;

                    //解压
                    if (contentEncoding != null && contentEncoding.endsWith("gzip")) {
                        byte[] bytes = GzipUtils.unGZip(H5Util
                                .inputStream2byte(httpConn.getInputStream()));
                        inputStream = new ByteArrayInputStream(bytes);
                    } else {
                        inputStream = httpConn.getInputStream();
                    }


                    byte[] bytes = H5Util.inputStream2byte(inputStream);

                    byte[] jsBytes = ConfigModel.getInstance().getJsString().getBytes();
                    byte[] pageWithJs = new byte[bytes.length + jsBytes.length];
                    System.arraycopy(jsBytes, 0, pageWithJs, 0, jsBytes.length);
                    System.arraycopy(bytes, 0, pageWithJs, jsBytes.length, bytes.length);
                    inputStream = new ByteArrayInputStream(pageWithJs);
                    if (isinject) {
                        CLog.i("X5 shouldInterceptRequest isinject is true.");
                        return null;
                    }

                    if (ConfigModel.getInstance().isAllowInjectJSResource()) {
                        isinject = true;
                        CLog.i("X5 shouldInterceptRequest Resource js(%s) inject success", url);
                        return new WebResourceResponse(contentType, charset, inputStream);
                    }

                }
            } catch (Exception e) {
                CLog.e("X5 checkResource Exception = ", e);
            } catch (Error e) {
                CLog.e("X5 checkResource Error = ", e);
            }
        }
        return null;

    }
}
