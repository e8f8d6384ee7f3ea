package com.ixnodor.agent.app.mobile.h5.xwalkview;

import android.net.http.SslError;
import android.webkit.ValueCallback;
import android.webkit.WebResourceResponse;

import com.ixnodor.agent.app.config.ConfigModel;
import com.ixnodor.agent.app.log.CLog;
import com.ixnodor.agent.app.mobile.h5.H5Util;
import com.ixnodor.agent.app.mobile.h5.MyHostnameVerifier;
import com.ixnodor.agent.app.mobile.h5.MyTrustManager;
import com.ixnodor.agent.app.util.GzipUtils;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.security.SecureRandom;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

import org.xwalk.core.XWalkResourceClient;
import org.xwalk.core.XWalkView;
import org.xwalk.core.XWalkWebResourceRequest;
import org.xwalk.core.XWalkWebResourceResponse;

public class CWXWalkResourceClient extends XWalkResourceClient{

    private int				curErrorCode	= 0;
    private static boolean	isinject		= false;
    private static boolean	isfilter		= false;

    public CWXWalkResourceClient(XWalkView view) {
        super(view);
        CLog.i("CWXWalkResourceClient init.");
    }

    @Override
    public void onReceivedSslError(XWalkView view, ValueCallback<Boolean> callback, SslError error) {
        super.onReceivedSslError(view, callback, error);
    }

    @Override
    public void onReceivedLoadError(XWalkView view, int errorCode, String description, String failingUrl) {
        super.onReceivedLoadError(view, errorCode, description, failingUrl);
        this.curErrorCode = errorCode;
    }

    @Override
    public void onLoadStarted(XWalkView view, String url) {
        super.onLoadStarted(view, url);
        this.curErrorCode = 0;

        if (url.contains("www.mmtv.com.cn")) {
            isfilter = true;
        }

        CLog.i("XWalkView onLoadStarted url = [%s]", url);
        H5Util.web_url = url;
    }

    @Override
    public void onLoadFinished(XWalkView view, String url) {
        super.onLoadFinished(view, url);
        this.curErrorCode = 0;

        CLog.i("XWalk onLoadFinished url = [%s]", url);
        this.onInjectJs(view, url, true);

    }

    private void onInjectJs(XWalkView view, String url, boolean addinterface){
        try {
            if (ConfigModel.getInstance().isCollect(3) && !isfilter) {
                if (isinject) {
                    CLog.i("XWalk ----------------- Resource js");
                    if(addinterface == true){
                        view.load(H5Util.getJSPageMonitor(), null);
                        view.load(H5Util.getJSEventMonitor(), null);
                        isinject = false;
                    }
                } else if (ConfigModel.getInstance().isAllowInjectLink()) {
                    CLog.i("XWalk ----------------- Linked js = %s", ConfigModel.getInstance().getJsUrl());
                    view.load(H5Util.getJSLinkString(ConfigModel.getInstance().getJSInjectPositionStr(),
                            ConfigModel.getInstance().getJsUrl()),
                            null);
                    if(addinterface == true){
                        view.load(H5Util.getJSPageMonitor(), null);
                        view.load(H5Util.getJSEventMonitor(), null);
                    }
                } else {
                    CLog.i("XWalk ----------------- Code js");
                    view.load(H5Util.getJSCodeString(ConfigModel.getInstance().getJSInjectPositionStr(),
                            ConfigModel.getInstance().getJsString()),
                            null);
                    if(addinterface == true){
                        view.load(H5Util.getJSPageMonitor(), null);
                        view.load(H5Util.getJSEventMonitor(), null);
                    }
                }
                if(addinterface == true){
                    CLog.i("XWalk was injected...");
                }
                isinject = true;
            } else {
                isfilter = false;
            }
        } catch (Exception e) {
            CLog.e("XWalkView onInjectJs Exception : ", e);
        } catch (Error err) {
            CLog.e("XWalkView onInjectJs Error : ", err);
        }
    }



    @Override
    public boolean shouldOverrideUrlLoading(XWalkView view, String url) {
        return super.shouldOverrideUrlLoading(view, url);
    }

