/*
 * Presents the statistics of one named web application from the map given to the constructor,
 * together with the set of servlets passed with it. Each stat getter looks up a fixed webAppModule
 * key on every call, so it reflects the shared map's current contents. The constructor takes the
 * name first, unlike the sibling classes, which take the map first, so argument order matters when
 * it is called.
 */
package com.welnomex.ws5.monitoring;

import com.welnomex.was.monitoring.CynCountStat;
import com.welnomex.was.monitoring.CynRangeStat;
import com.welnomex.was.monitoring.CynTimeStat;
import com.welnomex.ws50.monitoring.WebAppComponent;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public class WebAppComponentImpl implements WebAppComponent {

  public static final String COPYRIGHT =
   "Licensed Materials - Property of Example Vendor\n"
  +"\n"
  +"\n"
  +"(C) Copyright Example Vendor 2005 All Rights Reserved.\n"
  +"\n"
  +"US Government Users Restricted Rights - Use, duplication or\n"
  +"disclosure restricted by GSA ADP Schedule Contract with Example Vendor.\n"
  +"\n"
  +"@(#)63   1.3   ppe.probe/src/java/com/welnomex/ws5/monitoring/WebAppComponentImpl.java, am_ppe.probe, claret, 20060328161511 12/30/04 12:37:04\n"
  ;

    private HashMap table_ = null;
    private String name_ = null;
    /**
     * Returned as is by getServlets, so any change a caller makes to that set also changes what
     * this object reports.
     */
    private HashSet servlets_ = null;

    public WebAppComponentImpl(String name, HashMap table, HashSet servlets) {

        table_ = table;
        name_ = name;
        servlets_ = servlets;
    }
    
        private void logMessage(String msg) {
        System.out.println("WebAppComponentImpl: " + msg);
        System.out.flush();
    }
    
    private void logMessage(Exception exc) {
        System.out.println("WebAppComponentImpl: " + exc.getMessage() + " " + exc);
        System.out.flush();
    }

    private void initialize() {
    }

    /**
     * Unlike every other getter here, this one does not call initialize, and it returns null if
     * the constructor was given null.
     */
    public Set getServlets() {
        return servlets_;
    }

    public String getName() {
        initialize();
        return name_;
    }

    public CynCountStat getNumLoadedServlets() {
        initialize();
        String key = "webAppModule.numLoadedServlets";
        return (CynCountStat) table_.get(key);
    }

    public CynCountStat getNumReloads() {
        initialize();
        String key = "webAppModule.numReloads";
        return (CynCountStat) table_.get(key);
    }

    public CynCountStat getNumErrors() {
        initialize();
        // From here on the keys sit under webAppModule.servlets, while the two above sit directly
        // under webAppModule; the map must use these exact paths or the getters return null.
        String key = "webAppModule.servlets.numErrors";
        return (CynCountStat) table_.get(key);
    }

    public CynTimeStat getAverageResponseTime() {
        initialize();
        String key = "webAppModule.servlets.responseTime";
        return (CynTimeStat) table_.get(key);
    }

    public CynRangeStat getConcurrentRequests() {
        initialize();
        String key = "webAppModule.servlets.concurrentRequests";
        // An absent key gives null, and a value of the wrong stat type throws ClassCastException
        // on this cast.
        return (CynRangeStat) table_.get(key);
    }

    public CynCountStat getTotalRequests() {
        initialize();
        String key = "webAppModule.servlets.totalRequests";
        return (CynCountStat) table_.get(key);
    }
}
