/*
 * Turns each collected bean into stored or sent data. Each bean is filtered by the configured
 * collect types and time-corrected. It is serialized once, then either written to SQLite or handed
 * to the direct-send pool, depending on the send policy.
 */
package com.ixnodor.agent.app.data;

import com.ixnodor.agent.app.base.AbstractQueueThread;
import com.ixnodor.agent.app.config.ConfigModel;
import com.ixnodor.agent.app.db.DBManager;
import com.ixnodor.agent.app.log.CLog;
import com.ixnodor.agent.app.mobile.bean.BaseBean;
import com.ixnodor.agent.app.util.IxnodorTimer;

import java.util.concurrent.LinkedBlockingDeque;

//存放待存入数据库的数据(Processor)
public class DataProcessor extends AbstractQueueThread<BaseBean> {
    public DataProcessor(String name, LinkedBlockingDeque<BaseBean> blockingDeque) {
        super(name, blockingDeque);
    }

    @Override
    public boolean process() throws Exception {
        // take() blocks until a bean is queued; the result reports whether it was accepted.
        return insert(blockingDeque.take());
    }

    public static boolean insert(BaseBean baseBean) {
        try {
            //检查是否采集该数据
            int collectType = baseBean.getCollectType();
            if (!ConfigModel.getInstance().isCollect(collectType)) {
                CLog.w("%s do not collected.", baseBean.getLogMark());
                return false;
            }

            //校正时间
            baseBean.correctTime(IxnodorTimer.isSynecd(), IxnodorTimer.getDiff());

            String beanVal = baseBean.toString();
            CLog.i("%s = %s", baseBean.getLogMark(), beanVal);

            // Policies other than 1 or 2 fall through: nothing is stored or sent, yet true is
            // still returned.
            switch (SendPolicyUtil.getSendPolicyType()) {
                case 1:
                    //存储后上传
                    CLog.i("Data collected successfully.");
                    DBManager.insert(beanVal, baseBean.getBeanProName(), baseBean.getEffectiveTime());
                    break;
                case 2:
                    //直传
                    DataSendImpl.directSend(baseBean.getBeanProName(), beanVal, baseBean.getEffectiveTime());
                    break;
            }

            return true;
        } catch (Exception e) {
            CLog.e("Exception = ", e);
        }
        return false;
    }
}
