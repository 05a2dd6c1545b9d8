/*
 * Checks that the monitoring adapter turns PMI data into the probe's PerfSnapshot and PerfSummary.
 * The setup registers MBeans on the admin service's MBeanServer and attaches hand-built Stats
 * trees to them through PmiRegistry, then starts the probe with a WASServer. Most tests read the
 * snapshot that server builds; others call the CynPro and CynUtils translators directly on Stats
 * made by the same helpers. PmiRegistry and ProbeSystem are static and shared by every test, so a
 * registration made in one test stays for the rest of the run. Expected data not registered here,
 * such as jdbc/Orders, OrdersApp, the WebContainer queue and JVM memory, comes from
 * WebSphereExample.setUpServer.
 */
package com.welnomex.ws5.monitoring;

import static org.junit.jupiter.api.Assertions.*;

import com.ibm.websphere.management.AdminServiceFactory;
import com.ibm.websphere.pmi.stat.CountStatisticImpl;
import com.ibm.websphere.pmi.stat.RangeStatisticImpl;
import com.ibm.websphere.pmi.stat.Statistic;
import com.ibm.websphere.pmi.stat.StatisticImpl;
import com.ibm.websphere.pmi.stat.Stats;
import com.ibm.websphere.pmi.stat.TimeStatisticImpl;
import com.ibm.ws.management.ManagedObject;
import com.ibm.ws.pmi.server.PmiRegistry;
import com.welnomex.command.monitoring.ConnectionPoolInfo;
import com.welnomex.command.monitoring.PerfSnapshot;
import com.welnomex.command.monitoring.PerfSummary;
import com.welnomex.probe.ProbeSystem;
import com.welnomex.was.monitoring.CynCountStat;
import com.welnomex.was.monitoring.CynRangeStat;
import com.welnomex.was.monitoring.CynTimeStat;
import com.welnomex.ws5.WASServer;
import com.welnomex.ws50.monitoring.Application;
import com.welnomex.ws50.monitoring.EJBComponent;
import com.welnomex.ws50.monitoring.ExecuteQueue;
import com.welnomex.ws50.monitoring.ORBData;
import com.welnomex.ws50.monitoring.ServerRuntime;
import com.welnomex.ws50.monitoring.WebAppComponent;
import example.WebSphereExample;

import java.util.Arrays;
import java.util.Collection;
import java.util.Map;
import java.util.TreeMap;
import java.util.Set;
import java.util.TreeSet;