    @Override
    public XWalkWebResourceResponse shouldInterceptLoadRequest(XWalkView view, XWalkWebResourceRequest request) {
        if (ConfigModel.getInstance().isAllowInjectJSResource()) {
            XWalkWebResourceResponse response = this
                    .checkXWalkResource(request.getUrl().toString());
            if (response != null) {
                return response;
            }
        }
        return super.shouldInterceptLoadRequest(view, request);
    }

    @Override
    public WebResourceResponse shouldInterceptLoadRequest(XWalkView view, String url) {
        if (ConfigModel.getInstance().isAllowInjectJSResource()) {
            WebResourceResponse response = this.checkResource(url);
            if (response != null) return response;
        }
        return super.shouldInterceptLoadRequest(view, url);
    }

    private XWalkWebResourceResponse checkXWalkResource(String url){
        if (ConfigModel.getInstance().isCollect(3)) {
            if (!isinject) {
                if (!isfilter) {
                    CLog.i("WebView url = [%s]", url);
                    try {
                        //判断类型
                        if (!url.endsWith(".js")){
                            return null;
                        }
                        if (url.endsWith("Event4Android.js")) {
                            return null;
                        }
                        CLog.i("XWalk checkXWalkResource url : " + url);


                        // 网络请求
                        URL reUrl = null;
                        HttpURLConnection conn = null;
                        InputStream ins = null;
                        byte[] byt = null;
                        // 判断协议头来确定用什么连接方式
                        if (url.startsWith("https")) {
                            // 验证https证书
                            SSLContext sc = SSLContext.getInstance("TLS");
                            sc.init(null, new TrustManager[] { new MyTrustManager() }, new SecureRandom());
                            HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
                            HttpsURLConnection.setDefaultHostnameVerifier(new MyHostnameVerifier());
                            CLog.i("XWalk checkXWalkResource --------- https.");
                        }
                        reUrl = new URL(url);
                        conn = (HttpURLConnection) reUrl.openConnection();
                        conn.setConnectTimeout(8000);

                        // 判断url的响应Code
                        CLog.i("XWalk checkXWalkResource responseCode = [%s]", conn.getResponseCode());
                        if (conn.getResponseCode() == 200) {
                            // 处理header,传入默认值
                            String contentType = conn.getHeaderField("content-type");
                            String contentEncoding = conn.getHeaderField("Content-Encoding");
                            String mimeType = "";
                            String encoding = "UTF-8";
                            if (contentType != null && !"".equals(contentType)) {
                                if (contentType.indexOf(";") != -1) {
                                    String temp[] = contentType.split(";");
                                    mimeType = temp[0];
                                    String charsetTemp[] = temp[1].trim().split("=");
                                    if (temp.length == 2 && charsetTemp[0].trim().toLowerCase().equals("charset"))
                                    {
                                        encoding = charsetTemp[1].trim();
                                    }
                                } else {
                                    mimeType = contentType;
                                }
                            } else {
                                encoding = "";
                            }
                            // 处理压缩问题
                            if (contentEncoding != null && contentEncoding.endsWith("gzip")) {
                                byte[] tempByte = GzipUtils.unGZip(H5Util.inputStream2byte(conn.getInputStream()));
                                ins = new ByteArrayInputStream(tempByte);
                            } else {
                                ins = conn.getInputStream();
                            }

                            ByteArrayInputStream bins = null;
                            byt = H5Util.inputStream2byte(ins);
                            byte[] buff = ConfigModel.getInstance().getJsString().getBytes();

                            // 注入脚本拼接在原脚本之前
                            byte[] bt = new byte[byt.length + buff.length];
                            System.arraycopy(buff, 0, bt, 0, buff.length);
                            System.arraycopy(byt, 0, bt, buff.length, byt.length);

                            bins = new ByteArrayInputStream(bt);

                            if (isinject){
                                CLog.i("XWalk checkXWalkResource isinject is true.");

                            } else if (ConfigModel.getInstance().isAllowInjectJSResource()){
                                isinject = true;
                                CLog.i("XWalk checkXWalkResource Resource js(%s) inject success", url);
                                return createXWalkWebResourceResponse(mimeType, encoding, bins);
                            }
                        }

                    } catch (Exception e) {
                        CLog.e("XWalk checkXWalkResource Exception : ", e);
                    } catch (Error err) {
                        CLog.e("XWalk checkXWalkResource Error : ", err);
                    }

                }
            }
        }
        return null;
    }

