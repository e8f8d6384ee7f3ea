/*
 * Uploads stored events in batches and sends single events directly. On each cycle, process
 * decides from the license and free-time settings whether to send. sendData then sets the number
 * of rounds from the network type and database size. Each round reads up to 20 rows, groups the
 * leading ones by calendar day, wraps them in a shared device bean, and posts it gzip-compressed
 * with up to three attempts. Rows are deleted only after a successful post, except expired rows,
 * which are purged along the way. The static index counter is the only state kept between cycles.
 */
package com.ixnodor.agent.app.data;

import com.ixnodor.agent.app.CWSDK;
import com.ixnodor.agent.app.config.ConfigModel;
import com.ixnodor.agent.app.db.DBManager;
import com.ixnodor.agent.app.db.MEvent;
import com.ixnodor.agent.app.encryption.AES128Encode;
import com.ixnodor.agent.app.log.CLog;
import com.ixnodor.agent.app.mobile.bean.MBasicBean;
import com.ixnodor.agent.app.util.IxnodorTimer;
import com.ixnodor.agent.app.util.DeviceUtil;
import com.ixnodor.agent.app.util.ThreadPoolUtil;
import com.ixnodor.agent.app.util.UploadUtil;

import java.io.BufferedWriter;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPOutputStream;

public class DataSendImpl {
    private static int index = 0;	//根据index判断本次是否发送数据

    public static boolean process() {
        try {
            //过期license
            if (ConfigModel.getInstance().isSdkExpired()) {
                CLog.w("-------- License已过期，终止数据发送 --------");
                DBManager.deleteCommentsByTime(IxnodorTimer.getIxnodorTimeMilli());
                return true;
            }

            //是否为免费时间发送数据
            if (ConfigModel.getInstance().isFreeSendPolicy()) {
                CLog.i("Support FreeSend.");
                if (UploadUtil.isFreeTime()) {
                    CLog.i("Current is FreeSend.");
                    index = 0;
                } else {
                    CLog.i("Current is not FreeSend.");
                    // Outside free time only every third cycle sends. Cycles 1 and 2 return early;
                    // cycle 3 finds index 3, resets it and falls through to sendData. Entering
                    // free time also resets the count.
                    index++;
                    if (index < 3) {
                        return true;
                    }
                    index = 0;
                }
            } else {
                CLog.i("do not support FreeSend.");
                index = 0;
            }

            sendData();
        } catch (Exception e) {
            CLog.e("Exception = ", e);
        } catch (Error e) {
            CLog.e("Error = ", e);
        }
        // True only for the expired and skipped cases; a cycle that reached sendData, or threw,
        // returns false.
        return false;
    }

    private static void sendData() {
        try {
            //清除过期session_infos数据
            DBManager.deleteCommentsByTime(IxnodorTimer.getIxnodorTimeMilli() - ConfigModel.getInstance().getDataPeriod()
                    , "session_infos");

            //检查可用内存大小
            long availableMemSize = DeviceUtil.getAvailableMemSize();
            // Sending is skipped while reported free memory is below 1,048,576.
            if (availableMemSize < 1 * 1024 * 1024) {
                CLog.w("There is not enough available memory.");
                return;
            }

            // These defaults apply when the Wi-Fi policy is off or the device is on Wi-Fi, so
            // rounds repeat until a round sees fewer than 20 rows.
            int num = 1;
            boolean continued = true;
            if (ConfigModel.getInstance().isWifiSendPolicy()) {
                CLog.i("Support WIFI.");

                //检查当前网络是否为Wifi
                if (UploadUtil.isWifiNet(CWSDK.getAppContext())) {
                    CLog.i("WiFi environment, send all data.");
                    continued = true;
                } else {
                    CLog.i("Non WiFi environment, send some data.");

                    //非Wifi环境下根据数据库中的条数来判定需要发送的次数
                    continued = false;
                    int cnt = DBManager.getEventsCount();
                    CLog.i("sqlite total number = [%s]", cnt);

                    // Off Wi-Fi, the round count scales with the backlog. Up to 100 rows, num
                    // stays 5. Up to 10000 rows, num = ceil(ceil(cnt*0.6)/20) once ceil(cnt*0.6)
                    // exceeds 100: cnt 1000 gives 600, then 30; cnt 150 gives 90, so num is still
                    // 5. Above 10000, num = ceil((cnt-4000)/20): cnt 12000 gives 400.
                    num = 5;
                    if (cnt > 10000) {
                        double dcnt = Math.ceil((cnt + 6000 - 10000.0) / 20.0);
                        num = (int) dcnt;
                    } else if (cnt > 100) {
                        int dNum = (int) Math.ceil(cnt * 0.6);
                        if (dNum > 100)
                            num = (int) Math.ceil(dNum / 20.0);
                    }
                }
            } else {
                CLog.i("do not support WIFI.");
            }

            continuedOrNotSendData(continued, num);
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }
    }

