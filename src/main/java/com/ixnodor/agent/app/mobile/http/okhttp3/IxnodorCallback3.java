/*
 * Forwards OkHttp 3 callbacks to the caller's callback after finishing the transaction that
 * IxnodorCall3 started. Failures are stored through okhttpError, and responses are inspected,
 * timed and stored first.
 */
package com.ixnodor.agent.app.mobile.http.okhttp3;

import com.ixnodor.agent.app.mobile.bean.HttpTransaction;
import com.ixnodor.agent.app.mobile.http.HttpIPUtil;
import com.ixnodor.agent.app.mobile.http.HttpManager;
import com.ixnodor.agent.app.util.IxnodorTimer;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class IxnodorCallback3 implements Callback {

    private HttpTransaction httpTransaction;

    private Callback impl;

    public IxnodorCallback3(Callback impl, HttpTransaction httpTransaction) {
        this.impl = impl;
        this.httpTransaction = httpTransaction;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        // The event is stored with the exception and end time before the caller's onFailure runs.
        Okhttp3Processor.okhttpError(httpTransaction, e);
        impl.onFailure(call, e);
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        // The call OkHttp passes here is the inner call that the wrapper enqueued. The server IP
        // is read from it, and the caller also receives that inner call rather than the wrapper.
        HttpIPUtil.checkServerIP(call, httpTransaction);
        Response response2 = Okhttp3Processor.inspectAndInstrumentResponse(httpTransaction, response);
        // The event is stored before the caller's handler runs, so handler time is left out and a
        // handler that throws loses no record.
        httpTransaction.setEndTime(IxnodorTimer.getIxnodorTimeMilli());
        HttpManager.insertHttpEvent(httpTransaction, null);
        impl.onResponse(call, response2);
    }

}
