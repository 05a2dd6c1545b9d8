/*
 * Static shortcuts that forward to the shared ProbeLogger instance.
 */
package com.welnomex.probe;

import com.welnomex.probe.log.ProbeLogger;

public class Logger {

    /**
     * Uses level -2, which ProbeLogger prints as ERROR. The entry is always printed unless the log
     * level property is set below -2.
     */
    public static void log(Throwable e) {
        ProbeLogger.getInstance().writeLog(-2, "ERROR", new Object[] { e });
    }

    public static void log(int level, String key, Object[] args) {
        ProbeLogger.getInstance().writeLog(level, key, args);
    }
}
