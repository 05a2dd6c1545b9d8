/*
 * Exposes transaction statistics read from a map keyed by fixed "transactionModule.*" names, split
 * into local and global figures. Count stats cover begun, committed, rolled back, timed-out and
 * active transactions, plus optimizations and global transactions involved. Time stats cover
 * commit, prepare, before-completion and overall transaction durations. Every getter casts its map
 * entry to the declared stat type and returns null when the key is absent, with no default value.
 */
package com.welnomex.ws5.monitoring;

import com.welnomex.was.monitoring.CynCountStat;
import com.welnomex.was.monitoring.CynTimeStat;
import com.welnomex.ws50.monitoring.JTARuntime;

import java.util.HashMap;

public class JTARuntimeImpl
    implements JTARuntime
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
    "@(#)57   1.3   ppe.probe/src/java/com/welnomex/ws5/monitoring/JTARuntimeImpl.java, am_ppe.probe, claret, 20060328161511 12/30/04 12:36:53\n";
  private HashMap table_ = null;
  private String name_ = null;

  /**
   * Stores the map by reference, and getters read it on each call, so values reflect the map's
   * contents at call time. A null map makes every stat getter throw NullPointerException.
   */
  public JTARuntimeImpl( HashMap table, String name )
  {
    table_ = table;
    name_ = name;
  }

  private void logMessage( String msg )
  {
    System.out.println( "JTARuntimeImpl: " + msg );
    System.out.flush();
  }

  private void logMessage( Exception exc )
  {
    System.out.println( "JTARuntimeImpl: " + exc.getMessage() + " " + exc );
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
   * Timeouts come back as a count stat, not a time stat; an entry of another type under this key
   * fails the cast with ClassCastException.
   */
  public CynCountStat getLocalTransTimeout() 
  { 
    initialize();
    String key = "transactionModule.localTransTimeout";
    return (CynCountStat) table_.get( key ); 
  }

  public CynCountStat getGlobalTransTimeout() 
  { 
    initialize();
    String key = "transactionModule.globalTransTimeout";
    return (CynCountStat) table_.get( key ); 
  }

  /**
   * Rolled-back figures are counts kept separately for local and global transactions under their
   * own keys.
   */
  public CynCountStat getLocalTransRolledBack() 
  { 
    initialize();
    String key = "transactionModule.localTransRolledBack";
    return (CynCountStat) table_.get( key ); 
  }

  public CynCountStat getGlobalTransRolledBack() 
  { 
    initialize();
    String key = "transactionModule.globalTransRolledBack";
    return (CynCountStat) table_.get( key ); 
  }

  public CynCountStat getLocalTransCommitted() 
  { 
    initialize();
    String key = "transactionModule.localTransCommitted";
    return (CynCountStat) table_.get( key ); 
  }

  public CynCountStat getGlobalTransCommitted() 
  { 
    initialize();
    String key = "transactionModule.globalTransCommitted";
    return (CynCountStat) table_.get( key ); 
  }

  /**
   * The key is numOptimization, singular, while the method name is plural; the map must use the
   * singular spelling or null is returned.
   */
  public CynCountStat getNumOptimizations() 
  { 
    initialize();
    String key = "transactionModule.numOptimization";
    return (CynCountStat) table_.get( key ); 
  }

  /**
   * Duration getters return time stats; a missing entry gives null, so callers must check before
   * reading any value from them.
   */
  public CynTimeStat getLocalCommitDuration() 
  { 
    initialize();
    String key = "transactionModule.localCommitDuration";
    return (CynTimeStat) table_.get( key ); 
  }

  public CynTimeStat getLocalBeforeCompletionDuration() 
  { 
    initialize();
    String key = "transactionModule.localBeforeCompletionDuration";
    return (CynTimeStat) table_.get( key ); 
  }

  public CynTimeStat getGlobalCommitDuration() 
  { 
    initialize();
    String key = "transactionModule.globalCommitDuration";
    return (CynTimeStat) table_.get( key ); 
  }

  /**
   * Only global transactions have a prepare duration getter; there is no local counterpart in this
   * class.
   */
  public CynTimeStat getGlobalPrepareDuration() 
  { 
    initialize();
    String key = "transactionModule.globalPrepareDuration";
    return (CynTimeStat) table_.get( key ); 
  }

  public CynTimeStat getGlobalBeforeCompletionDuration() 
  { 
    initialize();
    String key = "transactionModule.globalBeforeCompletionDuration";
    return (CynTimeStat) table_.get( key ); 
  }

  public CynTimeStat getLocalTranDuration() 
  { 
    initialize();
    String key = "transactionModule.localTranDuration";
    return (CynTimeStat) table_.get( key ); 
  }

  public CynTimeStat getGlobalTranDuration() 
  { 
    initialize();
    String key = "transactionModule.globalTranDuration";
    return (CynTimeStat) table_.get( key ); 
  }

  /**
   * Active local transactions are cast to a count stat; if the map stores a range stat under this
   * key, the cast throws ClassCastException.
   */
  public CynCountStat getActiveLocalTrans() 
  { 
    initialize();
    String key = "transactionModule.activeLocalTrans";
    return (CynCountStat) table_.get( key ); 
  }

  public CynCountStat getActiveGlobalTrans() 
  { 
    initialize();
    String key = "transactionModule.activeGlobalTrans";
    return (CynCountStat) table_.get( key ); 
  }

  public CynCountStat getLocalTransBegun() 
  { 
    initialize();
    String key = "transactionModule.localTransBegun";
    return (CynCountStat) table_.get( key ); 
  }

  /**
   * globalTransInvolved is a key separate from globalTransBegun below; both are count stats and
   * are read independently.
   */
  public CynCountStat getGlobalTransInvolved() 
  { 
    initialize();
    String key = "transactionModule.globalTransInvolved";
    return (CynCountStat) table_.get( key ); 
  }

  /**
   * Last of the global counters. Like the rest, it returns null for an absent key rather than a
   * zero-valued stat.
   */
  public CynCountStat getGlobalTransBegun() 
  { 
    initialize();
    String key = "transactionModule.globalTransBegun";
    return (CynCountStat) table_.get( key ); 
  }
}
