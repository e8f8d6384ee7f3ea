package com.ixnodor.agent.app.mobile.http;

import com.ixnodor.agent.app.config.ConfigModel;
import com.ixnodor.agent.app.data.DataManager;
import com.ixnodor.agent.app.log.CLog;
import com.ixnodor.agent.app.mobile.bean.HttpTransaction;
import com.ixnodor.agent.app.mobile.bean.MRequestBean;
import com.ixnodor.agent.app.mobile.crash.CrashUtil;
import com.ixnodor.agent.app.mobile.crash.ExceBean;
import com.ixnodor.agent.app.mobile.session.SessionProcessor;
import com.ixnodor.agent.app.mobile.view.ViewManager;
import com.ixnodor.agent.app.util.CpuMemMonitor;
import com.ixnodor.agent.app.util.DeviceUtil;
import com.ixnodor.agent.app.util.IxnodorTimer;
import com.ixnodor.agent.app.util.StringUtil;

import java.net.URL;
import java.util.Map;

/**
 * Turns a finished HttpTransaction into its request record (MRequestBean, "request_infos").
 */
public class HttpManager {

    public static void insertHttpEvent(HttpTransaction transaction, Exception exception) {
        try {
            if (transaction == null || !ConfigModel.getInstance().isCollect(4) || !transaction.markRecorded()) {
                return;
            }
            if (transaction.getEndTime() == 0) {
                transaction.setEndTime(IxnodorTimer.getIxnodorTimeMilli());
            }
            DataManager.insert(createRequestBean(transaction, exception));
        } catch (Exception e) {
            CLog.e("insertHttpEvent Exception = ", e);
        }
    }

    static MRequestBean createRequestBean(HttpTransaction transaction, Exception exception) {
        MRequestBean bean = new MRequestBean();
        String url = transaction.getUrl() == null ? "" : transaction.getUrl();
        bean.setUrl(url);
        bean.setServerIp(transaction.getServerIp());
        try {
            URL u = new URL(url);
            String host = u.getHost();
            bean.setDomain(u.getPort() == -1 ? host : host + ":" + u.getPort());
            for (Map.Entry<String, String> cdn : ConfigModel.getInstance().getKeywordCdnNameMaps().entrySet()) {
                if (host.contains(cdn.getKey())) {
                    bean.setCdnState(1);
                    bean.setCdnName(cdn.getValue());
                    bean.setCdnCname(cdn.getKey());
                    break;
                }
            }
        } catch (Exception e) {
            bean.setDomain("");
        }
        bean.setHttpMethod(transaction.getHttpMethod());
        bean.setHttp_code(transaction.getHttpCode());
        bean.setSend(transaction.getSendBytes());
        bean.setReceive(transaction.getReceiveBytes());
        bean.setExecute_time(transaction.getStartTime() == 0 ? transaction.getEndTime() : transaction.getStartTime());
        bean.setResponse_time(Math.max(0, transaction.getEndTime() - bean.getExecute_time()));
        bean.setTarget_name(transaction.getViewName());
        bean.setEvent_tag(transaction.getEventName());
        bean.setIxnodor_request_info(transaction.getIxnodorRequestInfo());
        bean.setRequest_trace(transaction.isAddHeader() ? 1 : 0);
        bean.setRequest_id(StringUtil.getUniqueID());
        bean.setHttp_body(transaction.getHttpBody());
        bean.setContentType(transaction.getContentType());
        bean.setResponseHeaders(transaction.getResponseHeaders().toString());
        bean.setSession_id(SessionProcessor.getInstance().getSessionId());
        bean.setEvent_id(ViewManager.getCurrEventId());
        bean.setView_id(ViewManager.getCurrViewId());
        bean.setMem_free(DeviceUtil.getAvailableMemSize());
        bean.setMem_used(CpuMemMonitor.getMemUsed());
        boolean httpError = transaction.getHttpCode() >= 400;
        if (exception != null || httpError || !"0".equals(transaction.getErrorCode())) {
            bean.setIs_error(1);
            if (exception != null) {
                // 1: the request failed on the network, 2: the server answered with an error.
                bean.setError_type("1");
                bean.setError_code(transaction.getErrorCode());
                bean.setExcs_summary(exception.toString());
                ExceBean exceBean = new ExceBean();
                CrashUtil.joinStackTrace(exception, exceBean);
                bean.setExceptionStack(exceBean.getPrinter().toString());
            } else {
                bean.setError_type("2");
                bean.setError_code(String.valueOf(transaction.getHttpCode()));
                bean.setResponseBody(transaction.getResponseBody());
                if (transaction.getThreadStack() != null) {
                    // Where the app made the request that the server refused.
                    StringBuilder stack = new StringBuilder();
                    for (StackTraceElement element : transaction.getThreadStack()) {
                        stack.append("at ").append(element).append(CrashUtil.LINE);
                    }
                    bean.setExceptionStack(stack.toString());
                }
            }
        }
        return bean;
    }
}
