/*
 * Turns JSON payloads passed in as strings (logged as JS callback data for clicks, Ajax calls,
 * resource timing and page errors) into monitoring beans and hands them to DataManager. Each of
 * the four entry points first checks ConfigModel's isCollect(3) and returns at once when it is
 * off. Clicks and Ajax are parsed on the calling thread. Resource and error payloads are queued on
 * ThreadPoolUtil and reach the synchronized handleResource, which merges them per page id into a
 * bean kept in H5Util.concurrentHashMap. That bean is written out and removed only once the page
 * reports an exitTime or H5Util.isExitH5Page is set. The instance field requestid carries an id
 * from a navigation-timing payload to the first store of that page's bean.
 */
package com.ixnodor.agent.app.mobile.h5;

import com.ixnodor.agent.app.config.ConfigModel;
import com.ixnodor.agent.app.data.DataManager;
import com.ixnodor.agent.app.log.CLog;
import com.ixnodor.agent.app.mobile.bean.MEventBean;
import com.ixnodor.agent.app.mobile.bean.MH5ErrorBean;
import com.ixnodor.agent.app.mobile.bean.MH5ResourceTimingBean;
import com.ixnodor.agent.app.mobile.bean.MRequestBean;
import com.ixnodor.agent.app.mobile.bean.MWebViewAjaxBean;
import com.ixnodor.agent.app.mobile.bean.MWebViewResourceBean;
import com.ixnodor.agent.app.mobile.session.SessionProcessor;
import com.ixnodor.agent.app.mobile.view.ViewManager;
import com.ixnodor.agent.app.util.IxnodorTimer;
import com.ixnodor.agent.app.util.StringUtil;
import com.ixnodor.agent.app.util.ThreadPoolUtil;