    private static void continuedOrNotSendData(boolean continued, int num) {
        CLog.i("Continued = [%s], num = [%s]", continued, num);
        int i = 0;
        boolean sendData = true;
        // Another round runs only if the previous one succeeded and the count read before it was
        // at least 20, since a count under 20 means that round took everything. With continued
        // false, the loop stops after num successful rounds.
        while (sendData) {
            sendData = false;

            //发送数据
            int eventsCount = DBManager.getEventsCount();
            CLog.i("getEventsCount = [%s]", eventsCount);
            if (eventsCount > 0) {
                if (immediateSendData()) {
                    if (eventsCount < 20) {
                        break;
                    }

                    if (continued) {
                        sendData = true;
                    } else {
                        i++;
                        if (i < num) {
                            sendData = true;
                        }
                    }
                }
            }
        }
    }

    private static boolean immediateSendData() {
        String appKey = ConfigModel.getInstance().getAppKey();
        // Without an app key nothing is posted; rows older than the data period are cleared, and
        // false stops the caller's loop.
        if (appKey == null || appKey.equals("")) {
            //未开启服务，清空sqlite数据
            CLog.w("Ixnodor Appkey is null and data is not sent.");
            DBManager.deleteCommentsByTime(IxnodorTimer.getIxnodorTimeMilli() - ConfigModel.getInstance().getDataPeriod());
            return false;
        } else {
            //获取数据，并判断数据是否为空并且根据创建时间来判定是否需要对传输的数据进行分类
            return handleCrossDaySend(DBManager.getEvents(20), true);
        }
    }

    /**
     * Builds one batch from the head of the list. Returns false for an empty list, a failed post
     * or an expired license. Returns true after a successful post, or when every leading row was
     * expired.
     */
    private static boolean handleCrossDaySend(List<MEvent> events, boolean isDeleteExpiredDataForSqlite) {
        if (events.size() <= 0) {
            return false;
        }

        // Every pass ends in a return or break, so at most one day group is posted per call.
        while (events.size() > 0) {
            MBasicBean mBasicBean = DataUtil.createBasicBean();

            List<Long> id_list = new ArrayList<Long>();
            int len = 0;
            long current_time = 0;
            // When isDeleteExpiredDataForSqlite is set, rows whose timestamp is before this cutoff
            // are deleted rather than sent.
            long expiredSendtime = IxnodorTimer.getIxnodorTimeMilli() - ConfigModel.getInstance().getDataPeriod();
            while (events.size() > 0) {
                MEvent mEvent = events.get(0);
                // The id is recorded first, so expired rows skipped below are still deleted by id.
                id_list.add(mEvent.get_id());

                //清除过期数据
                if (isDeleteExpiredDataForSqlite && mEvent.getTimestamp() < expiredSendtime) {
                    events.remove(0);
                    continue;
                }

                String type = mEvent.getType();
                String event = mEvent.getEvent();

                if (current_time == 0) {
                    current_time = mEvent.getTimestamp();	//本条数据时间
                    mBasicBean.addList(mBasicBean, type, event);	//添加本条数据至bean中
                    len++;
                    events.remove(0);
                } else {
                    //判断时间是否相同(以天为单位)
                    boolean isSameTime = current_time / 86400000L == mEvent.getTimestamp() / 86400000L;

                    if (isSameTime) {
                        // The batch time ends up as the latest timestamp within the day.
                        if (current_time < mEvent.getTimestamp()) {
                            current_time = mEvent.getTimestamp();
                        }
                        mBasicBean.addList(mBasicBean, type, event);
                        len++;
                        events.remove(0);
                    } else {
                        // The row that starts a new day is taken back out of the id list and left
                        // in the database for a later round.
                        id_list.remove(mEvent.get_id());
                        break;
                    }
                }
            }
            CLog.i("len = [%s]", len);
            if (len > 0) {
                if (id_list.size() > 0) {
                    // Replaces the creation time set by createBasicBean with the newest event time
                    // in the batch.
                    mBasicBean.setCurrent_time(current_time);

                    //据license是否过期来判断是否继续发送数据
                    if (ConfigModel.getInstance().isSdkExpired()) {
                        CLog.w("-------- License已过期，终止数据发送 --------");
                        DBManager.deleteCommentsByTime(IxnodorTimer.getIxnodorTimeMilli());
                        return false;
                    }

                    //发送数据
                    if (send(mBasicBean)) {
                        // Rows are removed only after the server accepted the batch; on failure
                        // they stay, apart from the period purge below.
                        DBManager.deleteCommentsByIds(id_list);
                        DeviceUtil.resetIsNew();
                        return true;
                    } else {
                        CLog.w("Failed to send data.");
                        DBManager.deleteCommentsByTime(IxnodorTimer.getIxnodorTimeMilli() - ConfigModel.getInstance().getDataPeriod());
                        return false;
                    }
                } else {
                    return false;
                }
            } else {
                // Every leading row was expired: their ids are deleted, and the true result lets
                // the caller keep looping.
                if (id_list.size() > 0) {
                    DBManager.deleteCommentsByIds(id_list);
                }
                break;
            }
        }
        return true;
    }

