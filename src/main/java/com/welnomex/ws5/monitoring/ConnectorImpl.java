package com.welnomex.ws5.monitoring;

import com.welnomex.was.monitoring.CynCountStat;
import com.welnomex.was.monitoring.CynRangeStat;
import com.welnomex.was.monitoring.CynTimeStat;
import com.welnomex.ws50.monitoring.Connector;

import java.util.HashMap;
import java.util.HashSet;

/**
 * This class represents a Connector. It contains information such as
 * the number of connections created/destroyed and pool sizes, which can be
 * retrieved via the methods of the interface. A set of sub-connectors
 * is also kept for this connector.<p> This is a WAS5
 * specific implementation of the <code>Connector</code> 
 * interface
 */
public class ConnectorImpl implements Connector
{
    public static final String COPYRIGHT =
    "Licensed Materials - Property of Examplesoft\n\n" +
    "\n(C) Copyright Examplesoft Inc. 2005 All Rights Reserved.\n\n" +
    "US Government Users Restricted Rights - Use, duplication or\n" +
    "disclosure restricted by GSA ADP Schedule Contract with Examplesoft Inc.\n\n" +
    "@(#)50   1.3   ppe.probe/src/java/com/welnomex/ws5/monitoring/ConnectorImpl.java, am_ppe.probe, claret, 20060328161511 12/30/04 12:36:36\n";

    /**
     * Maps statistic names, as built by CynUtils.processData, to CynStat objects. Each getter
     * reads one key and returns null when that key is absent.
     */
    private HashMap table_ = null;

    /**
    * A set of Connector implementations, one for each
    * sub-connector contained directly in this connector.
    */
    private HashSet connectors_ = null;

    private String name_ = null;

    public ConnectorImpl(HashMap table, String name, HashSet connectors)
    {
        table_ = table;
        connectors_ = connectors;
        name_ = name;

    }



    private void logMessage(String msg)
    {
        System.out.println("ConnectorImpl: " + msg);
        System.out.flush();
    }

    private void logMessage(Exception exc)
    {
        System.out.println("ConnectorImpl: " + exc.getMessage() + " " + exc);
        System.out.flush();
    }



    /**
     * Every getter calls this before reading its field, so any setup placed here runs ahead of
     * each read.
     */
    private void initialize()
    {
    }

    /**
     * Retrieves the name of the this <code>Connector</code>.
     *
     * @return The name of this <code>Connector</code>
     */
    public String getName()
    {
        initialize();
        return name_;
    }

    /**
     * This is used internally to retrieve the underlying set of
     * Connector implementations.
     *
     * @return a set of ConnectorImpl objects.
     */

    HashSet getConnectors()
    {

        // Returns the set given to the constructor, not a copy. When built by CynPro.getConnector
        // its elements are ConnectorImpl objects.
        initialize();

        return connectors_;
    }

    public CynCountStat getNumConnectionsCreated()
    {
        initialize();
        String key = "j2cModule.numManagedConnectionsCreated";

        // The cast must match the kind stored under the key: count keys hold CynCountStat, range
        // keys CynRangeStat and time keys CynTimeStat. A mismatch throws ClassCastException.
        return (CynCountStat) table_.get(key);

    }

    public CynCountStat getNumConnectionsDestroyed()
    {
        initialize();
        String key = "j2cModule.numManagedConnectionsDestroyed";

        return (CynCountStat) table_.get(key);
    }

    public CynCountStat getNumConnectionsAllocated()
    {
        initialize();
        String key = "j2cModule.numManagedConnectionsAllocated";

        return (CynCountStat) table_.get(key);
    }

    public CynCountStat getNumConnectionsFreed()
    {
        initialize();
        // Freed connections are read from the Released counter.
        String key = "j2cModule.numManagedConnectionsReleased";

        return (CynCountStat) table_.get(key);
    }


    public CynRangeStat getPoolSize()
    {
        initialize();
        String key = "j2cModule.poolSize";

        return (CynRangeStat) table_.get(key);
    }

    public CynRangeStat getFreePoolSize()
    {
        initialize();
        String key = "j2cModule.freePoolSize";

        return (CynRangeStat) table_.get(key);
    }

    public CynRangeStat getConcurrentWaiters()
    {
        initialize();
        String key = "j2cModule.concurrentWaiters";

        return (CynRangeStat) table_.get(key);
    }



    public CynCountStat getNumFaults()
    {
        initialize();
        String key = "j2cModule.faults";

        return (CynCountStat) table_.get(key);
    }

    public CynRangeStat getPercentUsed()
    {
        initialize();
        String key = "j2cModule.percentUsed";

        return (CynRangeStat) table_.get(key);
    }



    public CynRangeStat getPercentMaxed()
    {
        initialize();
        String key = "j2cModule.percentMaxed";

        return (CynRangeStat) table_.get(key);
    }
    public CynTimeStat getAvgUseTime()
    {
        initialize();
        String key = "j2cModule.useTime";

        // Returns the whole time statistic; the average is its mean, and the same object also
        // carries count, total, min and max.
        return (CynTimeStat) table_.get(key);
    }

    public CynTimeStat getAvgWaitTime()
    {
        initialize();
        String key = "j2cModule.avgWait";

        return (CynTimeStat) table_.get(key);
    }


    public CynCountStat getNumManagedConnections()
    {
        initialize();
        String key = "j2cModule.numManagedConnections";

        return (CynCountStat) table_.get(key);
    }

    public CynCountStat getNumConnections()
    {
        initialize();
        // These are connection handles, counted apart from the managed connections above.
        String key = "j2cModule.numConnectionHandles";

        return (CynCountStat) table_.get(key);
    }

}
