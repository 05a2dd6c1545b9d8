/*
 * Reads a thread pool's statistics from a map keyed by "threadPoolModule.*" names and derives two
 * int figures from them. The raw getters cast the map entry to a range or count stat and return
 * null when it is absent. getThreadIdleCount and getThreadTotalCount build on getPoolSize and
 * getActiveThreads, treating a missing stat as zero. The maximum pool size is not read from the
 * map; it is the value given to the constructor.
 */
package com.welnomex.ws5.monitoring;

import com.welnomex.was.monitoring.CynCountStat;
import com.welnomex.was.monitoring.CynRangeStat;
import com.welnomex.ws50.monitoring.ExecuteQueue;

import java.util.HashMap;

public class ExecuteQueueImpl
  implements ExecuteQueue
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
    "@(#)55   1.3   ppe.probe/src/java/com/welnomex/ws5/monitoring/ExecuteQueueImpl.java, am_ppe.probe, claret, 20060328161511 12/30/04 12:36:48\n";
  private HashMap table_ = null;
  private String name_ = null;
  private int size_ = 0;

  public ExecuteQueueImpl( HashMap table, String name, int size )
  {
    table_ = table;
    name_ = name;
    size_ = size;
  }

  private void logMessage( String msg )
  {
    System.out.println( "ExecuteQueueImpl: " + msg );
    System.out.flush();
  }

  private void logMessage( Exception exc )
  {
    System.out.println( "ExecuteQueueImpl: " + exc.getMessage() + " " + exc );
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

  // Idle threads are the difference between pool size and active threads.
  public int getThreadIdleCount() 
  { 
    CynRangeStat stat_ = getActiveThreads();
    CynRangeStat poolStat_ = getPoolSize();
    long result = 0;

    // If either stat is missing, the result stays 0 instead of using one side alone.
    if ( ( stat_ != null ) && ( poolStat_ != null ) )
    {
      result = poolStat_.getCurrent() - stat_.getCurrent();
      // A negative difference is reported as positive. For example, pool current 8 and active
      // current 10 gives 8 - 10 = -2, returned as 2.
      result = Math.abs( result );
    }

    // The cast to int keeps only the low 32 bits of the long.
    return (int) result;
  }

  public int getThreadTotalCount() 
  { 
    CynRangeStat stat_ = getPoolSize();
    long result = 0;

    if ( stat_ != null )
    {
      // Total count is the pool size stat's current value, not the size_ passed to the constructor
      // that getMaxPoolSize returns.
      result = stat_.getCurrent();
    }

    return (int) result;
  }

  /**
   * Like the other raw getters here, returns null when the key is absent and throws
   * ClassCastException if the entry is not a range stat.
   */
  public CynRangeStat getPercentMaxed() 
  { 
    initialize();
    String key = "threadPoolModule.percentMaxed";
    return (CynRangeStat) table_.get( key ); 
  }

  public CynRangeStat getPoolSize() 
  { 
    initialize();
    String key = "threadPoolModule.poolSize";
    return (CynRangeStat) table_.get( key ); 
  }

  public CynRangeStat getActiveThreads() 
  { 
    initialize();
    String key = "threadPoolModule.activeThreads";
    return (CynRangeStat) table_.get( key ); 
  }

  public CynCountStat getThreadDestroys() 
  { 
    initialize();
    String key = "threadPoolModule.threadDestroys";
    return (CynCountStat) table_.get( key ); 
  }

  public CynCountStat getThreadCreates() 
  { 
    initialize();
    String key = "threadPoolModule.threadCreates";
    return (CynCountStat) table_.get( key ); 
  }

  public int getMaxPoolSize() {
    return size_;
  }
}
