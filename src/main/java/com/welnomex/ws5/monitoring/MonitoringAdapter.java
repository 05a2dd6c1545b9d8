/*
 * Collects WebSphere PMI statistics for one server process and turns them into the monitoring
 * objects that PerfSummary and PerfSnapshot carry. Each reading finds the MBeans of one type in
 * the current process through the shared JMXDelegate, raises their statistic level to high,
 * fetches their Stats and hands each non-null one to CynPro for conversion. One lazily created
 * instance keeps the last pool set and the EJB and web module counts, which getPerfSummary reuses
 * until asked to repopulate; getPerfSnapShot refreshes the pools and reads everything else fresh.
 * Every public method synchronizes on that instance, so reads and updates of the cached fields
 * happen under its lock.
 */
package com.welnomex.ws5.monitoring;

import com.welnomex.command.monitoring.ConnectionPoolInfo;
import com.welnomex.command.monitoring.MonitoringFacade;
import com.welnomex.command.monitoring.PerfSnapshot;
import com.welnomex.command.monitoring.PerfSummary;
import com.welnomex.probe.AppServer;
import com.welnomex.probe.Logger;
import com.welnomex.probe.ProbeSystem;
import com.welnomex.ws5.JMXDelegate;
import com.welnomex.ws50.monitoring.Application;
import com.welnomex.ws50.monitoring.Connector;
import com.welnomex.ws50.monitoring.ExecuteQueue;
import com.welnomex.ws50.monitoring.JDBCConnectionPool;
import com.welnomex.ws50.monitoring.ServletSession;
import com.ibm.websphere.pmi.stat.MBeanLevelSpec;
import com.ibm.websphere.pmi.stat.MBeanStatDescriptor;
import com.ibm.websphere.pmi.stat.Stats;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;

/**
Reads WebSphere PMI through JMXDelegate and builds the monitoring objects with CynPro.
 */
public class MonitoringAdapter implements MonitoringFacade
{
    /**
     * MBean type names put into the WebSphere query pattern for types that JMXDelegate has no
     * constant for; WEB_MODULE also drives web module counting and grouping.
     */
    private static final String SYSTEM_METRICS = "SystemMetrics";
    private static final String ORB = "ORB";
    private static final String J2C_RESOURCE_ADAPTER = "J2CResourceAdapter";
    private static final String SESSION_MANAGER = "SessionManager";
    private static final String WEB_MODULE = "WebModule";

    private static MonitoringAdapter instance_ = null;

    private JMXDelegate jmx_;

    /**
     * Pools from the most recent getJDBCConnectionPools call; getPerfSummary reuses it when not
     * repopulating, and getPerfSnapShot copies it into its array.
     */
    private HashSet connectionPools_ = new HashSet();

    /**
     * Replaced by each getEJBCount or getWebAppCount call, including the calls getPerfSummary
     * makes.
     */
    private long ejbCount_ = 0;

    private long webAppCount_ = 0;

    /**
     * False until the first getPerfSummary, so that call reads fresh values even when populate is
     * false.
     */
    private boolean summaryRead_ = false;

    private MonitoringAdapter()
    {
        jmx_ = JMXDelegate.getInstance();
        jmx_.getPMIClient();
    }

    public static synchronized MonitoringAdapter getInstance()
    {
        // The class-level lock lets concurrent first calls build only one adapter.
        if (instance_ == null)
        {
            instance_ = new MonitoringAdapter();
        }
        return instance_;
    }

    public synchronized HashSet getJDBCConnectionPools()
    {
        // Data source stats come through getStatsDS (see read); a pool equal to one already added
        // is merged by the HashSet.
        Stats[] stats = read(JMXDelegate.DATASOURCE);
        HashSet pools = new HashSet();
        for (int i = 0; i < stats.length; i++)
        {
            pools.add(CynPro.getJDBCConnectionPool(stats[i]));
        }
        // The cache now refers to the returned set itself, so a caller changing that set changes
        // what getPerfSummary and getPerfSnapShot later use.
        connectionPools_ = pools;
        return pools;
    }

    public synchronized long getEJBCount()
    {
        // Counts only MBeans whose stats came back non-null.
        ejbCount_ = read(JMXDelegate.EJB).length;
        return ejbCount_;
    }

    public synchronized long getWebAppCount()
    {
        webAppCount_ = read(WEB_MODULE).length;
        return webAppCount_;
    }

    public synchronized PerfSummary getPerfSummary(boolean populate)
    {
        // Example: a first getPerfSummary(false) reads all three values; a second
        // getPerfSummary(false) returns the cached ones, while getPerfSummary(true) reads them
        // again.
        if (populate || !summaryRead_)
        {
            getJDBCConnectionPools();
            getEJBCount();
            getWebAppCount();
            summaryRead_ = true;
        }
        ConnectionPoolInfo[] pools = new ConnectionPoolInfo[connectionPools_.size()];
        connectionPools_.toArray(pools);
        // The counts are narrowed from long to int for PerfSummary.
        return new PerfSummary((int) ejbCount_, (int) webAppCount_, pools);
    }

