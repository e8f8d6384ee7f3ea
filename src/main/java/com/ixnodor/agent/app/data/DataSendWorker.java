/*
 * Schedules stored-data uploads: each cycle runs DataSendImpl.process. The interval is read from
 * config on every call and logged.
 */
package com.ixnodor.agent.app.data;

import com.ixnodor.agent.app.base.AbstractRetryThread;
import com.ixnodor.agent.app.config.ConfigModel;
import com.ixnodor.agent.app.log.CLog;

public class DataSendWorker extends AbstractRetryThread {
    public DataSendWorker(String name) {
        super(name);
    }

    @Override
    public boolean process() throws Exception {
        return DataSendImpl.process();
    }

    @Override
    public long getCycleInterval() {
        long submitInterval = ConfigModel.getInstance().getDataSendInterval();
        CLog.i("submitInterval = [%s]ms", submitInterval);
        return submitInterval;
    }
}
