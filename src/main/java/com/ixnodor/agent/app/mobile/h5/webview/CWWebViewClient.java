package com.ixnodor.agent.app.mobile.h5.webview;

import android.graphics.Bitmap;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ixnodor.agent.app.config.ConfigModel;
import com.ixnodor.agent.app.log.CLog;
import com.ixnodor.agent.app.mobile.h5.H5Util;
import com.ixnodor.agent.app.util.GzipUtils;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

public class CWWebViewClient extends WebViewClient {

    // WebView访问出错的错误码
    private int curErrorCode = 0;

    private boolean isinject = false;
    private boolean isfilter = false;

    public CWWebViewClient() {
        super();
        CLog.i("CWWebViewClient init.");
    }

    public CWWebViewClient(int i) {
    }

    /**
     * 接收到错误
     *
     * @param view
     * @param errorCode   错误码
     * @param description 描述
     * @param failingUrl  错误的链接地址
     */
    @Override
    public void onReceivedError(WebView view, int errorCode, String description,
                                String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        curErrorCode = errorCode;
    }

    @Override
    public void onPageStarted(WebView view, final String url, Bitmap favicon) {
        CLog.i("CWWebViewClient onPageStarted enter.");
        super.onPageStarted(view, url, favicon);
        H5Util.web_url = url;
        isinject = false;

        // 常规黑名单
        if (url.contains("www.mmtv.com.cn")) {
            isfilter = true;
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        CLog.i("CWWebViewClient onPageFinished enter.");
        onInjectJs(view, url, true);
    }

    /**
     * 注入JS
     *
     * @param view
     * @param url
     * @param inject
     */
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

            if (isinject) {
                CLog.i("WebViewClient ----------------- Resource js");
                if (inject) {
                    view.loadUrl(H5Util.getJSPageMonitor());
                    view.loadUrl(H5Util.getJSEventMonitor());
                    isinject = false;
                }
            } else if (ConfigModel.getInstance().isAllowInjectLink()) {
                CLog.i("WebViewClient ----------------- Linked js = %s", ConfigModel.getInstance().getJsUrl());
                view.loadUrl(H5Util.getJSLinkString(
                        ConfigModel.getInstance().getJSInjectPositionStr(), ConfigModel.getInstance().getJsUrl()));
                if (inject) {
                    view.loadUrl(H5Util.getJSPageMonitor());
                    view.loadUrl(H5Util.getJSEventMonitor());
                }
            } else {
                CLog.i("WebViewClient ----------------- Code js");
                view.loadUrl(H5Util.getJSCodeString(
                        ConfigModel.getInstance().getJSInjectPositionStr(), ConfigModel.getInstance().getJsString()));
                if (inject) {
                    view.loadUrl(H5Util.getJSPageMonitor());
                    view.loadUrl(H5Util.getJSEventMonitor());
                }
            }

            if (inject) {
                CLog.i("WebViewClient was injected...");
            }

            isinject = true;
        } catch (Exception e) {
            CLog.e("js onInjectJs Exception : ", e);
        } catch (Error e) {
            CLog.e("js onInjectJs Error : ", e);
        }
    }


    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {

        if (ConfigModel.getInstance().isAllowInjectJSResource()) {
            WebResourceResponse ret = checkResource(url);
            if (null != ret) return ret;
        }

        return super.shouldInterceptRequest(view, url);
    }

    /**
     * 这里会根据url(js资源地址)，如果是js资源， 进行注入处理
     *
     * @param url
     * @return
     */
    private WebResourceResponse checkResource(String url) {
        if (ConfigModel.getInstance().isCollect(3)) {
            if (isinject) {
                return null;
            }
            if (isfilter) {
                return null;
            }

            CLog.i("WebView url = [%s]", url);

            try {
                boolean isIntercept = true;

                if (!url.endsWith(".js")) {
                    isIntercept = false;
                }

                if (url.endsWith("Event4Android.js"))
                    isIntercept = false;

                if (isIntercept) {

                    CLog.i("WebView shouldInterceptRequest url = [%s]", url);

                    URLConnection conn = null;

                    if (url.startsWith("https")) {
                        CLog.i("WebView --------- https.");
                    }
                    URL myurl = new URL(url);
                    conn = myurl.openConnection();

                    if (!(conn instanceof HttpURLConnection)) {
                        return null;
                    }
                    HttpURLConnection httpConn = (HttpURLConnection) conn;
                    httpConn.setConnectTimeout(8000);
                    CLog.i("responseCode : " + httpConn.getResponseCode());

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
                        CLog.i("WebView isinject is true.");
                        return null;
                    }

                    if (ConfigModel.getInstance().isAllowInjectJSResource()) {
                        isinject = true;
                        CLog.i("WebView Resource js(%s) inject success", url);
                        return new WebResourceResponse(contentType, charset, inputStream);
                    }
                }
            } catch (Exception e) {
                CLog.e("Exception : ", e);
            } catch (Error e) {
                CLog.e("Error : ", e);
            }
        }

        return null;
    }


    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return super.shouldOverrideUrlLoading(view, url);
    }
}
