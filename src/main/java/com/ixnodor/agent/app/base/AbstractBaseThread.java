/*
 * Base for background workers that each run on one daemon thread. start creates the thread once;
 * run waits postDelayTime and then either calls retryProcess a single time or loops until stop or
 * interruption. Subclasses supply process and getCycleInterval, and retryProcess is the hook
 * AbstractRetryThread overrides to add retries.
 */
package com.ixnodor.agent.app.base;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class AbstractBaseThread implements Runnable {
    /**
     * Shared by every worker; it is the pause after an exception and the polling step when
     * isDirectSleep is false.
     */
    private static volatile long SLEEP_TIME = 10000;
    private Thread thread;
    private final AtomicBoolean running = new AtomicBoolean(true);
    private String serviceName = "APM-Thread-Monitor";
    private volatile boolean isSingleRun = false;
    private volatile boolean isDirectSleep = true;
    private volatile long preCheckTime = 0;
    private volatile long postDelayTime = 0;

    public AbstractBaseThread(String name) {
        this(name, false);
    }

    public AbstractBaseThread(String name, boolean isSingleRun) {
        this.serviceName = name;
        this.isSingleRun = isSingleRun;
    }

    public void run() {
        try {
            // An interrupted delay is swallowed, so the task still runs.
            Thread.sleep(this.postDelayTime);
        } catch (Exception ex) {
        }
        if (this.isSingleRun) {
            taskSingleRun();
        } else {
            taskCycleRun();
        }
    }

    private void taskSingleRun() {
        try {
            retryProcess();
        } catch (Exception e) {
        }
    }

    private void taskCycleRun() {
        // In direct-sleep mode the full interval is slept after each run. Otherwise the worker
        // wakes every SLEEP_TIME and runs once getCycleInterval has passed; preCheckTime starts at
        // 0, so the first pass runs at once, and with a 25000 ms interval and 10000 ms steps later
        // runs come about every 30000 ms.
        while (!Thread.currentThread().isInterrupted() && this.running.get()) {
            try {
                if (this.isDirectSleep) {
                    this.preCheckTime = System.currentTimeMillis();
                    retryProcess();
                    Thread.sleep(getCycleInterval());
                } else {
                    if (System.currentTimeMillis() - this.preCheckTime >= getCycleInterval()) {
                        this.preCheckTime = System.currentTimeMillis();
                        retryProcess();
                    }
                    Thread.sleep(SLEEP_TIME);
                }
            } catch (Exception e) {
                // Any exception, an interrupted sleep included, leads to a SLEEP_TIME pause;
                // catching InterruptedException clears the interrupt flag, so after it the loop
                // continues until running is cleared.
                try {
                    Thread.sleep(SLEEP_TIME);
                } catch (Exception sleepException) {
                }
            }
        }
    }

    public boolean retryProcess() throws Exception {
        return process();
    }

    public void setDirectSleep(boolean isDirectSleep) {
        this.isDirectSleep = isDirectSleep;
    }

    public void setPostDelayTime(long postDelayTime) {
        this.postDelayTime = postDelayTime;
    }

    /**
     * The loop only sees this at its next check, after any current sleep, and thread is not reset,
     * so start will not launch a new thread afterwards.
     */
    public void stop() {
        this.running.set(false);
    }

    /**
     * The null check under the lock makes repeated calls launch at most one thread; as a daemon it
     * does not keep the process alive.
     */
    public void start() {
        synchronized (this) {
            if (this.thread == null) {
                try {
                    this.thread = new Thread(this);
                    this.thread.setName(this.serviceName);
                    this.thread.setDaemon(true);
                    this.running.set(true);
                    this.thread.start();
                } catch (Exception e) {
                }
            }
        }
    }

    public abstract long getCycleInterval();

    public abstract boolean process() throws Exception;
}