    public synchronized PerfSnapshot getPerfSnapShot()
    {
        // Taken before any JMX reads, so the snapshot time marks the start of collection.
        long time = System.currentTimeMillis();

        // Also refreshes the cache that getPerfSummary uses; toArray into a JDBCConnectionPool
        // array needs each cached element to be a JDBCConnectionPool, or an ArrayStoreException
        // follows.
        getJDBCConnectionPools();
        JDBCConnectionPool[] pools = new JDBCConnectionPool[connectionPools_.size()];
        connectionPools_.toArray(pools);

        Stats[] stats = read(J2C_RESOURCE_ADAPTER);
        Connector[] connectors = new Connector[stats.length];
        for (int i = 0; i < stats.length; i++)
        {
            connectors[i] = CynPro.getConnector(stats[i]);
        }

        stats = read(JMXDelegate.THREAD_POOL);
        AppServer server = ProbeSystem.getAppServer();
        // Without an app server the thread pools are converted with an empty size map.
        HashMap poolSizes = server == null ? new HashMap() : server.getThreadPoolSizes();
        ExecuteQueue[] queues = new ExecuteQueue[stats.length];
        for (int i = 0; i < stats.length; i++)
        {
            queues[i] = CynPro.getExecuteQueue(stats[i], poolSizes);
        }

        stats = read(SESSION_MANAGER);
        ServletSession[] sessions = new ServletSession[stats.length];
        for (int i = 0; i < stats.length; i++)
        {
            sessions[i] = CynPro.getServletSession(stats[i]);
        }

        // Each single-instance reading uses the first MBean with stats, or null when there is
        // none, and CynPro receives that null.
        return new PerfSnapshot(time,
                                CynPro.getServerRuntime(first(SYSTEM_METRICS), first(JMXDelegate.JVM)),
                                CynPro.getJTARuntime(first(JMXDelegate.TRANSACTION)),
                                CynPro.getORBData(first(ORB)),
                                pools, connectors, queues, sessions, getApplications());
    }

    /** Groups the EJB and web components by the application named in their MBean. */
    private Application[] getApplications()
    {
        // The index t doubles as the slot in each application's pair of sets: 0 holds EJB
        // components, 1 web module components.
        String[] types = { JMXDelegate.EJB, WEB_MODULE };
        HashMap apps = new HashMap();
        for (int t = 0; t < types.length; t++)
        {
            ObjectName[] mbeans = queryMBeans(types[t]);
            // getStats rather than read keeps stats[i] paired with mbeans[i], which the
            // Application key lookup needs; nulls are skipped one by one instead.
            Stats[] stats = getStats(mbeans, false);
            for (int i = 0; i < mbeans.length && i < stats.length; i++)
            {
                if (stats[i] == null)
                {
                    continue;
                }
                // Components with the same Application key share one entry, and a missing key
                // gives a null name, which HashMap accepts. Example: EJBs X and Y and web module W
                // all in application A give one Application A with EJB set {X, Y} and web set {W}.
                String name = mbeans[i].getKeyProperty("Application");
                HashSet[] comps = (HashSet[]) apps.get(name);
                if (comps == null)
                {
                    comps = new HashSet[] { new HashSet(), new HashSet() };
                    apps.put(name, comps);
                }
                comps[t].add(t == 0 ? (Object) CynPro.getEJBComponent(stats[i], ProbeSystem.mod_level)
                                    : CynPro.getWebAppComponent(stats[i]));
            }
        }
        // Applications come out in HashMap iteration order, which is unspecified.
        Application[] result = new Application[apps.size()];
        int n = 0;
        for (Iterator it = apps.entrySet().iterator(); it.hasNext(); )
        {
            Map.Entry entry = (Map.Entry) it.next();
            HashSet[] comps = (HashSet[]) entry.getValue();
            result[n++] = new ApplicationImpl((String) entry.getKey(), comps[0], comps[1]);
        }
        return result;
    }

    private Stats first(String type)
    {
        Stats[] stats = read(type);
        return stats.length > 0 ? stats[0] : null;
    }

    /** The non-null stats of the MBeans of the given type. */
    private Stats[] read(String type)
    {
        // Dropping nulls means result indices no longer match MBean indices, so callers that need
        // the MBean use getStats directly.
        Stats[] stats = getStats(queryMBeans(type), JMXDelegate.DATASOURCE.equals(type));
        ArrayList found = new ArrayList();
        for (int i = 0; i < stats.length; i++)
        {
            if (stats[i] != null)
            {
                found.add(stats[i]);
            }
        }
        return (Stats[]) found.toArray(new Stats[found.size()]);
    }

    private ObjectName[] queryMBeans(String type)
    {
        try
        {
            // Example: type ORB in process server1 gives WebSphere:type=ORB,process=server1,*
            // which matches any further key properties.
            Set names = jmx_.queryNames(new ObjectName("WebSphere:type=" + type + ",process="
                                                       + jmx_.getProcessName() + ",*"), null);
            if (names != null)
            {
                return (ObjectName[]) names.toArray(new ObjectName[names.size()]);
            }
        }
        catch (MalformedObjectNameException e)
        {
            Logger.log(e);
        }
        // A null result or a malformed name gives an empty array, so callers loop zero times.
        return new ObjectName[0];
    }

    /** Aligned with the MBeans, except for data sources (trailing nulls). */
    private Stats[] getStats(ObjectName[] mbeans, boolean dataSources)
    {
        // No MBeans means no JMX calls at all.
        if (mbeans.length == 0)
        {
            return new Stats[0];
        }
        String node = jmx_.getAdminServerName();
        String server = jmx_.getProcessName();
        MBeanStatDescriptor[] descriptors = new MBeanStatDescriptor[mbeans.length];
        for (int i = 0; i < mbeans.length; i++)
        {
            descriptors[i] = new MBeanStatDescriptor(mbeans[i]);
            // Each MBean's level is set to high on every read, before the stats request.
            jmx_.setStatLevel(node, server, new MBeanLevelSpec(mbeans[i], MBeanLevelSpec.LEVEL_HIGH), true);
        }
        Stats[] stats = dataSources ? jmx_.getStatsDS(node, server, descriptors, true)
                                    : jmx_.getStats(node, server, descriptors, true);
        // A null reply becomes an empty array; getApplications bounds its loop by both lengths, so
        // a shorter reply is tolerated there.
        return stats == null ? new Stats[0] : stats;
    }
}
