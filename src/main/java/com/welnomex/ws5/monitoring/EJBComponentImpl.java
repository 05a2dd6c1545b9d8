/*
 * Presents one bean component's monitoring data as typed statistics read from a HashMap of stat
 * objects keyed by fixed "beanModule.*" names. The constructor stores the table, name, method
 * array and type, and nothing changes them afterwards. Each stat getter picks its key and passes
 * it to one of three private lookups. Each lookup casts the map entry to a count, time or range
 * stat and builds a zero-valued stat when the key is absent. Results therefore track whatever the
 * caller's table holds at the moment of each call.
 */
package com.welnomex.ws5.monitoring;

import com.welnomex.was.monitoring.CynCountStat;
import com.welnomex.was.monitoring.CynCountStatImpl;
import com.welnomex.was.monitoring.CynRangeStat;
import com.welnomex.was.monitoring.CynRangeStatImpl;
import com.welnomex.was.monitoring.CynTimeStat;
import com.welnomex.was.monitoring.CynTimeStatImpl;
import com.welnomex.ws50.monitoring.EJBComponent;
import com.welnomex.ws50.monitoring.EJBMethod;

import java.util.HashMap;

public class EJBComponentImpl
  implements EJBComponent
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
    "@(#)53   1.3   ppe.probe/src/java/com/welnomex/ws5/monitoring/EJBComponentImpl.java, am_ppe.probe, claret, 20060328161511 12/30/04 12:36:44\n";

  /**
   * Map from stat key to stat object, read on every stat getter call and never modified here; if
   * it is null, every stat getter throws NullPointerException.
   */
  private HashMap table_ = null;
  private EJBMethod[] methods_ = null;
  private String name_ = null;
  /**
   * The only constructor overwrites this initial value, so getType always returns the type
   * argument passed in.
   */
  private int type_ = 1001;

  /**
   * Keeps the caller's map and array by reference with no copy, so entries the caller later adds
   * to or replaces in the table show up in subsequent getter results.
   */
  public EJBComponentImpl( HashMap table, String name,
                           EJBMethod[] methods, int type )
  {
    table_ = table;
    name_ = name;
    methods_ = methods;
    type_ = type;
  }

  private void logMessage( String msg )
  {
    System.out.println( "EJBComponentImpl: " + msg );
    System.out.flush();
  }

  private void logMessage( Exception exc )
  {
    System.out.println( "EJBComponentImpl: " + exc.getMessage() + " " + exc );
    System.out.flush();
  }

  /**
   * Has no body, so the initialize() call at the start of each getter has no effect on what it
   * returns.
   */
  private void initialize()
  {
  }

  public String getName()
  {
    initialize();
    return name_;
  }

  public int getType() { return type_; }

  /**
   * Hands back the array reference given to the constructor, so a caller writing into it changes
   * what later callers see; it is null if null was passed in.
   */
  public EJBMethod[] getMethods()
  {
    initialize();
    return methods_;
  }

  /**
   * Range stats go through getCynRangeStat, so a missing poolSize entry yields a zero-filled range
   * stat rather than null.
   */
  public CynRangeStat getPoolSize()
  {
    initialize();
    String key = "beanModule.poolSize";
    return getCynRangeStat( key );
  }

  public CynTimeStat getAvgDrainSize()
  {
    initialize();
    String key = "beanModule.avgDrainSize";
    return getCynTimeStat( key );
  }

  public CynCountStat getDrainsFromPool()
  {
    initialize();
    String key = "beanModule.drainsFromPool";
    return getCynCountStat( key );
  }

  public CynCountStat getReturnsDiscarded()
  {
    initialize();
    String key = "beanModule.returnsDiscarded";
    return getCynCountStat( key );
  }

  public CynCountStat getReturnsToPool()
  {
    initialize();
    String key = "beanModule.returnsToPool";
    return getCynCountStat( key );
  }

  public CynCountStat getGetsFound()
  {
    initialize();
    String key = "beanModule.getsFound";
    return getCynCountStat( key );
  }

  public CynCountStat getGetsFromPool()
  {
    initialize();
    String key = "beanModule.getsFromPool";
    return getCynCountStat( key );
  }

  public CynRangeStat getActiveMethods()
  {
    initialize();
    String key = "beanModule.activeMethods";
    return getCynRangeStat( key );
  }

  public CynTimeStat getAvgRemoveTime()
  {
    initialize();
    String key = "beanModule.avgRemoveTime";
    return getCynTimeStat( key );
  }

  public CynTimeStat getAvgCreateTime()
  {
    initialize();
    String key = "beanModule.avgCreateTime";
    return getCynTimeStat( key );
  }

  public CynTimeStat getAvgMethodRT()
  {
    initialize();
    // The key ends in lowercase "Rt"; String keys in a HashMap match case-sensitively, so the
    // table must use exactly this spelling or the zero default is returned.
    String key = "beanModule.avgMethodRt";
    return getCynTimeStat( key );
  }

  public CynCountStat getTotalMethodCalls()
  {
    initialize();
    String key = "beanModule.totalMethodCalls";
    return getCynCountStat( key );
  }

  public CynRangeStat getConcurrentLives()
  {
    initialize();
    String key = "beanModule.concurrentLives";
    return getCynRangeStat( key );
  }

  public CynRangeStat getReadyBeans()
  {
    initialize();
    // The key is readyCount, not a name derived from the method; an entry stored under any other
    // name is not found.
    String key = "beanModule.readyCount";
    return getCynRangeStat( key );
  }

  public CynCountStat getNumDestroys()
  {
    initialize();
    String key = "beanModule.destroys";
    return getCynCountStat( key );
  }

  public CynCountStat getNumInstantiates()
  {
    initialize();
    String key = "beanModule.instantiates";
    return getCynCountStat( key );
  }

  public CynCountStat getNumRemoves()
  {
    initialize();
    String key = "beanModule.removes";
    return getCynCountStat( key );
  }

  public CynCountStat getNumCreates()
  {
    initialize();
    String key = "beanModule.creates";
    return getCynCountStat( key );
  }

  public CynCountStat getNumActivates()
  {
    initialize();
    String key = "beanModule.activates";
    return getCynCountStat( key );
  }

  public CynCountStat getNumPassivates()
  {
    initialize();
    String key = "beanModule.passivates";
    return getCynCountStat( key );
  }

  public CynCountStat getNumLoads()
  {
    initialize();
    String key = "beanModule.loads";
    return getCynCountStat( key );
  }

  public CynCountStat getNumStores()
  {
    initialize();
    String key = "beanModule.stores";
    return getCynCountStat( key );
  }

  public CynCountStat getMessageCount()
  {
    initialize();
    String key = "beanModule.messageCount";
    return getCynCountStat( key );
  }

  public CynCountStat getMessageBackOutCount()
  {
    initialize();
    // Note the lowercase "o" in messageBackoutCount, unlike the method name; a key spelled
    // differently misses and the zero default comes back.
    String key = "beanModule.messageBackoutCount";
    return getCynCountStat( key );
  }

  public CynRangeStat getServerSessionUsage()
  {
    initialize();
    String key = "beanModule.serverSessionUsage";
    return getCynRangeStat( key );
  }

  public CynTimeStat getAvgSrvSessionWaitTime()
  {
    initialize();
    String key = "beanModule.avgSrvSessionWaitTime";
    return getCynTimeStat( key );
  }

  public CynTimeStat getActivationTime()
  {
    initialize();
    String key = "beanModule.activationTime";
    return getCynTimeStat( key );
  }

  public CynTimeStat getPassivationTime()
  {
    initialize();
    String key = "beanModule.passivationTime";
    return getCynTimeStat( key );
  }

  public CynTimeStat getLoadTime()
  {
    initialize();
    String key = "beanModule.loadTime";
    return getCynTimeStat( key );
  }

  public CynTimeStat getStoreTime()
  {
    initialize();
    String key = "beanModule.storeTime";
    return getCynTimeStat( key );
  }

  // Missing stats are reported as empty, zero-valued stats rather than null.
  private CynCountStat getCynCountStat( String key )
  {
    // A key that is present but maps to another stat type fails this cast with ClassCastException.
    // Only an absent key, or one mapped to null, takes the default path.
    CynCountStat result = (CynCountStat) table_.get( key );

    if (result == null )
    {
      // A new default object is built on each miss, so two calls for the same missing key return
      // distinct instances.
      result = new CynCountStatImpl( "", "", "", 0L, 0L, 0L );
    }

    return result;
  }

  private CynTimeStat getCynTimeStat( String key )
  {
    CynTimeStat result = (CynTimeStat) table_.get( key );

    if ( result == null )
    {
      // Same fallback rule as for counts, built with the time stat's longer constructor, with
      // every numeric argument zero.
      result = new CynTimeStatImpl( "", "", "", 0L, 0L, 0L, 0L, 0.0, 0L, 0L );
    }

    return result;
  }

  private CynRangeStat getCynRangeStat( String key )
  {
    CynRangeStat result = (CynRangeStat) table_.get( key );

    if ( result == null )
    {
      // Range fallback follows the same pattern; every numeric argument is zero, so current and
      // any bounds read from it are zero.
      result = new CynRangeStatImpl( "", "", "", 0L, 0L, 0L, 0L, 0L, 0L, 0.0 );
    }

    return result;
  }
}
