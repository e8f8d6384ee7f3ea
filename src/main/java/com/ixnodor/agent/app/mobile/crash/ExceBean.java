package com.ixnodor.agent.app.mobile.crash;

/**
 * Collects the text of a stack trace (CrashUtil.joinStackTrace).
 */
public class ExceBean {
    private final StringBuilder printer = new StringBuilder();

    public StringBuilder getPrinter() {
        return printer;
    }
}
