/*
 * Holds the global probe-enabled flag and a per-thread count of nested requests that were skipped.
 * start and stop flip the flag, notify the AppServer when one is given, and log the change. The
 * two shouldSkip methods must be called in pairs on the same thread, because one increments the
 * counter and the other consumes it.
 */
package com.welnomex.probe;

import com.welnomex.command.CommandAgent;
import com.welnomex.probe.log.ProbeLogger;

public class ProbeController {

    /**
     * volatile so that a start or stop on one thread is seen by every other thread.
     */
    private static volatile boolean enabled = false;

    private static ThreadLocal skippedRequests = new ThreadLocal() {
        protected Object initialValue() {
            return new Integer(0);
        }
    };

    static void start(AppServer server) {
        enabled = true;
        // A null server is tolerated. Only the flag and the log entry change.
        if (server != null)
            server.setProbeEnabled(true);
        ProbeLogger.getInstance().writeLog(0, "PROBECONTROLLER_STARTED", new Object[] { "probe enabled=" + enabled });
    }

    static void stop(AppServer server) {
        enabled = false;
        if (server != null)
            server.setProbeEnabled(false);
        ProbeLogger.getInstance().writeLog(0, "PROBECONTROLLER_STOPPED", new Object[] { "probe enabled=" + enabled });
    }

    static boolean isEnabled() {
        return enabled;
    }

    /**
     * Skips only when an HTTP request is already open on this thread. For example, at depth 1 the
     * counter goes from 0 to 1 and the method returns true.
     */
    public static boolean shouldSkipCreatingNestedRequest() {
        if (CommandAgent.getServletDepth() == 0)
            return false;
        skippedRequests.set(new Integer(getSkipped() + 1));
        return true;
    }

    /**
     * Consumes one skip recorded by the create call. Continuing the example, 1 becomes 0 and the
     * method returns true, and the next call sees 0 and returns false.
     */
    public static boolean shouldSkipDeletingNestedRequest() {
        int skipped = getSkipped();
        if (skipped == 0)
            return false;
        skippedRequests.set(new Integer(skipped - 1));
        return true;
    }

    private static int getSkipped() {
        return ((Integer) skippedRequests.get()).intValue();
    }
}
