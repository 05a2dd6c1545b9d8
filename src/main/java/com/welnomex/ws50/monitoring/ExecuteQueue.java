/*
 * One thread pool as getPerfSnapShot builds it from ThreadPool stats and the app server's
 * pool-size map, mixing plain int counts with PMI range and count statistics.
 */
package com.welnomex.ws50.monitoring;

import com.welnomex.was.monitoring.CynCountStat;
import com.welnomex.was.monitoring.CynRangeStat;

public interface ExecuteQueue
{
    String getName();

    int getThreadIdleCount();

    int getThreadTotalCount();

    CynRangeStat getPercentMaxed();

    CynRangeStat getPoolSize();

    CynRangeStat getActiveThreads();

    CynCountStat getThreadDestroys();

    CynCountStat getThreadCreates();

    int getMaxPoolSize();
}
