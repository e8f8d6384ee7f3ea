/*
 * Forwards OkHttp 2 callbacks to the caller's callback after finishing the transaction that
 * IxnodorCall started. Failures are stored through okhttpError, and responses are inspected, timed
 * and stored before they are passed on.
 */
package com.ixnodor.agent.app.mobile.http.okhttp2;

import com.ixnodor.agent.app.mobile.bean.HttpTransaction;
import com.ixnodor.agent.app.mobile.http.HttpIPUtil;
import com.ixnodor.agent.app.mobile.http.HttpManager;
import com.ixnodor.agent.app.util.IxnodorTimer;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;

public class IxnodorCallback implements Callback {

    private HttpTransaction httpTransaction;

    private Callback impl;

    /**
     * This is the inner call that the wrapper enqueued, kept so the server IP can be read from it.
     */
    private Call call;

    public IxnodorCallback(Callback impl, HttpTransaction httpTransaction, Call call) {
        this.impl = impl;
        this.httpTransaction = httpTransaction;
        this.call = call;
    }

    @Override
    public void onFailure(Request request, IOException e) {
        // okhttpError sets the end time and stores the event with the exception before the caller
        // sees the failure.
        Okhttp2Processor.okhttpError(httpTransaction, e);
        impl.onFailure(request, e);
    }

    @Override
    public void onResponse(Response response) throws IOException {
        HttpIPUtil.checkServerIP(call, httpTransaction);
        Response response2 = Okhttp2Processor.inspectAndInstrumentResponse(httpTransaction, response);
        // The event is stored before the caller's onResponse runs, so the duration leaves out the
        // caller's handling and a handler that throws loses no record.
        httpTransaction.setEndTime(IxnodorTimer.getIxnodorTimeMilli());
        HttpManager.insertHttpEvent(httpTransaction, null);
        // The caller receives the response returned by inspection; if it carried an error body,
        // that body was buffered and can still be read.
        impl.onResponse(response2);
    }

}
