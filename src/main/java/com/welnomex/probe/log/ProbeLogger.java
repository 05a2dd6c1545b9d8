/*
 * Writes one-line entries to System.out when their level is at or below a threshold read from the
 * system property welnomex.probe.loglevel, which defaults to 0. Lower numbers are more severe. The
 * shared instance has a null key and is used with an explicit key on each call. newInstance(key)
 * creates a builder that collects items through add and writes them with writeLog(level).
 */
package com.welnomex.probe.log;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ProbeLogger {

    /**
     * Indexed by level+2: -2 ERROR, -1 WARNING, 0 INFO, 1 DEBUG, 2 TRACE.
     */
    private static final String[] LEVEL_NAMES = { "ERROR", "WARNING", "INFO", "DEBUG", "TRACE" };
    private static final ProbeLogger instance = new ProbeLogger(null);

    private String key;
    /**
     * Items accumulate and are never cleared, so a second writeLog(level) repeats every earlier
     * item.
     */
    private List args = new ArrayList();

    private ProbeLogger(String key) {
        this.key = key;
    }

    public static ProbeLogger getInstance() {
        return instance;
    }

    public static ProbeLogger newInstance(String key) {
        return new ProbeLogger(key);
    }

    /**
     * True when the threshold is 1 or higher, meaning DEBUG-level entries are printed.
     */
    public static boolean isDebug() {
        return getLevel() >= 1;
    }

    public ProbeLogger add(String text) {
        args.add(text);
        return this;
    }

    public void writeLog(int level) {
        writeLog(level, key, args.toArray());
    }

    public void writeLog(int level, String key, Object[] args) {
        // The property is re-read on every call. With threshold 0, levels -2, -1 and 0 are printed
        // and level 1 is dropped.
        if (level > getLevel())
            return;
        StringBuffer line = new StringBuffer();
        // A new formatter is created per call, so no SimpleDateFormat instance, which is not
        // thread-safe, is shared between threads.
        line.append(new SimpleDateFormat("HH:mm:ss.SSS").format(new Date()));
        // Levels outside -2 to 2 are printed as numbers, for example "5".
        line.append(' ').append(level >= -2 && level <= 2 ? LEVEL_NAMES[level + 2] : String.valueOf(level));
        line.append(' ').append(key).append(':');
        for (int i = 0; args != null && i < args.length; i++) {
            // Key K with items {a, b} at level 0 prints "HH:mm:ss.SSS INFO K: a, b". With null or
            // empty args the line ends after the colon.
            line.append(i == 0 ? " " : ", ").append(args[i]);
        }
        System.out.println(line.toString());
    }

    private static int getLevel() {
        return Integer.getInteger("welnomex.probe.loglevel", 0).intValue();
    }
}
