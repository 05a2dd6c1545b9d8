/*
 * Wraps one connection pool's statistics, held in a map keyed by "connectionPoolModule.*" names,
 * for two interfaces at once. Each typed stat getter casts its map entry and returns null when the
 * key is absent. The summary methods call those getters, treat a null stat as zero, and reduce
 * each stat to one number. Range stats give their current value, the time stat gives its mean, and
 * the count stat gives its count. The data source set is only stored and handed back through a
 * package-private getter.
 */
package com.welnomex.ws5.monitoring;

import com.welnomex.command.monitoring.ConnectionPoolInfo;
import com.welnomex.was.monitoring.CynCountStat;
import com.welnomex.was.monitoring.CynRangeStat;
import com.welnomex.was.monitoring.CynTimeStat;
import com.welnomex.ws50.monitoring.JDBCConnectionPool;

import java.util.HashMap;
import java.util.HashSet;

public class JDBCConnectionPoolImpl
    implements JDBCConnectionPool, ConnectionPoolInfo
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
                    "@(#)56   1.3   ppe.probe/src/java/com/welnomex/ws5/monitoring/JDBCConnectionPoolImpl.java, am_ppe.probe, claret, 20060328161511 12/30/04 12:36:51\n";
    /**
     * Starts as a new empty map, but the only constructor overwrites it with its argument, so that
     * empty map is never read.
     */
    private HashMap table_ = new HashMap();
    private HashSet dataSources_ = null;
    private String name_ = null;

    /**
     * Stores the map and data source set by reference with no copy; a null map makes every stat
     * getter throw NullPointerException.
     */
    public JDBCConnectionPoolImpl(HashMap table, String name, HashSet dataSources)
    {
        table_ = table;
        name_ = name;
        dataSources_ = dataSources;
    }

    private void logMessage(String msg)
    {
        System.out.println("JDBCConnectionPoolImpl: " + msg);
        System.out.flush();
    }

    private void logMessage(Exception exc)
    {
        System.out.println("JDBCConnectionPoolImpl: " + exc.getMessage() + " " + exc);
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
     * Package-private, so only classes in this package reach the data source set, and they receive
     * the stored reference itself.
     */
    HashSet getDataSources()
    {
        initialize();
        return dataSources_;
    }

    public CynTimeStat getJdbcOperationTimer()
    {
        initialize();
        String key = "connectionPoolModule.jdbcOperationTimer";
        // Stat getters do not guard against a missing key: the result is null, and the summary
        // methods below are the ones that map null to zero.
        return (CynTimeStat) table_.get(key);
    }

    public CynCountStat getPrepStmtCacheDiscards()
    {
        initialize();
        String key = "connectionPoolModule.prepStmtCacheDiscards";
        return (CynCountStat) table_.get(key);
    }

    public CynCountStat getNumConnectionHandles()
    {
        initialize();
        String key = "connectionPoolModule.numConnectionHandles";
        return (CynCountStat) table_.get(key);
    }

    public CynCountStat getNumManagedConnections()
    {
        initialize();
        String key = "connectionPoolModule.numManagedConnections";
        return (CynCountStat) table_.get(key);
    }

    public CynTimeStat getAvgWaitTime()
    {
        initialize();
        String key = "connectionPoolModule.avgWaitTime";
        return (CynTimeStat) table_.get(key);
    }

    public CynTimeStat getAvgUseTime()
    {
        initialize();
        String key = "connectionPoolModule.avgUseTime";
        return (CynTimeStat) table_.get(key);
    }

    public CynRangeStat getPercentMaxed()
    {
        initialize();
        String key = "connectionPoolModule.percentMaxed";
        return (CynRangeStat) table_.get(key);
    }

    /**
     * Reads the percentUsed key; its name stays distinct from getPercentUsed below, which reduces
     * this same stat to a double.
     */
    public CynRangeStat getConnPercentUsed()
    {
        initialize();
        String key = "connectionPoolModule.percentUsed";
        return (CynRangeStat) table_.get(key);
    }

    public CynCountStat getFaults()
    {
        initialize();
        String key = "connectionPoolModule.faults";
        return (CynCountStat) table_.get(key);
    }

    public CynRangeStat getConcurrentWaiters()
    {
        initialize();
        String key = "connectionPoolModule.concurrentWaiters";
        return (CynRangeStat) table_.get(key);
    }

    public CynRangeStat getFreePoolSize()
    {
        initialize();
        String key = "connectionPoolModule.freePoolSize";
        return (CynRangeStat) table_.get(key);
    }

    public CynRangeStat getPoolSize()
    {
        initialize();
        String key = "connectionPoolModule.poolSize";
        return (CynRangeStat) table_.get(key);
    }

    public CynCountStat getNumReturns()
    {
        initialize();
        String key = "connectionPoolModule.numReturns";
        return (CynCountStat) table_.get(key);
    }

    public CynCountStat getNumAllocates()
    {
        initialize();
        String key = "connectionPoolModule.numAllocates";
        return (CynCountStat) table_.get(key);
    }

    public CynCountStat getNumDestroys()
    {
        initialize();
        String key = "connectionPoolModule.numDestroys";
        return (CynCountStat) table_.get(key);
    }

    public CynCountStat getNumCreates()
    {
        initialize();
        String key = "connectionPoolModule.numCreates";
        return (CynCountStat) table_.get(key);
    }

    /**
     * Capacity is taken from the pool size stat's current value, not a configured limit. For
     * example, a current of 20 returns 20, and a missing stat returns 0.
     */
    public int getMaxCapacity()
    {
        int result = 0;
        CynRangeStat stat = getPoolSize();

        if (stat != null)
        {
                // The cast narrows the current value to int.
                result = (int) stat.getCurrent();
        }

        return result;
    }

    public int getWaitersCount()
    {
        int result = 0;
        CynRangeStat stat = getConcurrentWaiters();

        if (stat != null)
        {
                // Reports how many callers are waiting right now, the current value, not the peak
                // the range stat may also hold.
                result = (int) stat.getCurrent();
        }

        return result;
    }

    public int getAverageWaitTime()
    {
        int result = 0;
        CynTimeStat stat = getAvgWaitTime();

        if (stat != null)
        {
                // The cast to int drops any fractional part of the mean, and a missing stat
                // returns 0.
                result = (int) stat.getMean();
        }

        return result;
    }

    public int getFailuresCount()
    {
        int result = 0;
        CynCountStat stat = getFaults();

        if (stat != null)
        {
                // Returns the cumulative fault count narrowed to int, or 0 when the faults entry
                // is absent.
                result = (int) stat.getCount();
        }

        return result;
    }

    public double getPercentUsed()
    {
        double result = 0;
        CynRangeStat stat = getConnPercentUsed();

        if (stat != null)
        {
                // Returns the current value as a double with no scaling applied; a missing stat
                // gives 0.0.
                result = stat.getCurrent();
        }

        return result;
    }

    /**
     * Active connections are pool size minus free pool size: current 20 and free 5 give 15.
     */
    public int getActiveConnectionsCount()
    {
        int result = 0;
        CynRangeStat stat = getPoolSize();
        CynRangeStat freeStat = getFreePoolSize();

        // If the pool size stat is missing, 0 is returned whatever the free stat holds. If only
        // the free stat is missing, the full pool size is returned, so with pool 20 the result is
        // 20.
        if (stat != null)
        {
                result = (int) stat.getCurrent();
                if (freeStat != null)
                        result -= (int) freeStat.getCurrent();
        }

        return result;
    }
}
