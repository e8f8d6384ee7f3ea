/*
 * Wraps process in retries: retryProcess, called by the base loop, either repeats process until it
 * succeeds or tries it up to retryCount times, with preProcess and postProcess hooks around the
 * attempts. The settings are volatile so another thread can change them while the worker runs.
 */
package com.ixnodor.agent.app.base;

import com.ixnodor.agent.app.log.CLog;

public abstract class AbstractRetryThread extends AbstractBaseThread {
    /**
     * Defaults give a single attempt and a 5000 ms pause after a failure.
     */
    private volatile int retryCount = 1;
    private volatile long retrySleepTime = 5000;
    private volatile boolean successReturn = false;

    public AbstractRetryThread(String name) {
        super(name);
    }

    public AbstractRetryThread(String name, boolean isSingleRun) {
        super(name, isSingleRun);
    }

    /**
     * In successReturn mode, process is retried without limit until it returns true or the thread
     * is interrupted. Any other count is clamped to at least 1. The method always returns
     * false.
     */
    public boolean retryProcess() {
        if (this.successReturn) {
            boolean isOK;
            // Its result is ignored here, whereas in the counted branch false skips every attempt
            // and postProcess.
            preProcess();
            do {
                isOK = false;
                try {
                    isOK = process();
                } catch (Exception ex) {
                    CLog.e("retry success Exception = ", ex);
                }
                if (!isOK) {
                    try {
                        Thread.sleep(getRetrySleepTime());
                    } catch (InterruptedException e) {
                        // An interrupt stops the retries and stays set for the thread's owner.
                        Thread.currentThread().interrupt();
                        return false;
                    } catch (Exception e) {
                    }
                }
            } while (!isOK);
            // Reached only after an attempt returned true.
            postProcess();
        } else {
            try {
                if (preProcess()) {
                    // With a count of 3 and a failing process, it runs three times with a pause
                    // after each failure, the last included; with a count of 1 no pause is taken.
                    int retry = getRetryCount();
                    if (retry <= 0) {
                        retry = 1;
                    }
                    for (int rc = 0; rc < retry; rc++) {
                        if (process()) {
                            break;
                        } else {
                            if (retry > 1) {
                                try {
                                    Thread.sleep(getRetrySleepTime());
                                } catch (Exception sleepException) {
                                }
                            }
                        }
                    }
                    // runs whether or not an attempt succeeded
                    postProcess();
                }
            } catch (Exception e) {
                // An exception from process or a hook ends the remaining attempts and skips
                // postProcess.
                CLog.e("retry count Exception = ", e);
            }
        }
        return false;
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    public int getRetryCount() {
        return this.retryCount;
    }

    public long getRetrySleepTime() {
        return this.retrySleepTime;
    }

    public void setRetrySleepTime(long retrySleepTime) {
        this.retrySleepTime = retrySleepTime;
    }

    /**
     * True routes retryProcess into the unlimited branch; retryCount is then unused.
     */
    public void setSuccessReturn(boolean successReturn) {
        this.successReturn = successReturn;
    }

    public boolean postProcess() {
        return true;
    }

    public boolean preProcess() {
        return true;
    }
}
