/*
 * Serves the statistics of one ORBData view by looking up fixed string keys in a map handed to the
 * constructor, and returns the name and interceptor array given at construction. The map is stored
 * by reference, so each getter reflects whatever the map holds at the moment of the call. Each
 * getter runs initialize first and then does a single map lookup, and no call order is required.
 */
package com.welnomex.ws5.monitoring;

import com.welnomex.was.monitoring.CynCountStat;
import com.welnomex.was.monitoring.CynRangeStat;
import com.welnomex.was.monitoring.CynTimeStat;
import com.welnomex.ws50.monitoring.ORBData;
import com.welnomex.ws50.monitoring.ORBInterceptor;

import java.util.HashMap;

public class ORBDataImpl implements ORBData {

  public static final String COPYRIGHT =
   "Licensed Materials - Property of Example Vendor\n"
  +"\n"
  +"\n"
  +"(C) Copyright Example Vendor 2005 All Rights Reserved.\n"
  +"\n"
  +"US Government Users Restricted Rights - Use, duplication or\n"
  +"disclosure restricted by GSA ADP Schedule Contract with Example Vendor.\n"
  +"\n"
  +"@(#)59   1.3   ppe.probe/src/java/com/welnomex/ws5/monitoring/ORBDataImpl.java, am_ppe.probe, claret, 20060328161511 12/30/04 12:36:55\n"
  ;

    /**
     * Holds the stat objects under keys such as "orbPerfModule.totalRequests"; if it is null,
     * every stat getter throws NullPointerException.
     */
    private HashMap table_ = null;
    private String name_ = null;
    private ORBInterceptor[] interceptors_ = null;

    public ORBDataImpl(HashMap table, String name, ORBInterceptor[] interceptors) {

        table_ = table;
        name_ = name;
        interceptors_ = interceptors;
    }

    private void logMessage(String msg) {
        System.out.println("ORBDataImpl: " + msg);
        System.out.flush();
    }
    
    private void logMessage(Exception exc) {
        System.out.println("ORBDataImpl: " + exc.getMessage() + " " + exc);
        System.out.flush();
    }

    private void initialize() {
    }

    public String getName() {
        initialize();
        return name_;
    }

    public ORBInterceptor[] getORBInterceptors() {
        initialize();
        return interceptors_;
    }

    public CynRangeStat getConcurrentRequests() {
        initialize();
        String key = "orbPerfModule.concurrentRequests";
        // A missing key yields null, because casting null succeeds; a stored value of another stat
        // type throws ClassCastException on this cast.
        return (CynRangeStat) table_.get(key);
    }

    public CynCountStat getTotalRequests() {
        initialize();
        String key = "orbPerfModule.totalRequests";
        return (CynCountStat) table_.get(key);
    }

    public CynTimeStat getLookupTime() {
        initialize();
        String key = "orbPerfModule.referenceLookupTime";
        return (CynTimeStat) table_.get(key);
    }
}
