package com.ixnodor.agent.app.mobile.crash;

import com.ixnodor.agent.app.CWSDK;
import com.ixnodor.agent.app.data.DataManager;
import com.ixnodor.agent.app.mobile.bean.MCustomExpBean;
import com.ixnodor.agent.app.mobile.session.SessionProcessor;
import com.ixnodor.agent.app.util.CpuMemMonitor;
import com.ixnodor.agent.app.util.DeviceUtil;
import com.ixnodor.agent.app.util.IxnodorTimer;

/**
 * An exception the app reports itself (CWSDK.setCustomException); the app goes on running.
 */
public class CustomException {

    public static void setCustomException(String name, Throwable throwable, String desc, String note) {
        MCustomExpBean bean = new MCustomExpBean();
        bean.setException_name(name);
        StringBuilder details = new StringBuilder();
        if (desc != null && !desc.equals("")) {
            details.append(desc).append(CrashUtil.LINE);
        }
        if (note != null && !note.equals("")) {
            details.append(note).append(CrashUtil.LINE);
        }
        if (throwable != null) {
            StackTraceElement[] stack = throwable.getStackTrace();
            if (stack.length > 0) {
                bean.setClass_name(stack[0].getClassName());
                bean.setMethod_name(stack[0].getMethodName());
                bean.setLineNum(String.valueOf(stack[0].getLineNumber()));
            }
            ExceBean exceBean = new ExceBean();
            CrashUtil.joinStackTrace(throwable, exceBean);
            details.append(exceBean.getPrinter());
        }
        bean.setTrack_details(details.toString());
        bean.setCpu_arch(DeviceUtil.getCpuArch());
        bean.setMem_free(DeviceUtil.getAvailableMemSize());
        bean.setCpu_used(CpuMemMonitor.getCpuUsedPercent());
        bean.setSession_id(SessionProcessor.getInstance().getSessionId());
        bean.setPackage_name(CWSDK.getAppContext().getPackageName());
        bean.setTimestamp(IxnodorTimer.getIxnodorTimeMilli());
        DataManager.insert(bean);
    }
}
