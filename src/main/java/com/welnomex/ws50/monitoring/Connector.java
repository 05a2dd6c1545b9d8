/*
 * Statistics of one J2C resource adapter as CynPro builds them from its PMI stats in
 * getPerfSnapShot: connection lifecycle counts, pool and waiter ranges, a fault count, and average
 * use and wait times.
 */
package com.welnomex.ws50.monitoring;

import com.welnomex.was.monitoring.CynCountStat;
import com.welnomex.was.monitoring.CynRangeStat;
import com.welnomex.was.monitoring.CynTimeStat;

public interface Connector
{
    String getName();

    CynCountStat getNumConnectionsCreated();

    CynCountStat getNumConnectionsDestroyed();

    CynCountStat getNumConnectionsAllocated();

    CynCountStat getNumConnectionsFreed();

    CynRangeStat getPoolSize();

    CynRangeStat getFreePoolSize();

    CynRangeStat getConcurrentWaiters();

    CynCountStat getNumFaults();

    CynRangeStat getPercentUsed();

    CynRangeStat getPercentMaxed();

    CynTimeStat getAvgUseTime();

    CynTimeStat getAvgWaitTime();

    CynCountStat getNumManagedConnections();

    CynCountStat getNumConnections();
}
