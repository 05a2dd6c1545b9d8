/*
 * Presents the session statistics of one named component, with each getter mapped to a fixed
 * servletSessionsModule key in the map given to the constructor. A lookup happens on every call,
 * so the values track the shared map rather than a snapshot. The declared return type of each
 * getter is the stat kind the map must hold under that key: a count, range or time stat. Missing
 * keys come back as null, and values of the wrong type throw ClassCastException on the cast.
 */
package com.welnomex.ws5.monitoring;

import com.welnomex.was.monitoring.CynCountStat;
import com.welnomex.was.monitoring.CynRangeStat;
import com.welnomex.was.monitoring.CynTimeStat;
import com.welnomex.ws50.monitoring.ServletSession;

import java.util.HashMap;

public class ServletSessionImpl implements ServletSession {

  public static final String COPYRIGHT =
   "Licensed Materials - Property of Example Vendor\n"
  +"\n"
  +"\n"
  +"(C) Copyright Example Vendor 2005 All Rights Reserved.\n"
  +"\n"
  +"US Government Users Restricted Rights - Use, duplication or\n"
  +"disclosure restricted by GSA ADP Schedule Contract with Example Vendor.\n"
  +"\n"
  +"@(#)62   1.3   ppe.probe/src/java/com/welnomex/ws5/monitoring/ServletSessionImpl.java, am_ppe.probe, claret, 20060328161511 12/30/04 12:37:02\n"
  ;

    /**
     * Must be non-null before any stat getter runs, because the constructor stores it as given and
     * each getter dereferences it.
     */
    private HashMap table_ = null;
    private String name_ = null;

    public ServletSessionImpl(HashMap table, String name) {
        table_ = table;
        name_ = name;
    }
    
        private void logMessage(String msg) {
        System.out.println("ServletSessionImpl: " + msg);
        System.out.flush();
    }
    
    private void logMessage(Exception exc) {
        System.out.println("ServletSessionImpl: " + exc.getMessage() + " " + exc);
        System.out.flush();
    }

    private void initialize() {
    }

    public String getName() {
        initialize();
        return name_;
    }

    // Stats
    public CynCountStat getActivateForNonExistSessions() {
        initialize();
        String key = "servletSessionsModule.activateNonExistSessions";
        // The key is activateNonExistSessions, which is worded differently from the getter, so
        // code that fills the map must use this exact spelling.
        return (CynCountStat) table_.get(key);
    }

    public CynCountStat getInvalidatedViaTimeout() {
        initialize();
        String key = "servletSessionsModule.invalidatedViaTimeout";
        return (CynCountStat) table_.get(key);
    }

    public CynTimeStat getTimeSinceLastActivated() {
        initialize();
        String key = "servletSessionsModule.timeSinceLastActivated";
        return (CynTimeStat) table_.get(key);
    }

    public CynCountStat getAffinityBreaks() {
        initialize();
        String key = "servletSessionsModule.affinityBreaks";
        return (CynCountStat) table_.get(key);
    }

    /**
     * Although these are named for sizes, this key and the read-size key below are cast to
     * CynTimeStat, so the map must hold that type under them.
     */
    public CynTimeStat getExternalWriteSize() {
        initialize();
        String key = "servletSessionsModule.externalWriteSize";
        return (CynTimeStat) table_.get(key);
    }

    public CynTimeStat getExternalWriteTime() {
        initialize();
        String key = "servletSessionsModule.externalWriteTime";
        return (CynTimeStat) table_.get(key);
    }

    public CynTimeStat getExternalReadSize() {
        initialize();
        String key = "servletSessionsModule.externalReadSize";
        return (CynTimeStat) table_.get(key);
    }

    public CynTimeStat getExternalReadTime() {
        initialize();
        String key = "servletSessionsModule.externalReadTime";
        return (CynTimeStat) table_.get(key);
    }

    public CynCountStat getCacheDiscards() {
        initialize();
        String key = "servletSessionsModule.cacheDiscards";
        return (CynCountStat) table_.get(key);
    }

    public CynCountStat getNoRoomForNewSessions() {
        initialize();
        // The key is singular (noRoomForNewSession) while the getter name is plural; a map filled
        // under the plural form makes this getter return null.
        String key = "servletSessionsModule.noRoomForNewSession";
        return (CynCountStat) table_.get(key);
    }

    public CynRangeStat getLiveSessions() {
        initialize();
        String key = "servletSessionsModule.liveSessions";
        // Live and active sessions are read as range stats, unlike the plain counters around them,
        // so a count stat stored here fails the cast.
        return (CynRangeStat) table_.get(key);
    }

    public CynRangeStat getActiveSessions() {
        initialize();
        String key = "servletSessionsModule.activeSessions";
        return (CynRangeStat) table_.get(key);
    }

    public CynTimeStat getSessionLifeTime() {
        initialize();
        String key = "servletSessionsModule.sessionLifeTime";
        // Lifetime is cast to a time stat; any other stat type stored under this key throws
        // ClassCastException.
        return (CynTimeStat) table_.get(key);
    }

    public CynCountStat getInvalidatedSessions() {
        initialize();
        String key = "servletSessionsModule.invalidatedSessions";
        return (CynCountStat) table_.get(key);
    }

    public CynCountStat getCreatedSessions() {
        initialize();
        String key = "servletSessionsModule.createdSessions";
        return (CynCountStat) table_.get(key);
    }

    public CynTimeStat getSerializableSessObjSize() {
        initialize();
        String key = "servletSessionsModule.serializableSessObjSize";
        // A new statistic needs both a getter here and a matching entry in the map; until the map
        // holds the key, the getter returns null.
        return (CynTimeStat) table_.get(key);
    }
}