import javax.management.ObjectName;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class MonitoringAdapterTest {

    /**
     * Start and last-sample times given to every statistic the helpers build; the 60000 ms span
     * between them is the divisor of the range mean checked further down.
     */
    private static final long T0 = 1000, T1 = 61000;

    @BeforeAll
    static void setUpServer() throws Exception {
        // pmi() registers MBeans on AdminServiceFactory's service, which this class never sets
        // itself, so the example server has to be set up first.
        WebSphereExample.setUpServer();
        pmi("systemModule", "SystemMetrics", "SystemMetrics", null, stats("SystemMetrics",
                count("systemModule.freeMemory", 2000), count("systemModule.cpuUtilization", 35)));
        pmi("transactionModule", "Transaction", "TransactionService", null, stats("TransactionService",
                count("transactionModule.globalTransBegun", 5)));
        // The ORB's sub-stats hold a summary group named "interceptors"; its members are what the
        // snapshot reports as ORB interceptors.
        pmi("orbPerfModule", "ORB", "ORB", null, new Stats("ORB", new Statistic[] {
                count("orbPerfModule.totalRequests", 120) },
                sub("interceptors", stats("SecurityInterceptor", new TimeStatisticImpl("orbPerfModule.interceptors.processingTime", "unit.ms", T0, T1, 4, 40, 1, 40)))));
        // The sub-stats are passed directly, not through sub(), so eis/Cics sits one level below
        // CicsEci and has no children of its own.
        pmi("j2cModule", "J2CResourceAdapter", "CicsEci", null, new Stats("CicsEci", new Statistic[] {
                count("j2cModule.numManagedConnectionsCreated", 3) },
                new Stats[] { stats("eis/Cics", range("j2cModule.poolSize", 2)) }));
        pmi("servletSessionsModule", "SessionManager", "Sessions", null, stats("orders.war",
                range("servletSessionsModule.liveSessions", 6)));
        // The Application key ties CartBean, and ShopWeb below, to ShopApp.
        pmi("beanModule", "EJB", "CartBean", "ShopApp", new Stats("CartBean", new Statistic[] { range("beanModule.poolSize", 3) },
                sub("methods", stats("addItem", count("beanModule.methods.methodCalls", 17)))));
        // The MBean id is ShopWeb but the Stats are named shop.war, and the application map
        // expects shop.war, so component names come from the Stats name.
        pmi("webAppModule", "WebModule", "ShopWeb", "ShopApp", new Stats("shop.war", new Statistic[] {
                count("webAppModule.numLoadedServlets", 3) },
                sub("servlets", stats("CatalogServlet", count("webAppModule.servlets.totalRequests", 42)))));
        // Runs only after every PMI entry is in place; tests fetch this server back through
        // ProbeSystem.getAppServer.
        ProbeSystem.initialize(new WASServer());
    }

    @Test
    void buildsPerfSnapshotAndSummaryFromPmi() {
        WASServer server = (WASServer) ProbeSystem.getAppServer();
        PerfSnapshot snap = server.getPerfSnapshot();

        assertEquals(35, snap.getServerRuntime().getSystemCPUUtilization().getCount());
        assertEquals(5, snap.getJTARuntime().getGlobalTransBegun().getCount());
        ORBData orb = snap.getORBData();
        assertEquals(120, orb.getTotalRequests().getCount());
        assertEquals("[SecurityInterceptor]", names(Arrays.asList(orb.getORBInterceptors())).toString());
        assertEquals(10.0, orb.getORBInterceptors()[0].getProcessingTime().getMean());

        assertEquals("[jdbc/Orders]", names(Arrays.asList(snap.getConnectionPools())).toString());
        assertEquals("[CicsEci]", names(Arrays.asList(snap.getConnectors())).toString());
        ConnectorImpl connector = (ConnectorImpl) snap.getConnectors()[0];
        assertEquals(3, connector.getNumConnectionsCreated().getCount());
        assertEquals("[eis/Cics]", names(connector.getConnectors()).toString());
        // The nested connector must report an empty list, not null.
        assertEquals(0, ((ConnectorImpl) connector.getConnectors().iterator().next()).getConnectors().size());
        assertEquals("[WebContainer]", names(Arrays.asList(snap.getExecuteQueues())).toString());
        ExecuteQueue queue = snap.getExecuteQueues()[0];
        assertEquals(Arrays.asList(50, 9, 12), Arrays.asList(queue.getMaxPoolSize(), queue.getThreadIdleCount(), queue.getThreadTotalCount()));
        assertEquals(6, snap.getServletSessions()[0].getLiveSessions().getCurrent());

        Map<String, Set<String>> apps = new TreeMap<String, Set<String>>();
        for (Application app : snap.getApplications())
            apps.put(app.getName(), names(Arrays.asList(app.getComponents())));
        // A TreeMap of TreeSets sorts both apps and components, so the expected string does not
        // depend on the order the snapshot returns them in.
        assertEquals("{OrdersApp=[OrderBean, orders.war], ShopApp=[CartBean, shop.war]}", apps.toString());
        EJBComponent cart = (EJBComponent) app(snap, "ShopApp").getEJBComponents()[0];
        assertEquals("[addItem]", names(Arrays.asList(cart.getMethods())).toString());
        assertEquals(17, cart.getMethods()[0].getInvocations().getCount());
        WebAppComponent shop = (WebAppComponent) app(snap, "ShopApp").getWebAppComponents()[0];
        assertEquals("[CatalogServlet]", names(shop.getServlets()).toString());
        assertEquals(42, ((WebAppComponent) shop.getServlets().iterator().next()).getTotalRequests().getCount());

        PerfSummary summary = server.getPerfSummary(true);
        // Two EJBs (CartBean, OrderBean) and two web apps (shop.war, orders.war) across both
        // applications.
        assertEquals(Arrays.asList(2, 2), Arrays.asList(summary.getEJBCount(), summary.getWebAppCount()));
        assertEquals("[jdbc/Orders]", names(Arrays.asList(summary.getConnectionPools())).toString());
        ConnectionPoolInfo pool = summary.getConnectionPools()[0];
        assertEquals(Arrays.asList(8, 8, 1, 25, 2), Arrays.asList(pool.getActiveConnectionsCount(), pool.getMaxCapacity(),
                pool.getWaitersCount(), pool.getAverageWaitTime(), pool.getFailuresCount()));
        assertEquals(40.0, pool.getPercentUsed());
        // Pool size 8 with 3 free gives 8 - 3 = 5 active connections. range() sets the high water
        // mark equal to current, so the maximum of 8 cannot tell the pool size's current value
        // from its high water mark.
        JDBCConnectionPoolImpl partlyFree = CynPro.getJDBCConnectionPool(stats("jdbc/Free",
                range("connectionPoolModule.poolSize", 8), range("connectionPoolModule.freePoolSize", 3)));
        assertEquals(Arrays.asList(5, 8), Arrays.asList(partlyFree.getActiveConnectionsCount(), partlyFree.getMaxCapacity()));
    }

    @Test
    void memoryIsConvertedFromKilobytesToBytes() {
        // Two passes check that a second snapshot reports the same byte counts, so the conversion
        // is not applied again to values already converted.
        for (int i = 0; i < 2; i++) {
            ServerRuntime runtime = ((WASServer) ProbeSystem.getAppServer()).getPerfSnapshot().getServerRuntime();
            // 48000 KB * 1024 = 49152000 bytes.
            assertEquals(48000L * 1024, runtime.getJVMUsedMemory().getCount());
            assertEquals(16000L * 1024, runtime.getJVMFreeMemory().getCount());
            assertEquals(64000L * 1024, runtime.getJVMTotalMemory().getCurrent());
            assertEquals(2000L * 1024, runtime.getSystemFreeMemory().getCount());
        }

        // With no JVM stats (null second argument), the system values are still mapped: free
        // memory 3 KB becomes 3072 bytes, while CPU utilization 12 is left unscaled.
        ServerRuntime systemOnly = CynPro.getServerRuntime(stats("SystemMetrics",
                count("systemModule.freeMemory", 3), count("systemModule.cpuUtilization", 12)), null);
        assertEquals(3 * 1024, systemOnly.getSystemFreeMemory().getCount());
        assertEquals(12, systemOnly.getSystemCPUUtilization().getCount());
        assertNull(systemOnly.getJVMUsedMemory());
    }

    @Test
    void statisticsAreTranslatedByTheirPmiDataType() {
        // An anonymous subclass that is none of the count, time or range classes, used to show
        // that unrecognised statistics are dropped.
        Statistic other = new StatisticImpl(3, "x.other", "unit.none", T0, T1) {
        };
        Map<?, ?> table = CynUtils.processData(new Stats("x", new Statistic[] { new CountStatisticImpl("x.count", "unit.ms", T0, T1, 7),
                new TimeStatisticImpl("x.time", "unit.ms", T0, T1, 4, 100, 10, 40),
                new RangeStatisticImpl("x.range", "unit.none", T0, T1, 5, 1, 9, 120000), other, null }, null));

        // Only the three recognised statistics become keys; both the unrecognised one and the null
        // entry are skipped without error.
        assertEquals(new TreeSet<Object>(Arrays.asList("x.count", "x.range", "x.time")), new TreeSet<Object>(table.keySet()));
        CynCountStat c = (CynCountStat) table.get("x.count");
        assertEquals(Arrays.asList(7L, T0, T1), Arrays.asList(c.getCount(), c.getStartTime(), c.getLastSampleTime()));
        // The PMI unit string unit.ms comes out as MILLISECOND.
        assertEquals("MILLISECOND", c.getUnit());
        CynTimeStat t = (CynTimeStat) table.get("x.time");
        assertEquals(Arrays.asList(4L, 100L, 10L, 40L), Arrays.asList(t.getCount(), t.getTotal(), t.getMin(), t.getMax()));
        // Total 100 over count 4 gives 25.0.
        assertEquals(25.0, t.getMean());
        CynRangeStat r = (CynRangeStat) table.get("x.range");
        assertEquals(Arrays.asList(5L, 1L, 9L), Arrays.asList(r.getCurrent(), r.getLowWaterMark(), r.getHighWaterMark()));
        assertEquals(120000.0, r.getIntegral());
        // Integral 120000 over the 61000 - 1000 = 60000 ms span gives 2.0.
        assertEquals(2.0, r.getMean());
    }

    /**
     * OrderBean's missing statistics come back as zero-valued objects, while missing web app, JTA
     * and connection pool statistics come back as null.
     */
    @Test
    void missingStatisticsAreZeroForEjbsAndNullElsewhere() {
        PerfSnapshot snap = ((WASServer) ProbeSystem.getAppServer()).getPerfSnapshot();
        EJBComponent order = (EJBComponent) app(snap, "OrdersApp").getEJBComponents()[0];
        assertEquals(7, order.getNumCreates().getCount());
        assertEquals(0, order.getNumRemoves().getCount());
        assertEquals(0, order.getPoolSize().getCurrent());
        assertEquals(0, order.getAvgMethodRT().getCount());

        WebAppComponent orders = (WebAppComponent) app(snap, "OrdersApp").getWebAppComponents()[0];
        assertEquals(2, orders.getNumLoadedServlets().getCount());
        assertNull(orders.getNumReloads());
        assertNull(snap.getJTARuntime().getLocalTransTimeout());
        assertNull(snap.getConnectionPools()[0].getNumCreates());
    }

    @Test
    void connectionPoolsOnlyForDataSourcesInPmiRegistry() throws Exception {
        // jdbc/Unpooled is a DataSource MBean with pool-size stats, but they are registered under
        // j2cModule, and the adapter's list must still hold only jdbc/Orders.
        ObjectName unpooled = register("DataSource", "jdbc/Unpooled", "UnpooledDS", null);
        PmiRegistry.register("j2cModule", unpooled, stats("jdbc/Unpooled", range("connectionPoolModule.poolSize", 3)));

        assertEquals("[jdbc/Orders]", names(MonitoringAdapter.getInstance().getJDBCConnectionPools()).toString());
    }

    /**
     * Throws AssertionError rather than returning null, so a missing application fails the test at
     * the lookup.
     */
    private static Application app(PerfSnapshot snap, String name) {
        for (Application app : snap.getApplications())
            if (name.equals(app.getName()))
                return app;
        throw new AssertionError("no application " + name);
    }

    /**
     * The snapshot types share no name interface, so getName is called reflectively; a TreeSet
     * sorts the names and drops duplicates.
     */
    private static Set<String> names(Collection<?> named) {
        Set<String> names = new TreeSet<String>();
        for (Object o : named) {
            try {
                // A type without a public getName, or one whose getName throws, fails the test as
                // an AssertionError.
                names.add((String) o.getClass().getMethod("getName").invoke(o));
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        }
        return names;
    }

    private static ObjectName register(String type, String name, String id, String application) throws Exception {
        // The Application key is added only when an application is given.
        ObjectName mbean = new ObjectName("WebSphere:type=" + type + ",name=" + name + ",process=server1,node=node01,cell=cell01,"
                + "mbeanIdentifier=" + id + (application == null ? "" : ",Application=" + application));
        // The MBean is a bare ManagedObject; its statistics are attached separately through
        // PmiRegistry under the same ObjectName.
        AdminServiceFactory.getAdminService().getMBeanServer().registerMBean(new ManagedObject(), mbean);
        return mbean;
    }

    private static void pmi(String module, String type, String id, String application, Stats stats) throws Exception {
        // The id serves as both the name and the mbeanIdentifier key.
        PmiRegistry.register(module, register(type, id, id, application), stats);
    }

    private static Stats stats(String name, Statistic... statistics) {
        return new Stats(name, statistics, null);
    }

    /**
     * Wraps the members in a single summary group that has no statistics of its own, the shape the
     * ORB and EJB setups use for interceptors and methods.
     */
    private static Stats[] sub(String summary, Stats... members) {
        return new Stats[] { new Stats(summary, null, members) };
    }

    private static Statistic count(String name, long count) {
        return new CountStatisticImpl(name, "unit.none", T0, T1, count);
    }

    private static Statistic range(String name, long current) {
        // Low water mark 0, high water mark equal to current, integral 0.
        return new RangeStatisticImpl(name, "unit.none", T0, T1, current, 0, current, 0);
    }
}
