/*
 * Reads runtime statistics for one named server from two maps supplied at construction:
 * jvmRuntimeModule keys are looked up in the JVM map and systemModule keys in the system map. Each
 * getter does one lookup per call with no caching, so it returns the maps' current contents. The
 * two maps are used independently, so one may be empty or null while the getters of the other
 * still work.
 */
package com.welnomex.ws5.monitoring;

import com.welnomex.was.monitoring.CynCountStat;
import com.welnomex.was.monitoring.CynRangeStat;
import com.welnomex.was.monitoring.CynTimeStat;
import com.welnomex.ws50.monitoring.ServerRuntime;

import java.util.HashMap;

public class ServerRuntimeImpl  implements ServerRuntime {

  public static final String COPYRIGHT =
   "Licensed Materials - Property of Example Vendor\n"
  +"\n"
  +"\n"
  +"(C) Copyright Example Vendor 2005 All Rights Reserved.\n"
  +"\n"
  +"US Government Users Restricted Rights - Use, duplication or\n"
  +"disclosure restricted by GSA ADP Schedule Contract with Example Vendor.\n"
  +"\n"
  +"@(#)61   1.3   ppe.probe/src/java/com/welnomex/ws5/monitoring/ServerRuntimeImpl.java, am_ppe.probe, claret, 20060328161511 12/30/04 12:37:00\n"
  ;

    /**
     * Source for the systemModule keys only; if it is null, only the three system getters throw
     * NullPointerException.
     */
    private HashMap systemTable_ = null;
    /**
     * Source for the jvmRuntimeModule keys only; the four JVM getters read nothing else.
     */
    private HashMap jvmTable_ = null;
    private String name_ = null;

    public ServerRuntimeImpl(HashMap systemTable, HashMap jvmTable, String name) {
        systemTable_ = systemTable;
        jvmTable_ = jvmTable;
        name_ = name;
    }
    
        private void logMessage(String msg) {
        System.out.println("ServerRuntimeImpl: " + msg);
        System.out.flush();
    }
    
    private void logMessage(Exception exc) {
        System.out.println("ServerRuntimeImpl: " + exc.getMessage() + " " + exc);
        System.out.flush();
    }

    private void initialize() {
    }

    public String getName() {
        initialize();
        return name_;
    }

    // JVM Runtime Stats
    public CynCountStat getJVMUpTime() {
        initialize();
        String key = "jvmRuntimeModule.upTime";
        // An absent key gives null; a value of another stat type, for example a range stat stored
        // under this key, throws ClassCastException.
        return (CynCountStat) jvmTable_.get(key);
    }

    public CynCountStat getJVMUsedMemory() {
        initialize();
        String key = "jvmRuntimeModule.usedMemory";
        return (CynCountStat) jvmTable_.get(key);
    }

    public CynCountStat getJVMFreeMemory() {
        initialize();
        String key = "jvmRuntimeModule.freeMemory";
        return (CynCountStat) jvmTable_.get(key);
    }

    public CynRangeStat getJVMTotalMemory() {
        initialize();
        String key = "jvmRuntimeModule.totalMemory";
        // Unlike the other JVM getters, this value is cast to a range stat, so code that fills the
        // map must store that type under this key.
        return (CynRangeStat) jvmTable_.get(key);
    }

    // System Stats 
    public CynCountStat getSystemFreeMemory() {
        initialize();
        String key = "systemModule.freeMemory";
        return (CynCountStat) systemTable_.get(key);
    }

    public CynTimeStat getSystemAvgCPUUtilization() {
        initialize();
        String key = "systemModule.avgCpuUtilization";
        // The average is cast to a time stat, while the plain utilization below is a count stat;
        // storing them the other way round makes both casts fail.
        return (CynTimeStat) systemTable_.get(key);
    }

    public CynCountStat getSystemCPUUtilization() {
        initialize();
        String key = "systemModule.cpuUtilization";
        return (CynCountStat) systemTable_.get(key);
    }
}
