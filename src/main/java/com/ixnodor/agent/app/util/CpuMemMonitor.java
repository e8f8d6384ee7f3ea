package com.ixnodor.agent.app.util;

import com.ixnodor.agent.app.base.AbstractBaseThread;
import com.ixnodor.agent.app.log.CLog;

import java.io.BufferedReader;
import java.io.FileReader;

/**
 * Samples the app's CPU share and heap use once a cycle; the records read the last sample.
 * The CPU share is the process's CPU time (/proc/self/stat) over the wall time between samples.
 */
public class CpuMemMonitor extends AbstractBaseThread {
    private static volatile int cpuUsedPercent = 0;
    private static volatile long memUsed = 0;
    private long lastCpuTicks = -1;
    private long lastSampleTime = 0;

    public CpuMemMonitor(String name) {
        super(name);
    }

    public static int getCpuUsedPercent() {
        return cpuUsedPercent;
    }

    public static long getMemUsed() {
        return memUsed;
    }

    @Override
    public long getCycleInterval() {
        return 5000L;
    }

    @Override
    public boolean process() throws Exception {
        memUsed = DeviceUtil.getCurrAppMemUsed();
        long ticks = readProcessCpuTicks();
        long now = System.currentTimeMillis();
        if (ticks >= 0 && lastCpuTicks >= 0 && now > lastSampleTime) {
            // Clock ticks are 1/100 s on Linux, so ticks * 10 is CPU milliseconds.
            long cpuMillis = (ticks - lastCpuTicks) * 10L;
            int cores = Math.max(1, Runtime.getRuntime().availableProcessors());
            cpuUsedPercent = (int) Math.min(100, cpuMillis * 100 / ((now - lastSampleTime) * cores));
        }
        lastCpuTicks = ticks;
        lastSampleTime = now;
        return true;
    }

    /**
     * utime + stime of this process, or -1 when /proc cannot be read.
     */
    static long readProcessCpuTicks() {
        try (BufferedReader reader = new BufferedReader(new FileReader("/proc/self/stat"))) {
            String line = reader.readLine();
            // Fields after the command name, which is in parentheses and may hold spaces.
            String[] fields = line.substring(line.lastIndexOf(')') + 2).split(" ");
            return Long.parseLong(fields[11]) + Long.parseLong(fields[12]);
        } catch (Exception e) {
            CLog.w("read cpu failed: %s", e.toString());
        }
        return -1;
    }
}
