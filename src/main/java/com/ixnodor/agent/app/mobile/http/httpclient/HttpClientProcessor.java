/*
 * Wraps each Apache HttpClient execute form so that, when collection flag 4 is on, the call is
 * timed and recorded as an HttpTransaction; when the flag is off, the call goes straight to the
 * client. Each instrumented form follows the same path. addIxnodorHeader stamps the start time,
 * view and event names and may add tracking headers. For the HttpUriRequest forms,
 * getHttpPostParams may copy a POST body. The request and the response, or the response handler,
 * then pass through HttpUtil or ResponseHandlerDelegate, and HttpManager.insertHttpEvent records
 * the transaction. On an IOException, httpClientError records the failure and the same exception
 * is rethrown.
 */
package com.ixnodor.agent.app.mobile.http.httpclient;

import com.ixnodor.agent.app.config.ConfigModel;
import com.ixnodor.agent.app.mobile.bean.HttpTransaction;
import com.ixnodor.agent.app.mobile.h5.H5Util;
import com.ixnodor.agent.app.mobile.http.HttpManager;
import com.ixnodor.agent.app.mobile.http.HttpUtil;
import com.ixnodor.agent.app.mobile.view.ViewManager;
import com.ixnodor.agent.app.util.IxnodorTimer;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;

import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HttpContext;

/**
 * Every public execute takes the client as its first argument, followed by the arguments of the
 * matching HttpClient execute call, and returns what that client call returns.
 */
public class HttpClientProcessor {
    public HttpClientProcessor() {
    }

    /**
     * Host-and-request form with a context. The config flag is read on every call, and each call
     * builds its own HttpTransaction, so concurrent requests share no transaction state here.
     */
    public static HttpResponse execute(HttpClient client, HttpHost target, HttpRequest request, HttpContext context) throws IOException {
        if (!ConfigModel.getInstance().isCollect(4)) {
            return client.execute(target, request, context);
        }
        HttpTransaction httpTransaction = new HttpTransaction();

        try {
            // Headers and start time are set before sending, so the instrumented request already
            // carries the tracking headers and the measured time covers the whole client call.
            addIxnodorHeader(request, httpTransaction, target.toURI());
            Object result = client.execute(target, inspectRequest(target, request, httpTransaction), (HttpContext)context);
            // The response is inspected after the client returns and before the event is inserted,
            // so whatever inspection records on the transaction is in place when it is recorded.
            HttpResponse response = inspectResponse((HttpResponse)result, httpTransaction);
            HttpManager.insertHttpEvent(httpTransaction, null);
            return response;
        } catch (IOException e) {
            // The failure is recorded first and the original exception is then rethrown unchanged,
            // so the caller sees the same error it would see without instrumentation.
            httpClientError(httpTransaction, e);
            throw e;
        }
    }

    /**
     * Handler form: the caller's handler is wrapped, so the response is inspected before that
     * handler runs, and the result is whatever the handler returns.
     */
    public static <T> T execute(HttpClient client, HttpHost target, HttpRequest request, ResponseHandler<? extends T> handler, HttpContext context) throws IOException, ClientProtocolException {
        if (!ConfigModel.getInstance().isCollect(4)) {
            return client.execute(target,request,handler,context);
        }
        HttpTransaction httpTransaction = new HttpTransaction();

        try {
            addIxnodorHeader(request, httpTransaction, target.toURI());

            // Both the request and the handler are swapped for instrumented versions; the caller's
            // context is passed on as given.
            T result = client.execute(target, inspectRequest(target, request, httpTransaction), inspectResponse(handler, httpTransaction), context);
            HttpManager.insertHttpEvent(httpTransaction, null);
            return (T) result;
        } catch (ClientProtocolException e) {
            httpClientError(httpTransaction, e);
            throw e;
        } catch (IOException e) {
            httpClientError(httpTransaction, e);
            throw e;
        }
    }

