/*
 * Uploads a custom user record in the background. setCustomUserInfo stores a pending MUserinfo in
 * static state and saves its id to SharedPreferences. Each cycle, preProcess declines unless a
 * record is pending and an app key exists, and fills in the app key and device uid. sendUserInfo
 * then posts the record's text. A successful post clears the pending record only if it was not
 * replaced meanwhile, while the saved id stays available to createBasicBean through getUserInfoID.
 */
package com.ixnodor.agent.app.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixnodor.agent.app.CWSDK;
import com.ixnodor.agent.app.base.AbstractRetryThread;
import com.ixnodor.agent.app.config.ConfigModel;
import com.ixnodor.agent.app.constant.SDKConst;
import com.ixnodor.agent.app.log.CLog;
import com.ixnodor.agent.app.mobile.bean.MUserinfo;
import com.ixnodor.agent.app.util.DeviceUtil;
import com.ixnodor.agent.app.util.StringUtil;

import java.io.BufferedOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.Map;

public class UserInfoSendWorker extends AbstractRetryThread {
    private static SharedPreferences userIdSp;		//存储上次用户信息id的sp
    private static String userInfoID;						//保存上次注册的userid
    private static MUserinfo user_info;						//保存上次注册的用户信息

    //获取上次已注册用户信息的userid
    public static String getUserInfoID() {
        // The in-memory id wins. Before any setCustomUserInfo in this process, the id saved
        // earlier is read, or the empty string if none was saved.
        String id = userInfoID;
        if (null == id) {
            if (null == userIdSp) {
                //如果保存位置还未初始化
                userIdSp = CWSDK.getAppContext()
                        .getSharedPreferences(SDKConst.SPConst.SDK_SP_CONFIG_USER_ID, Context.MODE_PRIVATE);
            }
            id = userIdSp.getString("user_id", "");
        }
        return id;
    }

    //设置用户信息并上传
    public static synchronized void setCustomUserInfo(String userId, Map<String, String> customMap) {
        MUserinfo info = new MUserinfo();
        info.setId(userId);
        info.setExt_user_info(customMap);
        // Replacing the pending record means only the latest call is sent; an earlier record not
        // yet posted is dropped.
        user_info = info;

        //记录该userid
        userInfoID = userId;
        saveUserId(userId);
    }

    //存储用户id到sp
    private static void saveUserId(String value) {
        if (null == userIdSp) {
            //如果保存位置还未初始化
            userIdSp = CWSDK.getAppContext()
                    .getSharedPreferences(SDKConst.SPConst.SDK_SP_CONFIG_USER_ID, Context.MODE_PRIVATE);
        }
        // commit writes synchronously, so the id is on disk when setCustomUserInfo returns.
        userIdSp.edit().putString("user_id", value).commit();
    }

    //重置用户信息: only the info that was sent, not a newer one set meanwhile
    private static synchronized void resetCustomUserInfo(MUserinfo sent) {
        if (sent == user_info) {
            user_info = null;
        }
    }

    public UserInfoSendWorker(String name) {
        super(name);
    }

    @Override
    public boolean process() throws Exception {
        return sendUserInfo();
    }

    @Override
    public long getCycleInterval() {
        // Fixed 10-second cycle, independent of the data send interval.
        long submitInterval = 10000L;
        CLog.i("UserInfo submitInterval = [%s]ms", submitInterval);
        return submitInterval;
    }

    @Override
    public boolean preProcess() {
        // False when nothing is pending or no app key is known yet, so the record waits for a
        // later cycle.
        if (null == user_info) {
            return false;
        }
        String appKey = ConfigModel.getInstance().getAppKey();
        if (appKey == null || appKey.equals("")) {
            //未拿到appkey，不允许发送userinfo
            return false;
        }
        //添加appkey至userinfo
        user_info.setApp_key(appKey);
        //当前用户信息中无uuid值，则添加uuid
        if (StringUtil.isEmpty(user_info.getUid())) {
            // A uid already set on the record is kept.
            user_info.setUid(DeviceUtil.getDeviceUUID());
        }
        return true;
    }

    private boolean sendUserInfo() {
        String userInfoUrl = ConfigModel.getInstance().getUserInfoUrl();
        HttpURLConnection conn = DataUtil.getConn(userInfoUrl);
        if (null == conn) {
            return false;
        }
        boolean isSuccess = false;
        // Holds one reference, so the body and the later reset refer to the same record even if
        // setCustomUserInfo replaces user_info during the post.
        MUserinfo sending = user_info;
        try {
            OutputStream os = conn.getOutputStream();
            BufferedOutputStream bos = new BufferedOutputStream(os);
            String stringToSend = sending.toString();
            CLog.i("UserInfo Request Data = [%s]", stringToSend);
            bos.write(stringToSend.getBytes());
            bos.flush();
            bos.close();
            os.close();

            // An HTTP error status makes getInputStream throw, which leaves the record pending for
            // the next cycle.
            InputStream is = conn.getInputStream();
            int ch;
            byte[] buffer = new byte[128];
            StringBuilder stringBuilder = new StringBuilder();
            while ((ch = is.read(buffer)) != -1) {
                stringBuilder.append(new String(buffer, 0, ch));
            }
            is.close();

            isSuccess = true;
            CLog.i("UserInfo Data is submitted successfully.");
            CLog.i("UserInfo Data Response : %s", stringBuilder.toString());

            //在toString()之后重置用户信息
            resetCustomUserInfo(sending);
        } catch (Exception e) {
            CLog.e("Exception = ", e);
        } catch (Error e) {
            CLog.e("Error = ", e);
        } finally {
            conn.disconnect();
        }
        return isSuccess;
    }
}
