/*
 * Static registry for the single AppServer, with property helpers and probe start and stop entry
 * points. initialize should run before start or stop, or ProbeController receives a null server
 * and changes only its flag.
 */
package com.welnomex.probe;

import java.util.Properties;

public class ProbeSystem {

    /**
     * Public and mutable, and read nowhere in this class.
     */
    public static int mod_level = 1001;

    private static AppServer appServer = null;

    /**
     * A null server is rejected and leaves any earlier registration in place. Otherwise the server
     * is stored before its own initialize runs.
     */
    public static boolean initialize(AppServer server) {
        if (server == null)
            return false;
        appServer = server;
        server.initialize();
        return true;
    }

    public static AppServer getAppServer() {
        return appServer;
    }

    public static Properties getProperties() {
        return System.getProperties();
    }

    public static int getIntegerProperty(String name, int defaultValue) {
        // Integer.getInteger reads a system property and returns the default when the property is
        // missing or not a valid integer.
        return Integer.getInteger(name, defaultValue).intValue();
    }

    public static boolean isProbeEnabled() {
        return ProbeController.isEnabled();
    }

    public static void startProbeController() {
        ProbeController.start(appServer);
    }

    public static void stopProbeController() {
        ProbeController.stop(appServer);
    }

    /**
     * Does exactly the same as stopProbeController.
     */
    public static void stopNative() {
        ProbeController.stop(appServer);
    }
}