    private static boolean send(MBasicBean mBasicBean) {
        int requestNum = 1;
        boolean isSuccess = false;
        // Up to three attempts, each opening a fresh connection; stops at the first success.
        while (requestNum <= 3 && !isSuccess) {
            isSuccess = resend(mBasicBean);
            requestNum++;
        }
        return isSuccess;
    }

    private static boolean resend(MBasicBean mBasicBean) {
        String dataUrl = ConfigModel.getInstance().getDataUrl();
        HttpURLConnection conn = DataUtil.getGzipConn(dataUrl);
        if (conn == null) {
            return false;
        }

        boolean isSuccess = false;
        try {
            String logStr = mBasicBean.toString();

            // Body before encoding is type=android&version=v2&rumData=<bean text>. With encryption
            // on, the whole string is replaced by the AES output of its UTF-8 bytes.
            String rumData = "type=android" + "&" +
                    "version=v2" + "&" +
                    "rumData=" + logStr;
            if (ConfigModel.getInstance().isEncrypted()) {
                rumData = AES128Encode.getInstance().encrypt(rumData.getBytes("UTF8"));
            }

            //以gzip压缩后写出
            OutputStream os = conn.getOutputStream();
            // Closing the writer also finishes the GZIP stream, writing its trailer before the
            // response is read.
            BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(new GZIPOutputStream(os)));
            bw.write(rumData);
            bw.flush();
            bw.close();
            os.close();

            // getInputStream throws for HTTP error status codes, so reaching isSuccess means the
            // server answered below 400 and its whole body was read.
            InputStream is = conn.getInputStream();
            int ch;
            byte[] buffer = new byte[128];
            StringBuilder stringBuilder = new StringBuilder();
            while ((ch = is.read(buffer)) != -1) {
                stringBuilder.append(new String(buffer, 0, ch));
            }
            is.close();

            isSuccess = true;
            CLog.i("Data is submitted successfully.");
            CLog.i("Data Info : %s", logStr);
            CLog.i("Data Response : %s", stringBuilder.toString());
        } catch (Exception e) {
            CLog.e("Exception = ", e);
        } catch (Error e) {
            CLog.e("Error = ", e);
        } finally {
            conn.disconnect();
        }
        return isSuccess;
    }

    /**
     * Runnable for the thread pool. Every exception and error is swallowed, and the boolean from
     * directSendData is dropped.
     */
    private static class DirectThread implements Runnable {
        private String type;
        private String value;
        private long time;

        public DirectThread(String type, String value, long time) {
            this.type = type;
            this.value = value;
            this.time = time;
        }

        public void run() {
            try {
                DataSendImpl.directSendData(type, value, time);
            } catch (Exception e) {
            } catch (Error e) {
            }
        }
    }

    public static void directSend(String type, String value, long time) {
        ThreadPoolUtil.addThreadPoolTask(new DirectThread(type, value, time));
    }

    /**
     * Sends one event in its own bean without touching SQLite rows for it; an empty value counts
     * as done.
     */
    private static boolean directSendData(String type, String value, long time) {
        //检查数据是否为空
        if (value == null || value.equals("")) {
            CLog.w("Data content is empty.");
            return true;
        }

        String appKey = ConfigModel.getInstance().getAppKey();
        if (appKey == null || appKey.equals("")) {
            //未开启服务，清空sqlite数据
            CLog.w("Ixnodor Appkey is null and data is not sent.");
            DBManager.deleteCommentsByTime(IxnodorTimer.getIxnodorTimeMilli() - ConfigModel.getInstance().getDataPeriod());
            return false;
        } else {
            MBasicBean mBasicBean = DataUtil.createBasicBean();
            mBasicBean.addList(mBasicBean, type, value);

            //发送数据
            if (send(mBasicBean)) {
                DeviceUtil.resetIsNew();
                return true;
            } else {
                CLog.w("Failed to send data.");
                // A failed direct send is not stored for retry; only the usual period purge of
                // SQLite runs.
                DBManager.deleteCommentsByTime(IxnodorTimer.getIxnodorTimeMilli() - ConfigModel.getInstance().getDataPeriod());
                return false;
            }
        }
    }
}
