/*
 * Tests WASServer against the configuration built by WebSphereExample.setUpServer: server names,
 * data source pool sizes, thread pools, product information, transports and remote files. Tests
 * add configuration objects through ConfigServiceProxy.addConfigObject under cell, node and server
 * scopes resolved once, with ids made unique by the shared seq counter. Tests that change the
 * server's serverVersion attribute or the was.version.dir property restore them in finally blocks
 * so later tests see the original setup.
 */
package com.welnomex.ws5;

import static org.junit.jupiter.api.Assertions.*;

import com.ibm.websphere.management.AdminServiceFactory;
import com.ibm.websphere.management.configservice.ConfigServiceProxy;
import com.welnomex.command.runtime.AppServerInfo;
import com.welnomex.command.runtime.RemoteFile;
import com.welnomex.command.runtime.Transport;
import example.WebSphereExample;

import java.io.File;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.management.Attribute;
import javax.management.AttributeList;
import javax.management.ObjectName;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class WASServerTest {

    /**
     * Configuration paths written before ":resources.xml#" or ":server.xml#" in the ids of added
     * objects; the path marks which cell, node or server an object belongs to.
     */
    private static final String CELL_PATH = "cells/cell01";
    private static final String NODE_PATH = CELL_PATH + "/nodes/node01";
    private static final String SERVER_PATH = NODE_PATH + "/servers/server1";

    /**
     * Configuration objects for cell01, node01 and server1, used as parents of added providers and
     * transports.
     */
    private static ObjectName cell, node, server;
    /**
     * Shared by dataSource and transport so every added object id ends in a different number
     * within the class.
     */
    private static int seq;

    @BeforeAll
    static void setUpServer() throws Exception {
        WebSphereExample.setUpServer();
        ConfigServiceProxy config = new ConfigServiceProxy(null);
        // resolve returns an array of matches; the first is taken for each scope.
        cell = config.resolve(null, "Cell=cell01")[0];
        node = config.resolve(null, "Cell=cell01:Node=node01")[0];
        server = config.resolve(null, "Cell=cell01:Node=node01:Server=server1")[0];
    }

    @Test
    void answersServerInformation() {
        WASServer was = new WASServer();
        // initialize is called before the server information is read.
        was.initialize();

        assertEquals(Arrays.asList("node01", "server1", "WS"),
                Arrays.asList(was.getAdminServerName(), was.getAppServerName(), was.getAppServerPlatform()));
        // Pool sizes come back as strings, and any name not present maps to null in poolSizes.
        assertEquals(Arrays.asList("20", "15"), poolSizes(was, "jdbc/Orders", "jdbc/Inventory"));
        // Copied into a TreeMap so keys print in sorted order and the string is stable.
        assertEquals("{ORB.thread.pool=30, WebContainer=50}", new TreeMap<Object, Object>(was.getThreadPoolSizes()).toString());
        assertEquals(Arrays.asList(30, 50), Arrays.asList(was.getOrbPoolSize(), was.getWebContainerPoolSize()));

        AppServerInfo info = was.getAppServerInfo();
        // The edition is empty and the startup directory is the JVM's user.dir.
        assertEquals(Arrays.asList("IBM WebSphere Application Server", "5.1.1", "", System.getProperty("user.dir")),
                Arrays.asList(info.getProductName(), info.getProductVersion(), info.getProductEdition(), info.getStartupDirectory()));
        assertEquals(Arrays.asList(1, 1, 1, 1), Arrays.asList(info.getNumberOfEARs(), info.getNumberOfServlets(),
                info.getNumberOfEJBs(), info.getNumberOfConnectionPools()));
        assertTrue(transports(info.getTransports()).containsAll(Arrays.asList("http://*:9080", "https://node01:9443")));

        // Depth 1 yields one root binary, the installed EAR, whose size is 9 bytes.
        assertEquals(1, was.getRootBinaries(1).size());
        RemoteFile ear = (RemoteFile) was.getRootBinaries(1).get(0);
        assertTrue(ear.getPath().endsWith(new File("installedApps/cell01/OrdersApp.ear").getPath()));
        assertEquals(9, ear.getSize());
    }

    @Test
    void productVersionAndEditionFollowServerVersionOrProductFiles(@TempDir File dir) throws Exception {
        // The serverVersion text names "Enterprise" and version 9.9, while was.version.dir points
        // at an empty temp directory where product files are written.
        setServerAttribute("serverVersion", "IBM WebSphere Application Server Enterprise\nVersion 9.9\n");
        System.setProperty("was.version.dir", dir.getPath());
        try {
            write(new File(dir, "ND.product"), "<product><version>5.1.2</version></product>");
            WASServer nd = new WASServer();
            // With only ND.product present, the version comes from its version element and the
            // edition is "AE".
            assertEquals("5.1.2", nd.getProductVersion());
            assertEquals("AE", nd.getProductEdition());

            // With BASE.product added next to ND.product, its version and build-info level are
            // joined as "5.1.1-build-cf10412.02".
            write(new File(dir, "BASE.product"), "<!DOCTYPE product PUBLIC \"productId\" \"product.dtd\"><product><version>5.1.1</version><build-info level=\"cf10412.02\"/></product>");
            assertEquals("5.1.1-build-cf10412.02", new WASServer().getProductVersion());

            assertTrue(new File(dir, "BASE.product").delete() && new File(dir, "ND.product").delete());
            // With both product files deleted, the result is "5.0", not the 9.9 given in
            // serverVersion.
            assertEquals("5.0", new WASServer().getProductVersion());
        } finally {
            System.clearProperty("was.version.dir");
            setServerAttribute("serverVersion", WebSphereExample.SERVER_VERSION);
        }
    }

    @Test
    void dataSourceOfNarrowestScopeOfThisServerWins() throws Exception {
        // Scoped exists at server (7), node (6) and cell (5): the server entry gives "7". Tie has
        // two cell entries, 1 then 2, and the first added gives "1". Legacy has a cell DataSource
        // of 11 and a server WAS40DataSource of 12, giving "12". The last three have paths of
        // another server or node and give null even where their parent object is this server's.
        dataSource(server, SERVER_PATH, "jdbc/Scoped", 7);
        dataSource(node, NODE_PATH, "jdbc/Scoped", 6);
        dataSource(cell, CELL_PATH, "jdbc/Scoped", 5);
        dataSource(cell, CELL_PATH, "jdbc/Tie", 1);
        dataSource(cell, CELL_PATH, "jdbc/Tie", 2);
        dataSource(cell, CELL_PATH, "jdbc/Legacy", 11);
        dataSource(server, SERVER_PATH, "WAS40DataSource", "jdbc/Legacy", "maximumPoolSize", 12);
        dataSource(server, NODE_PATH + "/servers/server2", "jdbc/OtherServer", 8);
        dataSource(server, CELL_PATH + "/nodes/node02/servers/server1", "jdbc/OtherNodeServer", 8);
        dataSource(node, CELL_PATH + "/nodes/node02", "jdbc/OtherNode", 9);

        assertEquals(Arrays.asList("7", "1", "12", null, null, null), poolSizes(new WASServer(),
                "jdbc/Scoped", "jdbc/Tie", "jdbc/Legacy", "jdbc/OtherServer", "jdbc/OtherNodeServer", "jdbc/OtherNode"));

        // Changing the reported version to 6.0.2 still yields the server-scope value and still
        // excludes other servers' data sources.
        setServerAttribute("serverVersion", WebSphereExample.SERVER_VERSION.replace("5.1.1", "6.0.2"));
        try {
            assertEquals(Arrays.asList("7", null), poolSizes(new WASServer(), "jdbc/Scoped", "jdbc/OtherServer"));
        } finally {
            setServerAttribute("serverVersion", WebSphereExample.SERVER_VERSION);
        }
    }

    @Test
    void poolSizeIsTheFirstMaxConnectionsOrMaximumPoolSize() {
        // MaxPool lists minConnections, MaximumPoolSize 33, maxConnections 44 and gives "33", so
        // the first matching attribute counts and the name match ignores case. MaxConn gives its
        // first value, "21". NoSize gives "0" because its first match, maxConnections, is null,
        // and the later 23 is not used.
        dataSource(server, SERVER_PATH, "DataSource", "jdbc/MaxPool", "minConnections", 1, "MaximumPoolSize", 33, "maxConnections", 44);
        dataSource(server, SERVER_PATH, "DataSource", "jdbc/MaxConn", "maxConnections", 21, "maximumPoolSize", 22);
        dataSource(server, SERVER_PATH, "DataSource", "jdbc/NoSize", "maxConnections", null, "maximumPoolSize", 23);

        assertEquals(Arrays.asList("33", "21", "0"), poolSizes(new WASServer(), "jdbc/MaxPool", "jdbc/MaxConn", "jdbc/NoSize"));
    }

    @Test
    void transportHostsAndDuplicates() {
        // A null host is reported as the node name node01, the duplicate web01:9082 appears once,
        // and the SSL transport with no host entry does not appear at all.
        transport(false, new Attribute("host", null), new Attribute("port", 9081));
        transport(false, new Attribute("host", "web01"), new Attribute("port", 9082));
        transport(false, new Attribute("host", "web01"), new Attribute("port", 9082));
        transport(true, new Attribute("port", 9083));

        List<String> found = transports(new WASServer().getTrasportArray());
        assertTrue(found.contains("http://node01:9081"));
        assertEquals(1, Collections.frequency(found, "http://web01:9082"));
        for (String t : found)
            assertFalse(t.endsWith(":9083"), t);
    }

    @Test
    void remoteFilesAndTheirMd5(@TempDir File dir) throws Exception {
        File a = write(new File(dir, "a.ear"), "alpha");
        File b = write(new File(dir, "b.war"), "beta-beta");
        WASServer was = new WASServer();

        // Paths joined with "|" give one object for the first file, holding its path and size,
        // while getFiles holds it as the first element followed by the second file; at depth 1 no
        // MD5 is set.
        RemoteFile both = was.getRemoteFile(a.getPath() + "|" + b.getPath(), 1);
        assertEquals(a.getPath(), both.getPath());
        assertEquals(5, both.getSize());
        assertNull(both.getMD5());
        RemoteFile[] files = both.getFiles();
        assertEquals(2, files.length);
        assertSame(both, files[0]);
        assertEquals(b.getPath(), files[1].getPath());
        assertEquals(9, files[1].getSize());

        // A directory object fetched again with depth 2 and true lists its files with MD5 sums,
        // while the directory itself has none.
        RemoteFile folder = was.getRemoteFile(was.getRemoteFile(dir.getPath(), 1), 2, true);
        assertTrue(folder.isDirectory());
        assertNull(folder.getMD5());
        Map<String, String> sums = new TreeMap<String, String>();
        for (RemoteFile f : folder.getFiles())
            sums.put(new File(f.getPath()).getName(), f.getMD5());
        assertEquals("{a.ear=" + md5("alpha") + ", b.war=" + md5("beta-beta") + "}", sums.toString());
    }

    /**
     * getDataSources returns a flat array of alternating name and size, which is paired up here.
     */
    private static List<Object> poolSizes(WASServer was, String... names) {
        Object[] flat = was.getDataSources();
        Map<Object, Object> sizes = new HashMap<Object, Object>();
        for (int i = 0; i < flat.length; i += 2)
            sizes.put(flat[i], flat[i + 1]);
        List<Object> result = new ArrayList<Object>();
        for (String name : names)
            result.add(sizes.get(name));
        return result;
    }

    private static List<String> transports(Transport[] transports) {
        List<String> result = new ArrayList<String>();
        for (Transport t : transports)
            result.add(t.getScheme() + "://" + t.getHost() + ":" + t.getPort());
        return result;
    }

    /**
     * Shorthand for a plain DataSource whose pool holds only maxConnections.
     */
    private static void dataSource(ObjectName scope, String path, String name, int maxConnections) {
        dataSource(scope, path, "DataSource", name, "maxConnections", maxConnections);
    }

    /**
     * poolAttributes are name and value pairs in order; a new JDBC provider is added under scope,
     * and the data source of the given type is added under that provider, with both ids using path
     * and the same seq number.
     */
    private static void dataSource(ObjectName scope, String path, String type, String name, Object... poolAttributes) {
        AttributeList pool = new AttributeList();
        for (int i = 0; i < poolAttributes.length; i += 2)
            pool.add(new Attribute((String) poolAttributes[i], poolAttributes[i + 1]));
        int id = ++seq;
        ObjectName provider = ConfigServiceProxy.addConfigObject(scope, "JDBCProvider",
                path + ":resources.xml#JDBCProvider_test" + id, "Test Provider", new AttributeList());
        AttributeList attributes = new AttributeList();
        attributes.add(new Attribute("name", name));
        attributes.add(new Attribute("connectionPool", pool));
        ConfigServiceProxy.addConfigObject(provider, type, path + ":resources.xml#DataSource_test" + id, name, attributes);
    }

    /**
     * Adds an HTTPTransport under server1 with the SSL flag and the given host and port attributes
     * as its address.
     */
    private static void transport(boolean ssl, Attribute... address) {
        AttributeList attributes = new AttributeList();
        attributes.add(new Attribute("sslEnabled", ssl));
        attributes.add(new Attribute("address", new AttributeList(Arrays.asList(address))));
        ConfigServiceProxy.addConfigObject(server, "HTTPTransport", SERVER_PATH + ":server.xml#HTTPTransport_test" + ++seq,
                null, attributes);
    }

    private static void setServerAttribute(String name, Object value) throws Exception {
        // Sets the attribute on the local server's MBean, where WASServer reads serverVersion.
        AdminServiceFactory.getAdminService().getMBeanServer()
                .setAttribute(AdminServiceFactory.getAdminService().getLocalServer(), new Attribute(name, value));
    }

    private static File write(File file, String text) throws Exception {
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    /**
     * %032x prints the digest as 32 lowercase hex digits, padding leading zeros, and signum 1
     * keeps the BigInteger positive whatever the top bit.
     */
    private static String md5(String text) throws Exception {
        byte[] sum = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
        return String.format("%032x", new BigInteger(1, sum));
    }
}
