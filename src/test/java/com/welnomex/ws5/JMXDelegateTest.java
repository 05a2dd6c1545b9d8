/*
 * Checks JMXDelegate against the WebSphereExample server fixture with administrative security
 * switched on. Direct AdminService queries are refused with a SecurityException, while the same
 * queries through the delegate return the fixture's thread pools, attributes, data source
 * configuration and PMI stats. Other tests cover empty results for unknown names, creating the
 * delegate under an admin service whose process type is ManagedProcess, and main finishing without
 * logged exceptions. The delegate singleton is set up once in setUpSecuredServer and shared by the
 * tests.
 */
package com.welnomex.ws5;

import static org.junit.jupiter.api.Assertions.*;

import com.ibm.websphere.management.AdminService;
import com.ibm.websphere.management.AdminServiceFactory;
import com.ibm.websphere.pmi.stat.MBeanLevelSpec;
import com.ibm.websphere.pmi.stat.MBeanStatDescriptor;
import com.ibm.websphere.pmi.stat.Stats;
import com.ibm.ws.management.util.SecurityHelper;
import com.ibm.ws.security.core.SecurityConfig;
import com.welnomex.ProbeLog;
import example.WebSphereExample;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collections;
import java.util.Set;
import java.util.TreeSet;

import javax.management.Attribute;
import javax.management.AttributeList;
import javax.management.ObjectName;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

@ExtendWith(ProbeLog.class)
class JMXDelegateTest {

    @BeforeAll
    static void setUpSecuredServer() throws Exception {
        // Security and the server id and password are set before the fixture server and the
        // delegate's admin service are created, so both see security already on.
        SecurityHelper.getHelper().setSecurityEnabled(true);
        SecurityConfig.getConfig().setValue("security.serverId", "wsadmin");
        SecurityConfig.getConfig().setValue("security.serverPasswd", "s3cret");
        WebSphereExample.setUpServer();
        JMXDelegate.getInstance().getAdminService();
    }

    @Test
    void queriesRunAsTheServerId() throws Exception {
        AdminService admin = AdminServiceFactory.getAdminService();
        ObjectName threadPools = new ObjectName("WebSphere:type=ThreadPool,*");
        // The plain admin service refuses the query, so the successes below come from the
        // delegate.
        assertThrows(SecurityException.class, () -> admin.queryNames(threadPools, null));
        JMXDelegate jmx = JMXDelegate.getInstance();

        Set<String> names = new TreeSet<String>();
        for (ObjectName pool : jmx.getMBeanObjects(JMXDelegate.THREAD_POOL))
            names.add(pool.getKeyProperty("name"));
        // The fixture has exactly these two thread pools; their name keys are gathered in a sorted
        // set.
        assertEquals(new TreeSet<String>(Arrays.asList("ORB.thread.pool", "WebContainer")), names);
        assertEquals(2, jmx.queryNames(threadPools, null).size());
        assertEquals(WebSphereExample.SERVER_VERSION, value(jmx.getAttributes(JMXDelegate.SERVER, new String[] { "serverVersion" }, true)));
        ObjectName orbPool = new ObjectName("WebSphere:type=ThreadPool,name=ORB.thread.pool,process=server1,node=node01,cell=cell01");
        // A full ObjectName works as well as a type constant.
        assertEquals(30, value(jmx.getAttributes(orbPool, new String[] { "maximumSize" }, true)));

        ObjectName[] dataSources = jmx.getMBeanServerConfigObjects("DataSource");
        Set<String> sizes = new TreeSet<String>();
        for (ObjectName ds : dataSources) {
            // Each data source's connectionPool attribute is itself an AttributeList, and value()
            // insists it holds exactly one attribute.
            AttributeList pool = (AttributeList) attribute(jmx.getConfigObjAttributes(ds, null), "connectionPool");
            sizes.add(attribute(jmx.getConfigObjAttributes(ds, null), "name") + "=" + value(pool));
        }
        // jdbc/Orders appears with two different pool values, so both strings stay in the set.
        assertEquals(new TreeSet<String>(Arrays.asList("jdbc/Inventory=15", "jdbc/Orders=10", "jdbc/Orders=20")), sizes);

        ObjectName jvm = (ObjectName) jmx.queryNames(new ObjectName("WebSphere:type=JVM,*"), null).iterator().next();
        // The stat level is raised before stats are read, the same order
        // MonitoringAdapter.getStats uses.
        jmx.setStatLevel("node01", "server1", new MBeanLevelSpec(jvm, MBeanLevelSpec.LEVEL_HIGH), true);
        Stats[] stats = jmx.getStats("node01", "server1", new MBeanStatDescriptor[] { new MBeanStatDescriptor(jvm) }, true);
        assertEquals("jvmRuntimeModule", stats[0].getName());
    }

    @Test
    void failedQueriesGiveEmptyResults() throws Exception {
        JMXDelegate jmx = JMXDelegate.getInstance();
        ObjectName missing = new ObjectName("WebSphere:type=ThreadPool,name=Missing,process=server1");
        // A nonexistent MBean gives an empty attribute list rather than an exception.
        assertEquals(0, jmx.getAttributes(missing, new String[] { "maximumSize" }, true).size());
        assertEquals(0, jmx.getMBeanObjects("NoSuchType").length);
    }

    @Test
    void managedProcessWithoutDeploymentManagerSettingStillInitializes() throws Exception {
        // instance_ is reached by reflection so a fresh delegate is built under a ManagedProcess
        // admin service; the finally block restores the original instance and admin service for
        // the other tests.
        Field instance = JMXDelegate.class.getDeclaredField("instance_");
        instance.setAccessible(true);
        Object unmanaged = instance.get(null);
        AdminService admin = AdminServiceFactory.getAdminService();
        AdminServiceFactory.setAdminService(new AdminService("cell01", "node01", "server1", "ManagedProcess"));
        instance.set(null, null);
        try {
            JMXDelegate managed = JMXDelegate.getInstance();
            // Creation must succeed even though neither an admin client nor a PMI client is
            // obtained.
            assertNull(managed.getAdminClient());
            assertNull(managed.getPMIClient());
        } finally {
            instance.set(null, unmanaged);
            AdminServiceFactory.setAdminService(admin);
        }
    }

    @Test
    void mainRunsToItsEnd() {
        // Besides not throwing, main must log no exception or ERROR records and no message
        // containing Exception.
        assertDoesNotThrow(() -> JMXDelegate.main(new String[0]));
        assertEquals(Collections.emptyList(), ProbeLog.records("PROBE_WS_JMSDELEGATE_EXCEPTION"));
        assertEquals(Collections.emptyList(), ProbeLog.records("ERROR"));
        assertTrue(ProbeLog.records("PROBE_WS_JMSDELEGATE_MESSAGE").stream().noneMatch(r -> r.contains("Exception")));
    }

    /**
     * Fails unless the list holds exactly one attribute, then returns its value.
     */
    private static Object value(AttributeList list) {
        assertEquals(1, list.size());
        return ((Attribute) list.get(0)).getValue();
    }

    private static Object attribute(AttributeList list, String name) {
        for (Object a : list)
            if (name.equals(((Attribute) a).getName()))
                return ((Attribute) a).getValue();
        // A missing attribute fails the test with its name.
        throw new AssertionError("no attribute " + name);
    }
}
