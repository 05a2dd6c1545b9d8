/*
 * Exposes one EJB method's invocation count, response time and concurrent request level as typed
 * stats. Each is looked up by a fixed "beanModule.methods.*" key in a map supplied at
 * construction.
 */
package com.welnomex.ws5.monitoring;

import com.welnomex.was.monitoring.CynCountStat;
import com.welnomex.was.monitoring.CynRangeStat;
import com.welnomex.was.monitoring.CynTimeStat;
import com.welnomex.ws50.monitoring.EJBMethod;

import java.util.HashMap;

public class EJBMethodImpl
  implements EJBMethod
{
  public static final String COPYRIGHT =
    "Licensed Materials - Property of Acme Vendor\n" +
    "\n" +
    "\n" +
    "(C) Copyright Acme Vendor Ltd. 2005 All Rights Reserved.\n" +
    "\n" +
    "US Government Users Restricted Rights - Use, duplication or\n" +
    "disclosure restricted by GSA ADP Schedule Contract with Acme Vendor Ltd.\n" +
    "\n" +
    "@(#)54   1.3   ppe.probe/src/java/com/welnomex/ws5/monitoring/EJBMethodImpl.java, am_ppe.probe, claret, 20060328161511 12/30/04 12:36:46\n";
  private HashMap table_ = null;
  private String name_ = null;

  /**
   * The getters never use name_ in their keys. Which method's figures come back therefore depends
   * entirely on which table is passed here.
   */
  public EJBMethodImpl( HashMap table, String name )
  {
    table_ = table;
    name_ = name;
  }

  private void logMessage( String msg )
  {
    System.out.println( "EJBMethodImpl: " + msg );
    System.out.flush();
  }

  private void logMessage( Exception exc )
  {
    System.out.println( "EJBMethodImpl: " + exc.getMessage() + " " + exc );
    System.out.flush();
  }

  private void initialize() 
  {
  }

  public String getName() 
  { 
    initialize();
    return name_; 
  }

  /**
   * Unlike the component-level lookups, these getters have no zero-valued fallback. An absent key
   * returns null, and an entry of another stat type throws ClassCastException.
   */
  public CynCountStat getInvocations() 
  { 
    initialize();
    String key = "beanModule.methods.methodCalls";
    return (CynCountStat) table_.get( key ); 
  }

  public CynTimeStat getResponseTime() 
  { 
    initialize();
    String key = "beanModule.methods.methodRt";
    return (CynTimeStat) table_.get( key ); 
  }

  public CynRangeStat getConcurrentRequests() 
  { 
    initialize();
    String key = "beanModule.methods.methodLoad";
    return (CynRangeStat) table_.get( key ); 
  }
}
