/*
 * Exposes one interceptor's name and its processing-time stat, which is read from the
 * constructor's map under a fixed key each time it is requested. Nothing is cached, so later
 * changes to the map show through.
 */
package com.welnomex.ws5.monitoring;

import com.welnomex.was.monitoring.CynTimeStat;
import com.welnomex.ws50.monitoring.ORBInterceptor;

import java.util.HashMap;

public class ORBInterceptorImpl implements ORBInterceptor {

  public static final String COPYRIGHT =
   "Licensed Materials - Property of Example Vendor\n"
  +"\n"
  +"\n"
  +"(C) Copyright Example Vendor 2005 All Rights Reserved.\n"
  +"\n"
  +"US Government Users Restricted Rights - Use, duplication or\n"
  +"disclosure restricted by GSA ADP Schedule Contract with Example Vendor.\n"
  +"\n"
  +"@(#)60   1.3   ppe.probe/src/java/com/welnomex/ws5/monitoring/ORBInterceptorImpl.java, am_ppe.probe, claret, 20060328161511 12/30/04 12:36:57\n"
  ;

    private HashMap table_ = null;
    private String name_ = null;

    public ORBInterceptorImpl(HashMap table, String name) {

        table_ = table;
        name_ = name;
    }
    
        private void logMessage(String msg) {
        System.out.println("ORBInterceptorImpl: " + msg);
        System.out.flush();
    }
    
    private void logMessage(Exception exc) {
        System.out.println("ORBInterceptorImpl: " + exc.getMessage() + " " + exc);
        System.out.flush();
    }

    private void initialize() {
    }

    public String getName() {
        initialize();
        return name_;
    }

    public CynTimeStat getProcessingTime() {
        initialize();
        String key = "orbPerfModule.interceptors.processingTime";
        // Returns null when the key is absent, throws ClassCastException if the value is not a
        // CynTimeStat, and throws NullPointerException if the map is null.
        return (CynTimeStat) table_.get(key);
    }
}
