/*
 * One data source pool built by CynPro from DataSource stats. getPerfSnapShot copies the cached
 * pool set into a JDBCConnectionPool array while getPerfSummary copies the same set into a
 * ConnectionPoolInfo array, so implementations serve both. The Cyn getters carry full PMI
 * statistics; the int and double getters at the end give single values.
 */
package com.welnomex.ws50.monitoring;

import com.welnomex.was.monitoring.CynCountStat;
import com.welnomex.was.monitoring.CynRangeStat;
import com.welnomex.was.monitoring.CynTimeStat;

public interface JDBCConnectionPool
{
    String getName();

    CynTimeStat getJdbcOperationTimer();

    CynCountStat getPrepStmtCacheDiscards();

    CynCountStat getNumConnectionHandles();

    CynCountStat getNumManagedConnections();

    CynTimeStat getAvgWaitTime();

    CynTimeStat getAvgUseTime();

    CynRangeStat getPercentMaxed();

    CynRangeStat getConnPercentUsed();

    CynCountStat getFaults();

    CynRangeStat getConcurrentWaiters();

    CynRangeStat getFreePoolSize();

    CynRangeStat getPoolSize();

    CynCountStat getNumReturns();

    CynCountStat getNumAllocates();

    CynCountStat getNumDestroys();

    CynCountStat getNumCreates();

    int getMaxCapacity();

    int getWaitersCount();

    int getAverageWaitTime();

    int getFailuresCount();

    double getPercentUsed();

    int getActiveConnectionsCount();
}