import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class CalledByWebview {
    /**
     * One value shared by every instance. It changes only through getPageId(1); the handlers read
     * page ids from each payload instead, and handleOnClick's local page_id shadows this field.
     */
    public static String page_id = UUID.randomUUID().toString();

    /**
     * Type 1 replaces the shared id with a fresh random UUID before returning it; any other type
     * returns the current one. For example, getPageId(0) twice gives the same id, and after
     * getPageId(1) later calls return the new one.
     */
    public String getPageId(int type) {
        if (type == 1) {
            page_id = UUID.randomUUID().toString();
        }
        return page_id;
    }

    /**
     * Used as target_name on Ajax and resource beans. The no-argument constructor captures the
     * current view name once, at construction, so those beans keep it even if the view changes
     * later; click events instead read the current view at click time.
     */
    public String className = "";
    /**
     * Set by handleResource when navigation timing is parsed and cleared once a new page bean
     * takes it, so it holds a value only between those two steps; all its reads and writes happen
     * inside the synchronized handleResource.
     */
    public String requestid = null;

    public CalledByWebview() {
        className = ViewManager.getCurrViewName();
    }

    public CalledByWebview(String classname) {
        this.className = classname;
    }

    /**
     * Click data is parsed synchronously on the caller's thread; when collection is off nothing is
     * logged either.
     */
    public void send(String data) {
        if (!ConfigModel.getInstance().isCollect(3)) {
            return;
        }
        CLog.i("WebView onClick --------- JS Callback Data:" + data);
        handleOnClick(data);
    }

    /**
     * Ajax data is also parsed synchronously, unlike resource and error data.
     */
    public void ajaxsend(String data) {
        if (!ConfigModel.getInstance().isCollect(3)) {
            return;
        }
        CLog.i("WebView Ajax ---------- JS Callback Data:" + data);
        handleAjax(data);
    }

    /**
     * Resource and error payloads share one path; the payload's type and its navigationTiming,
     * resourceTiming and error_list sections decide what handleResource records.
     */
    public void ressend(String data) {
        if (!ConfigModel.getInstance().isCollect(3)) {
            return;
        }
        CLog.i("WebView Resource -------- JS Callback Data : " + data);
        jsexecute(data);
    }

    public void errsend(String data) {
        if (!ConfigModel.getInstance().isCollect(3)) {
            return;
        }
        CLog.i("WebView Error ----------- JS Callback Data : " + data);
        jsexecute(data);
    }

    /**
     * Moves parsing off the calling thread onto the shared pool; handleResource takes one payload
     * of this page at a time.
     */
    private void jsexecute(final String msg) {
        // Each call queues its own task, so the order in which payloads are handled follows the
        // pool rather than the order of the calls.
        ThreadPoolUtil.addThreadPoolTask(new Runnable() {
            @Override
            public void run() {
                handleResource(msg);
            }
        });
    }

    /**
     * Expects a top-level JSON object with a payload object. No type field is checked here. A
     * non-object top level fails the cast, and a missing payload makes getJSONObject throw; both
     * are caught and logged below, and nothing is inserted.
     */
    public void handleOnClick(String data) {
        try {

            // Serves as event type and action name, and as the fallback for title and tag when
            // linkText is null.
            String ixnodor_monitor_events = "web_click";
            String msg = replaceData(data);
            JSONObject rootJson = (JSONObject) new JSONTokener(msg).nextValue();
            JSONObject payload = rootJson.getJSONObject("payload");
            String url = null;
            String page_id = null, linkUrl = null, linkText = null;
            // optString without a fallback gives an empty string for a missing key, so a click
            // without linkText is stored with an empty action title and the tag "web_".
            try {
                linkText = payload.optString("linkText");
                linkUrl = payload.optString("linkUrl");
                page_id = payload.optString("page_id");
                url = payload.optString("url");
            } catch (Exception e) {
                CLog.e("handleOnClick Exception : ", e);
            }
            // Newline characters become spaces so the stored title and link stay on one line.
            if (linkText != null) {
                linkText = linkText.replace('\n', ' ');
            }
            if (linkUrl != null) {
                linkUrl = linkUrl.replace('\n', ' ');
            }
            MEventBean mEventBean = new MEventBean();
            mEventBean.setEvent_type(ixnodor_monitor_events);
            mEventBean.setTimestamp(IxnodorTimer.getIxnodorTimeMilli());
            mEventBean.setAction_name(ixnodor_monitor_events);
            mEventBean.setAction_title(linkText == null ? ixnodor_monitor_events : linkText);
            mEventBean.setEvent_tag(linkText == null ? ixnodor_monitor_events : ("web_" + linkText));
            mEventBean.setSender_name("");
            mEventBean.setSuperview_name("");
            mEventBean.setTarget_name(ViewManager.getCurrViewName());
            mEventBean.setLink_url(linkUrl == null ? "N" : linkUrl);
            // The same id and tag are stored on the bean and also recorded in ViewManager as the
            // current event.
            String event_id = StringUtil.getUniqueID();
            mEventBean.setEvent_id(event_id);
            mEventBean.setWeb_url(url);
            // The page id comes from the click payload, not from the static field.
            mEventBean.setPage_id(page_id);
            ViewManager.setCurrEventInfo(event_id,  linkText == null ? ixnodor_monitor_events : ("web_" + linkText));
            DataManager.insert(mEventBean);

        } catch (Exception e) {
            CLog.e("WebView onClick Error : ", e);
        }
    }

    /**
     * Ajax结果回调处理
     */
    public void handleAjax(String data) {
        try {
            String msg = replaceData(data);
            JSONObject rootJson = new JSONObject(msg);
            // A missing or JSON-null type, or any type other than "ixnodor_monitor_ajax", drops
            // the payload silently.
            if (rootJson.isNull("type")) {
                return;
            }
            String type = rootJson.optString("type", null);
            if (type == null || !type.equals("ixnodor_monitor_ajax")) {
                return;
            }
            JSONObject payload = rootJson.getJSONObject("payload");
            // These page-level values are read once and shared by every event in the array.
            String url = payload.optString("url", "");
            String uri = payload.optString("uri", "");
            String page_id = payload.optString("page_id", "");

            if (payload.isNull("events")) {
                return;
            }
            // A non-array events value throws and is caught by the outer handler, which drops the
            // whole payload. An empty array returns without inserting.
            JSONArray events = payload.getJSONArray("events");
            if (events.length() <= 0) {
                return;
            }
            for (int i = 0; i < events.length(); i++) {
                // The per-event try lets one malformed entry be logged and skipped while the other
                // entries are still inserted.
                try {
                    JSONObject event = (JSONObject) events.getJSONObject(i);
                    String domain = payload.optString("domain", "");
                    String port = payload.optString("port", "");
                    if ("".equals(domain) && ! "".equals(url)) {
                        domain = url;
                    }
                    String domainPort = domain + ":" + port;
                    MWebViewAjaxBean mWebViewAjaxBean = new MWebViewAjaxBean();
                    mWebViewAjaxBean.setTrace_id(event.optString("trace_id", ""));
                    // Every event gets its own fresh request id; the payload's trace_id is kept
                    // separately.
                    mWebViewAjaxBean.setRequest_id(StringUtil.getUniqueID());
                    mWebViewAjaxBean.setTarget_name(className);
                    mWebViewAjaxBean.setLink_url(url);
                    mWebViewAjaxBean.setDomain(domainPort);
                    mWebViewAjaxBean.setPort(port);
                    mWebViewAjaxBean.setUri(uri);
                    mWebViewAjaxBean.setTimestamp(IxnodorTimer.getIxnodorTimeMilli());
                    mWebViewAjaxBean.setTimeout(IxnodorTimer.getIxnodorTimeMilli());
                    mWebViewAjaxBean.setEve_type(event.optString("eve_type", ""));
                    mWebViewAjaxBean.setReq_url(event.optString("req_url", ""));
                    mWebViewAjaxBean.setReq_method(event.optString("req_method", ""));
                    mWebViewAjaxBean.setIs_asyn(event.optBoolean("is_asyn", false));
                    long reqtime = event.optLong("req_time", 0);
                    // Each JS time is passed through getIxnodorTimeMilli(long) to move it onto
                    // the agent's clock. A missing field is passed as 0.
                    mWebViewAjaxBean.setReq_time(IxnodorTimer.getIxnodorTimeMilli(reqtime));
                    mWebViewAjaxBean.setReq_size(event.optLong("req_size", 0));
                    long firstbyte = event.optLong("firstbyte_time", 0);
                    mWebViewAjaxBean.setFirstbyte_time(IxnodorTimer.getIxnodorTimeMilli(firstbyte));
                    long lastbyte = event.optLong("lastbyte_time", 0);
                    mWebViewAjaxBean.setLastbyte_time(IxnodorTimer.getIxnodorTimeMilli(lastbyte));
                    long cbstarttime = event.optLong("cb_start_time", 0);
                    mWebViewAjaxBean.setCb_start_time(IxnodorTimer.getIxnodorTimeMilli(cbstarttime));
                    long cbendtime = event.optLong("cb_end_time", 0);
                    mWebViewAjaxBean.setCb_end_time(IxnodorTimer.getIxnodorTimeMilli(cbendtime));
                    long restime = event.optLong("res_time", 0);
                    mWebViewAjaxBean.setRes_time(IxnodorTimer.getIxnodorTimeMilli(restime));

                    long newxhrtime = event.optLong("new_xhr_time", 0);
                    mWebViewAjaxBean.setNew_xhr_time(IxnodorTimer.getIxnodorTimeMilli(newxhrtime));
                    long opentime = event.optLong("open_time", 0);
                    mWebViewAjaxBean.setOpen_time(IxnodorTimer.getIxnodorTimeMilli(opentime));
                    long sendtime = event.optLong("send_time", 0);
                    mWebViewAjaxBean.setSend_time(IxnodorTimer.getIxnodorTimeMilli(sendtime));
                    long onreadystatechangetime = event.optLong("onreadystatechange_time", 0);
                    mWebViewAjaxBean.setOnreadystatechange_time(IxnodorTimer.getIxnodorTimeMilli(onreadystatechangetime));
                    // Missing numeric fields default to 0 and missing strings to "", so a partial
                    // event is still inserted.
                    mWebViewAjaxBean.setRep_code(event.optInt("rep_code", 0));
                    mWebViewAjaxBean.setCode_text(event.optString("code_text", ""));
                    mWebViewAjaxBean.setRep_size(event.optLong("rep_size", 0));
                    mWebViewAjaxBean.setTimeout(event.optLong("timeout", 0));
                    mWebViewAjaxBean.setIs_err(event.optInt("is_err", 0));
                    mWebViewAjaxBean.setPage_id(page_id);
                    DataManager.insert(mWebViewAjaxBean);
                } catch (Exception e) {
                    CLog.e("WebView Ajax Parse Events Error : ", e);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            CLog.e("WebView Ajax Parse Error : ", e);
        }
    }

    /**
     * 性能/错误数据回调处理
     */
    public synchronized void handleResource(String data) {
        try {
            // isIsertEnable is set when any section produced data; isOldPageId marks a bean that
            // an earlier payload already stored for this page.
            boolean isIsertEnable = false;
            boolean isOldPageId = false;

            long exitTime ;
            long enterTime ;
            String domain;

            // Per-section counts. Any of them above zero makes the payload worth storing.
            int naviCount = 0;
            int resCount = 0;
            int errCount = 0;

            String msg = replaceData(data);
            JSONObject rootJson = new JSONObject(msg);
            if (rootJson.isNull("type")) {
                return;
            }
            String type = rootJson.optString("type", null);
            // Only payloads typed "ixnodor_monitor" are handled here; others return before any
            // shared state changes.
            if (type == null || !type.equals("ixnodor_monitor")) {
                return;
            }
            JSONObject payload = rootJson.getJSONObject("payload");
            String url = payload.optString("url", "");
            exitTime = payload.optLong("exitTime", 0);
            enterTime = payload.optLong("enterTime", 0);

            domain = payload.optString("domain", "");
            String port = payload.optString("port", "");
            String uri = payload.optString("uri", "");
            String trace_id = payload.optString("trace_id", "");
            String pageId = payload.optString("page_id", "");

            // Blank pages are never recorded.
            if (url.equals("about:blank") || url.equals("") || url.equals("blank")) {
                return;
            }
            // A domain is taken from the url when the payload gives none. If it still comes out
            // empty, the payload is dropped.
            if (domain.equals("")) {
                if (url.equals("")) {
                    return;
                } else {
                    domain = StringUtil.parseUrlDomain(url);
                }
            }
            if (domain.equals("")) {
                return;
            }
            // An existing entry means an earlier payload for this page id is still pending. New
            // items are appended to that same bean, and its request id, timestamp and other page
            // fields set on first store are kept.
            MWebViewResourceBean mWebViewResourceBean = H5Util.concurrentHashMap.get(pageId);
            if (mWebViewResourceBean == null) {
                mWebViewResourceBean = new MWebViewResourceBean();
            } else {
                isOldPageId = true;
            }
            try {
                // Navigation timing overwrites the timing fields on the bean even when it came
                // from the map, so the latest payload wins. Every value is moved onto the agent
                // clock, and a missing key is passed as 0.
                if (!payload.isNull("navigationTiming")) {
                    JSONObject navTiming = payload.getJSONObject("navigationTiming");
                    if (navTiming.length() > 0) {
                        mWebViewResourceBean.setPageTime(IxnodorTimer.getIxnodorTimeMilli(navTiming.optLong("pageTime", 0)));
                        mWebViewResourceBean.setNavigationStart(IxnodorTimer.getIxnodorTimeMilli(navTiming.optLong("navigationStart", 0)));
                        mWebViewResourceBean.setRedirectStart(IxnodorTimer.getIxnodorTimeMilli(navTiming.optLong("redirectStart", 0)));
                        mWebViewResourceBean.setRedirectEnd(IxnodorTimer.getIxnodorTimeMilli(navTiming.optLong("redirectEnd", 0)));
                        mWebViewResourceBean.setFetchStart(IxnodorTimer.getIxnodorTimeMilli(navTiming.optLong("fetchStart", 0)));
                        mWebViewResourceBean.setDomainLookupStart(IxnodorTimer.getIxnodorTimeMilli(navTiming.optLong("domainLookupStart", 0)));
                        mWebViewResourceBean.setDomainLookupEnd(IxnodorTimer.getIxnodorTimeMilli(navTiming.optLong("domainLookupEnd", 0)));
                        mWebViewResourceBean.setConnectStart(IxnodorTimer.getIxnodorTimeMilli(navTiming.optLong("connectStart", 0)));
                        mWebViewResourceBean.setConnectEnd(IxnodorTimer.getIxnodorTimeMilli(navTiming.optLong("connectEnd", 0)));
                        mWebViewResourceBean.setSecureConnectionStart(IxnodorTimer.getIxnodorTimeMilli(navTiming.optLong("secureConnectionStart", 0)));
                        mWebViewResourceBean.setRequestStart(IxnodorTimer.getIxnodorTimeMilli(navTiming.optLong("requestStart", 0)));
                        mWebViewResourceBean.setResponseStart(IxnodorTimer.getIxnodorTimeMilli(navTiming.optLong("responseStart", 0)));
                        mWebViewResourceBean.setResponseEnd(IxnodorTimer.getIxnodorTimeMilli(navTiming.optLong("resopnseEnd", 0)));
                        mWebViewResourceBean.setUnloadEventStart(IxnodorTimer.getIxnodorTimeMilli(navTiming.optLong("unloadEventStart", 0)));
                        mWebViewResourceBean.setUnloadEventEnd(IxnodorTimer.getIxnodorTimeMilli(navTiming.optLong("unloadEventEnd", 0)));
                        mWebViewResourceBean.setDomLoading(IxnodorTimer.getIxnodorTimeMilli(navTiming.optLong("domLoading", 0)));
                        mWebViewResourceBean.setDomInteractive(IxnodorTimer.getIxnodorTimeMilli(navTiming.optLong("domInteractive", 0)));
                        mWebViewResourceBean.setDomContentLoadedEventStart(IxnodorTimer.getIxnodorTimeMilli(navTiming.optLong("domContentLoadedEventStart", 0)));
                        mWebViewResourceBean.setDomContentLoadedEventEnd(IxnodorTimer.getIxnodorTimeMilli(navTiming.optLong("domContentLoadedEventEnd", 0)));
                        mWebViewResourceBean.setDomComplete(IxnodorTimer.getIxnodorTimeMilli(navTiming.optLong("domComplete", 0)));
                        mWebViewResourceBean.setLoadEventStart(IxnodorTimer.getIxnodorTimeMilli(navTiming.optLong("loadEventStart", 0)));
                        mWebViewResourceBean.setLoadEventEnd(IxnodorTimer.getIxnodorTimeMilli(navTiming.optLong("loadEventEnd", 0)));

                        // When the converted responseEnd is 0 but responseStart is set, the first
                        // later DOM milestone in this order stands in. For example, responseStart
                        // 1000, domLoading 900 and domInteractive 1200 give responseEnd 1200. If
                        // no milestone is later, responseEnd stays 0.
                        if (mWebViewResourceBean.getResponseEnd() == 0 && mWebViewResourceBean.getResponseStart() != 0) {
                            if (mWebViewResourceBean.getDomLoading() > mWebViewResourceBean.getResponseStart()) {
                                mWebViewResourceBean.setResponseEnd(mWebViewResourceBean.getDomLoading());
                            } else if (mWebViewResourceBean.getDomInteractive() > mWebViewResourceBean.getResponseStart()) {
                                mWebViewResourceBean.setResponseEnd(mWebViewResourceBean.getDomInteractive());
                            } else if (mWebViewResourceBean.getDomContentLoadedEventStart() > mWebViewResourceBean.getResponseStart()) {
                                mWebViewResourceBean.setResponseEnd(mWebViewResourceBean.getDomContentLoadedEventStart());
                            } else if (mWebViewResourceBean.getDomContentLoadedEventEnd() > mWebViewResourceBean.getResponseStart()) {
                                mWebViewResourceBean.setResponseEnd(mWebViewResourceBean.getDomContentLoadedEventEnd());
                            } else if (mWebViewResourceBean.getDomComplete() > mWebViewResourceBean.getResponseStart()) {
                                mWebViewResourceBean.setResponseEnd(mWebViewResourceBean.getDomComplete());
                            }
                        }

                        // A zero domContentLoadedEventEnd falls back to domComplete, which may
                        // itself be 0.
                        if (mWebViewResourceBean.getDomContentLoadedEventEnd() == 0) {
                            mWebViewResourceBean.setDomContentLoadedEventEnd(mWebViewResourceBean.getDomComplete());
                        }
                        // sc_time is stored relative to navigationStart and clamped at zero. For
                        // example, 5300 against 5000 gives 300, and 4800 gives 0. The sc fields
                        // are read from the payload, not from navigationTiming, but are only set
                        // when navigation timing is present.
                        long scTime = IxnodorTimer.getIxnodorTimeMilli(payload.optLong("sc_time", 0));
                        mWebViewResourceBean.setSc_time(scTime - mWebViewResourceBean.getNavigationStart());
                        if (mWebViewResourceBean.getSc_time() < 0) {
                            mWebViewResourceBean.setSc_time(0);
                        }
                        mWebViewResourceBean.setSc_width(payload.optLong("sc_width", 0));
                        mWebViewResourceBean.setSc_height(payload.optLong("sc_height", 0));
                        mWebViewResourceBean.setPage_id(pageId);

                        // Each navigation-timing payload makes a new request id, which the first
                        // store of a new page bean below uses.
                        requestid = StringUtil.getUniqueID();
                        naviCount = 1;
                    }
                }

            } catch (Exception e) {
                CLog.e("WebView Resource Parse NavigationTiming Error = ", e);
            }

            try {
                if (!payload.isNull("resourceTiming")) {
                    JSONArray array = payload.getJSONArray("resourceTiming");
                    if (array.length() > 0) {
                        for (int j = 0; j < array.length(); j++) {
                            try {
                                JSONObject info = array.getJSONObject(j);
                                MH5ResourceTimingBean bean = new MH5ResourceTimingBean();
                                // Unlike navigation timing, resource times are stored as given,
                                // without conversion to the agent clock.
                                bean.setConnectStart(info.optLong("connectStart", 0));
                                bean.setConnectEnd(info.optLong("connectEnd", 0));
                                bean.setDomainLookupStart(info.optLong("domainLookupStart", 0));
                                bean.setDomainLookupEnd(info.optLong("domainLookupEnd", 0));
                                bean.setDuration(info.optLong("duration", 0));
                                // Entries with a negative duration are skipped and not counted.
                                if (bean.getDuration() < 0) {
                                    continue;
                                }
                                bean.setEntryType(info.optString("entryType", ""));
                                bean.setFetchStart(info.optLong("fetchStart", 0));
                                // Zero lookup times are filled forward. For example, fetchStart 12
                                // with both lookup values 0 gives lookup start and end of 12.
                                if (bean.getDomainLookupStart() == 0) {
                                    bean.setDomainLookupStart(bean.getFetchStart());
                                }
                                if (bean.getDomainLookupEnd() == 0) {
                                    bean.setDomainLookupEnd(bean.getDomainLookupStart());
                                }
                                bean.setInitiatorType(info.optString("initiatorType", ""));
                                bean.setName(info.optString("name", ""));
                                // Entries with an empty name, or a name ending in
                                // Event4Android.js, are left out.
                                if (checkName(bean.getName())) {
                                    continue;
                                }
                                bean.setRedirectStart(info.optLong("redirectStart", 0));
                                bean.setRedirectEnd(info.optLong("redirectEnd", 0));
                                bean.setRequestStart(info.optLong("resquestStart", 0));
                                bean.setResponseStart(info.optLong("responseStart", 0));
                                bean.setResponseEnd(info.optLong("responseEnd", 0));
                                bean.setSecureConnectionStart(info.optLong("secureConnectionStart", 0));
                                bean.setStartTime(info.optLong("startTime", 0));

                                // Zero times are filled along a chain: requestStart from
                                // startTime, responseStart from requestStart, responseEnd from
                                // responseStart. For example, startTime 40 with all three at 0
                                // makes each 40.
                                if (bean.getRequestStart() == 0) {
                                    bean.setRequestStart(bean.getStartTime());
                                }
                                if (bean.getResponseStart() == 0) {
                                    bean.setResponseStart(bean.getRequestStart());
                                }
                                if (bean.getResponseEnd() == 0) {
                                    bean.setResponseEnd(bean.getResponseStart());
                                }
                                // Each entry is kept on the bean as its string form.
                                mWebViewResourceBean.addResourceItem(bean.toString());
                                resCount++;
                            } catch (Exception e) {
                                CLog.e("WebView Resource Parse ResourceTiming Error : ", e);
                            }
                        }

                    }
                }
            } catch (Exception e) {
                // Reached when the array itself cannot be read, in which case no entry was added.
                resCount = 0;
            }
            // Unlike the two sections above, this one has no try of its own. A non-array
            // error_list throws to the outer handler, which skips the map update and the exit
            // check below.
            if (!payload.isNull("error_list")) {
                JSONArray array = payload.getJSONArray("error_list");
                if (array.length() > 0) {
                    for (int i = 0; i < array.length(); i++) {
                        try {
                            JSONObject errJson = array.getJSONObject(i);
                            MH5ErrorBean mH5ErrorBean = new MH5ErrorBean();
                            mH5ErrorBean.setRequest_id(StringUtil.getUniqueID());
                            // An error time that StringUtil.isTimestamp rejects after conversion,
                            // such as a missing one, is replaced by the current agent time.
                            long time = IxnodorTimer.getIxnodorTimeMilli(errJson.optLong("time", 0));
                            if (!StringUtil.isTimestamp(time)) {
                                time = IxnodorTimer.getIxnodorTimeMilli();
                            }
                            mH5ErrorBean.setTime(time);
                            mH5ErrorBean.setUrl(errJson.optString("url", ""));
                            mH5ErrorBean.setMsg(errJson.optString("msg", ""));
                            mH5ErrorBean.setLine(errJson.optLong("line", 0));
                            mH5ErrorBean.setColumn(errJson.optLong("column", 0));
                            mH5ErrorBean.setType(errJson.optString("type", ""));
                            mH5ErrorBean.setStack(errJson.optString("stack", ""));
                            mWebViewResourceBean.addErrorItem(mH5ErrorBean.toString());
                            errCount++;
                        } catch (Exception e) {
                            CLog.e("WebView Parse Error info = ", e);
                        }
                    }
                }
            }

            if (naviCount > 0 || resCount > 0 || errCount > 0) {
                isIsertEnable = true;
            }
            // Page-level fields are set only when a bean is stored for the first time; later
            // payloads for the same page keep them.
            if (isIsertEnable && !isOldPageId) {
                String request_id = requestid == null ? StringUtil.getUniqueID() : requestid;
                // The id belongs to this page; a later page without navigation timing gets its own.
                requestid = null;
                // enterTime is used as given, not converted like the timing fields; when it is 0
                // the current agent time is used.
                long timeStamp = enterTime == 0 ? IxnodorTimer.getIxnodorTimeMilli() : enterTime;

                mWebViewResourceBean.setRequest_id(request_id);
                mWebViewResourceBean.setTimestamp(timeStamp);
                mWebViewResourceBean.setTarget_name(className);
                mWebViewResourceBean.setLink_url(url);
                mWebViewResourceBean.setDomain(domain);
                mWebViewResourceBean.setPort(port);
                mWebViewResourceBean.setUri(uri);
                mWebViewResourceBean.setTrace_id(trace_id);
                mWebViewResourceBean.setData_type(1);
                mWebViewResourceBean.setPage_id(pageId);

                // Also records one HTTP request row for the page load, timed from navigationStart
                // to pageTime. It is written only on the first store of a page.
                httpData(url, mWebViewResourceBean.getNavigationStart(), mWebViewResourceBean.getPageTime());
            }
            if (isIsertEnable) {
                // An existing bean is put back under the same key. A payload that produced nothing
                // leaves the map unchanged.
                H5Util.concurrentHashMap.put(pageId, mWebViewResourceBean);
            }
            // When the page reports its exit, duration is exitTime minus the bean's timestamp. For
            // example, timestamp 10000 and exitTime 13500 give 3500. Only a positive duration
            // writes and removes the bean. In every case the method returns here, so the
            // isExitH5Page check is skipped.
            if (exitTime > 0) {
                long timeCost = exitTime - mWebViewResourceBean.getTimestamp();
                if (timeCost > 0) {
                    mWebViewResourceBean.setJs_duration(timeCost);
                    DataManager.insert(mWebViewResourceBean);
                    H5Util.concurrentHashMap.remove(pageId);
                }
                return;
            }

            // Without an exitTime, a set exit flag writes the bean now, with its duration measured
            // up to the current agent time.
            if (H5Util.isExitH5Page) {
                long durationTime = IxnodorTimer.getIxnodorTimeMilli() - mWebViewResourceBean.getTimestamp();
                mWebViewResourceBean.setJs_duration(durationTime);
                DataManager.insert(mWebViewResourceBean);
                H5Util.concurrentHashMap.remove(pageId);
            }

        } catch (Exception e) {
            CLog.e("WebView Resource Parse Error : ", e);
        }

    }

    /**
     * 插入http记录
     */
    private void httpData(String url, long start, long finish) {
        try {
            MRequestBean mRequestBean = new MRequestBean();
            mRequestBean.setUrl(url);
            mRequestBean.setRequest_id(StringUtil.getUniqueID());
            String domain = StringUtil.parseUrlDomain(url);
            mRequestBean.setDomain(domain);
            mRequestBean.setSession_id(SessionProcessor.getInstance().getSessionId());
            mRequestBean.setHttpMethod("");
            long execute_time = finish - start;
            mRequestBean.setExecute_time(start);
            mRequestBean.setResponse_time((int) execute_time);
            mRequestBean.setError_code("0");
            mRequestBean.setError_type("0");
            mRequestBean.setIs_error(0);
            mRequestBean.setView_id(ViewManager.getCurrViewId());
            DataManager.insert(mRequestBean);
        } catch (Exception e) {
        }
    }

    /**
     * 将回调信息中的 \\n 替换成 &lt;br&gt;
     */
    private String replaceData(String data) {
        // Runs on the raw JSON text before parsing, so an escaped newline in a string value comes
        // out of the parser as <br>. A null input becomes an empty string, which the callers' JSON
        // parsing then rejects inside their try blocks.
        return data != null ? data.replace("\\n", "<br>") : "";
    }

    /**
     * 判断是否加入接口统计
     *
     * @return true : 不加入
     */
    private boolean checkName(String name) {
        // A true result means the resource entry is skipped.
        if (name == null || name.equals("")) {
            return true;
        }
        if (name.endsWith("Event4Android.js")) {
            return true;
        } else {
            return false;
        }
    }
}