    /**
     * Same steps as the handler form above, but without an HttpContext argument.
     */
    public static <T> T execute(HttpClient client, HttpHost target, HttpRequest request, ResponseHandler<? extends T> handler) throws IOException, ClientProtocolException {
        if (!ConfigModel.getInstance().isCollect(4)) {
            return client.execute(target, request, handler);
        }
        HttpTransaction httpTransaction = new HttpTransaction();

        try {
            addIxnodorHeader(request, httpTransaction, target.toURI());
            T result = client.execute(target, inspectRequest(target, request, httpTransaction), inspectResponse(handler, httpTransaction));
            HttpManager.insertHttpEvent(httpTransaction, null);
            return (T) result;
        } catch (ClientProtocolException e) {
            httpClientError(httpTransaction, e);
            throw e;
        } catch (IOException e) {
            httpClientError(httpTransaction, e);
            throw e;
        }
    }

    /**
     * Fills in the transaction before sending. The tracking value from HttpUtil is stored on it,
     * and the start time, current view name and event name are captured. The two headers, which
     * carry the same value, are added only when the config allows headers for this URL, and
     * setAddHeader(true) marks that they were sent. Any exception here is swallowed, so the
     * request still goes out, and any fields set before the failure stay set.
     */
    private static void addIxnodorHeader(HttpRequest request, HttpTransaction transaction, String url) {
        try {
            String ixnodorApm = HttpUtil.getIxnodorInfo(transaction);
            transaction.setIxnodorRequestInfo(ixnodorApm);
            transaction.setStartTime(IxnodorTimer.getIxnodorTimeMilli());
            transaction.setViewName(ViewManager.getCurrViewName());
            transaction.setEventName(ViewManager.getCurrEventName());

            if (ConfigModel.getInstance().isAddHeader(url)){
                request.addHeader("IXNODOR_REQUEST_INFO", ixnodorApm);
                request.addHeader("CLOUDWISEREQUESTINFO", ixnodorApm);
                transaction.setAddHeader(true);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Host-and-request form without context or handler; the caller receives whatever
     * inspectResponse returns, not the client's response directly.
     */
    public static HttpResponse execute(HttpClient client, HttpHost target, HttpRequest request) throws IOException {
        if (!ConfigModel.getInstance().isCollect(4)) {
            return client.execute(target, request);
        }
        HttpTransaction httpTransaction = new HttpTransaction();

        try {
            addIxnodorHeader(request, httpTransaction, target.toURI());
            HttpResponse result = client.execute(target, inspectRequest(target, request,httpTransaction));
            HttpResponse response = inspectResponse(result,httpTransaction);
            HttpManager.insertHttpEvent(httpTransaction, null);
            return response;
        } catch (IOException e) {
            httpClientError(httpTransaction, e);
            throw e;
        }
    }

    /**
     * URI-request form with a context. Unlike the host forms, the URL comes from request.getURI(),
     * and POST body capture runs before sending.
     */
    public static HttpResponse execute(HttpClient client, HttpUriRequest request, HttpContext context) throws IOException {
        if (!ConfigModel.getInstance().isCollect(4)) {
            return client.execute(request, context);
        }
        HttpTransaction httpTransaction = new HttpTransaction();
        try {
            addIxnodorHeader(request, httpTransaction, request.getURI().toString());
            // This must run before execute. It buffers a non-repeatable entity before reading it,
            // so the client can still send the body afterwards.
            getHttpPostParams(request, httpTransaction);
            HttpResponse result = client.execute(inspectRequest(request, httpTransaction), context);
            HttpResponse response = inspectResponse(result,httpTransaction);
            HttpManager.insertHttpEvent(httpTransaction, null);
            return response;
        } catch (IOException e) {
            httpClientError(httpTransaction, e);
            throw e;
        }
    }

    /**
     * URI-request handler form with a context; the request, the handler and the body capture are
     * handled as in the forms above.
     */
    public static <T> T execute(HttpClient client, HttpUriRequest request, ResponseHandler<? extends T> handler, HttpContext context) throws IOException, ClientProtocolException {
        if (!ConfigModel.getInstance().isCollect(4)) {
            return client.execute(request, handler, context);
        }
        HttpTransaction httpTransaction = new HttpTransaction();

        try {
            addIxnodorHeader(request, httpTransaction, request.getURI().toString());

            getHttpPostParams(request, httpTransaction);

            T result = client.execute(inspectRequest(request, httpTransaction), inspectResponse(handler, httpTransaction), context);
            HttpManager.insertHttpEvent(httpTransaction, null);
            return  result;
        } catch (ClientProtocolException e) {
            httpClientError(httpTransaction, e);
            throw e;
        } catch (IOException e) {
            httpClientError(httpTransaction, e);
            throw e;
        }
    }

    /**
     * Same as the form above, but without a context.
     */
    public static <T> T execute(HttpClient client, HttpUriRequest request, ResponseHandler<? extends T> handler) throws IOException, ClientProtocolException {
        if (!ConfigModel.getInstance().isCollect(4)) {
            return client.execute(request, handler);
        }
        HttpTransaction httpTransaction = new HttpTransaction();

        try {
            addIxnodorHeader(request, httpTransaction, request.getURI().toString());
            //get httpPost请求携带参数
            getHttpPostParams(request, httpTransaction);

            T t = client.execute(inspectRequest(request, httpTransaction), inspectResponse(handler, httpTransaction));
            HttpManager.insertHttpEvent(httpTransaction, null);
            return t;
        } catch (ClientProtocolException e) {
            httpClientError(httpTransaction, e);
            throw e;
        } catch (IOException e) {
            httpClientError(httpTransaction, e);
            throw e;
        }
    }

    /**
     * Plain URI-request form, returning the inspected response.
     */
    public static HttpResponse execute(HttpClient client, HttpUriRequest request) throws IOException {
        if (!ConfigModel.getInstance().isCollect(4)) {
            return client.execute(request);
        }
        HttpTransaction httpTransaction = new HttpTransaction();
        try {
            addIxnodorHeader(request, httpTransaction, request.getURI().toString());

            getHttpPostParams(request, httpTransaction);

            HttpResponse result = client.execute(inspectRequest(request, httpTransaction));
            HttpResponse response = inspectResponse(result,httpTransaction);
            HttpManager.insertHttpEvent(httpTransaction, null);
            return response;
        } catch (IOException e) {
            httpClientError(httpTransaction, e);
            throw e;
        }
    }

    /**
     * Java picks the most specific overload at compile time, so a call whose client is statically
     * typed as DefaultHttpClient binds here rather than to the HttpClient form; the steps are
     * identical.
     */
    public static HttpResponse execute(DefaultHttpClient client, HttpUriRequest request) throws IOException {
        if (!ConfigModel.getInstance().isCollect(4)) {
            return client.execute(request);
        }
        HttpTransaction httpTransaction = new HttpTransaction();
        try {
            addIxnodorHeader(request, httpTransaction, request.getURI().toString());
            getHttpPostParams(request, httpTransaction);

            HttpResponse result = client.execute(inspectRequest(request, httpTransaction));
            HttpResponse response = inspectResponse(result,httpTransaction);
            HttpManager.insertHttpEvent(httpTransaction, null);
            return response;
        } catch (IOException e) {
            httpClientError(httpTransaction, e);
            throw e;
        }
    }

    /**
     * An AbstractHttpClient with a context binds here for the same reason; the steps match the
     * HttpClient-with-context form.
     */
    public static HttpResponse execute(AbstractHttpClient client, HttpUriRequest request, HttpContext context) throws ClientProtocolException, IOException {
        if (!ConfigModel.getInstance().isCollect(4)) {
            return client.execute(request, context);
        }
        HttpTransaction httpTransaction = new HttpTransaction();
        try {
            addIxnodorHeader(request, httpTransaction, request.getURI().toString());
            getHttpPostParams(request, httpTransaction);

            HttpResponse result = client.execute(inspectRequest(request, httpTransaction), context);
            HttpResponse response = inspectResponse(result,httpTransaction);
            HttpManager.insertHttpEvent(httpTransaction, null);
            return response;
        } catch (ClientProtocolException e) {
            httpClientError(httpTransaction, e);
            throw e;
        } catch (IOException e) {
            httpClientError(httpTransaction, e);
            throw e;
        }
    }

    /**
     * Records a failed call. HttpUtil derives an error code from the exception, the end time is
     * stamped, and the exception goes to insertHttpEvent with the transaction, where the success
     * paths pass null instead.
     */
    private static void httpClientError(HttpTransaction httpTransaction, Exception exception) {
        HttpUtil.setErrorCodeFromException(httpTransaction, exception);
        httpTransaction.setEndTime(IxnodorTimer.getIxnodorTimeMilli());

        HttpManager.insertHttpEvent(httpTransaction, exception);
    }

    /**
     * URI-request variant; the request it returns, not the original, is the one that is executed.
     */
    private static HttpUriRequest inspectRequest(HttpUriRequest request, HttpTransaction httpTransaction) {
        return HttpUtil.inspectAndInstrument(httpTransaction, request);
    }

    /**
     * Host variant; the target is passed on so HttpUtil can use it along with the request.
     */
    private static HttpRequest inspectRequest(HttpHost target, HttpRequest request, HttpTransaction httpTransaction) {
        return HttpUtil.inspectAndInstrument(httpTransaction, target, request);
    }

    private static HttpResponse inspectResponse(HttpResponse response, HttpTransaction httpTransaction) {
        return HttpUtil.inspectAndInstrument(httpTransaction, response);
    }

    /**
     * Returns a ResponseHandlerDelegate around the caller's handler, bound to the same transaction
     * as the request.
     */
    private static <T> ResponseHandler<? extends T> inspectResponse(ResponseHandler<? extends T> handler, HttpTransaction httpTransaction) {
        return ResponseHandlerDelegate.wrap(handler, httpTransaction);
    }

    /**
     * Copies the whole POST body, when there is one, into the transaction as a URL-encoded string.
     */
    private static void getHttpPostParams(HttpPost request, HttpTransaction httpTransaction) {
        // The stream is declared outside the try, so the finally block can close it on success and
        // on failure alike.
        InputStream input = null;

        // If the request or the transaction is null, the transaction is left untouched.
        if (request != null && httpTransaction != null) {
            try {
                //add httpBody
                if(request.getMethod().toUpperCase().equals("POST") && request.getEntity() != null){
                    // A non-repeatable entity is buffered first, so the body read here is still sent.
                    if (!request.getEntity().isRepeatable()) {
                        request.setEntity(new BufferedHttpEntity(request.getEntity()));
                    }
                    input = request.getEntity().getContent();
                    // The whole body is read into memory and then URL-encoded. For example, the
                    // body a=1&b=2 is stored as a%3D1%26b%3D2.
                    byte[] bytes = H5Util.inputStream2byte(input);
                    httpTransaction.setHttpBody(URLEncoder.encode(new String(bytes)));
                }
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if(input != null){
                    try {
                        input.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * This is the form the execute methods call. It does nothing unless collection flag 10 is on,
     * and only HttpPost instances go on to the body copy, so other request types are skipped.
     */
    private static void getHttpPostParams(HttpUriRequest request, HttpTransaction httpTransaction) {
        if (!ConfigModel.getInstance().isCollect(10)) {
            return;
        }
        if(request != null && httpTransaction != null){
            if (request instanceof HttpPost) {
                HttpPost httpPost = (HttpPost) request;
                getHttpPostParams(httpPost, httpTransaction);
            }
        }
    }
}