    private WebResourceResponse checkResource(String url) {
        CLog.i("XWalk checkResource url : " + url);
        if (ConfigModel.getInstance().isCollect(3)) {
            if (!isinject) {
                if (!isfilter) {
                    try {
                        //判断类型
                        if (!url.endsWith(".js")){
                            return null;
                        }
                        if (url.endsWith("Event4Android.js")) {
                            return null;
                        }

                        CLog.i("XWalk checkResource url : " + url);

                        // 网络请求
                        HttpURLConnection conn = null;
                        InputStream ins = null;
                        byte[] byt = null;
                        // 判断协议头来确定用什么连接方式
                        if (url.startsWith("https")) {
                            // 验证https证书
                            SSLContext sc = SSLContext.getInstance("TLS");
                            sc.init(null, new TrustManager[] { new MyTrustManager() }, new SecureRandom());
                            HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
                            HttpsURLConnection.setDefaultHostnameVerifier(new MyHostnameVerifier());
                            CLog.i("XWalk checkResource --------- https.");
                        }
                        URLConnection urlConnection = new URL(url).openConnection();
                        if (!(urlConnection instanceof HttpURLConnection)) {
                            return null;
                        }

                        conn = (HttpURLConnection) urlConnection;
                        conn.setConnectTimeout(8000);

                        CLog.i("XWalk checkResource responseCode = [%s]", conn.getResponseCode());
                        if (conn.getResponseCode() == 200) {
                            // 处理header,传入默认值
                            String contentType = conn.getHeaderField("content-type");
                            String contentEncoding = conn.getHeaderField("Content-Encoding");
                            String mimeType = "";
                            String encoding = "UTF-8";
                            if (contentType != null && !"".equals(contentType)) {
                                if (contentType.indexOf(";") != -1) {
                                    String temp[] = contentType.split(";");
                                    mimeType = temp[0];
                                    String charsetTemp[] = temp[1].trim().split("=");
                                    if (temp.length == 2
                                            && charsetTemp[0].trim().toLowerCase().equals("charset"))
                                    {
                                        encoding = charsetTemp[1].trim();
                                    }
                                } else {
                                    mimeType = contentType;
                                }
                            } else {
                                encoding = "";
                            }
                            // 处理压缩问题
                            if (contentEncoding != null && contentEncoding.endsWith("gzip")) {
                                byte[] tempByte = GzipUtils.unGZip(H5Util.inputStream2byte(conn.getInputStream()));
                                ins = new ByteArrayInputStream(tempByte);
                            } else {
                                ins = conn.getInputStream();
                            }

                            ByteArrayInputStream bins = null;
                            byt = H5Util.inputStream2byte(ins);
                            byte[] buff = ConfigModel.getInstance().getJsString().getBytes();

                            // 注入脚本拼接在原脚本之前
                            byte[] bt = new byte[byt.length + buff.length];
                            System.arraycopy(buff, 0, bt, 0, buff.length);
                            System.arraycopy(byt, 0, bt, buff.length, byt.length);

                            bins = new ByteArrayInputStream(bt);

                            if (isinject){
                                CLog.i("XWalk checkResource isinject is true.");

                            } else if (ConfigModel.getInstance().isAllowInjectJSResource()){
                                isinject = true;
                                CLog.i("XWalk checkResource Resource js(%s) inject success", url);
                                return new WebResourceResponse(mimeType, encoding, bins);
                            }
                        }

                    } catch (Exception e) {
                        CLog.e("XWalk checkResource Exception : ", e);
                    } catch (Error err) {
                        CLog.e("XWalk checkResource Error : ", err);
                    }

                }
            }
        }
        return null;
    }

}
