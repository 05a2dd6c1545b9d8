// Example host, not part of the probe: does WebSphere's part in starting the probe on a small stand-in server.
package example;

import com.ibm.CORBA.iiop.ORB;
import com.ibm.ejs.container.EJBMethodInfoImpl;
import com.ibm.websphere.csi.EJBKey;
import com.ibm.websphere.management.AdminService;
import com.ibm.websphere.management.AdminServiceFactory;
import com.ibm.websphere.management.configservice.ConfigServiceProxy;
import com.ibm.websphere.pmi.stat.CountStatisticImpl;
import com.ibm.websphere.pmi.stat.RangeStatisticImpl;
import com.ibm.websphere.pmi.stat.Statistic;
import com.ibm.websphere.pmi.stat.Stats;
import com.ibm.websphere.pmi.stat.TimeStatisticImpl;
import com.ibm.websphere.runtime.CustomService;
import com.ibm.ws.management.ManagedObject;
import com.ibm.ws.orb.GlobalORBFactory;
import com.ibm.ws.pmi.server.PmiRegistry;
import com.ibm.ws.webcontainer.WebContainer;
import com.ibm.ws.webcontainer.srt.WebGroup;
import com.ibm.ws.webcontainer.webapp.WebApp;
import com.welnomex.command.monitoring.ConnectionPoolInfo;
import com.welnomex.command.monitoring.PerfSummary;
import com.welnomex.command.runtime.AppServerInfo;
import com.welnomex.probe.AppServer;
import com.welnomex.probe.ProbeSystem;
import com.welnomex.ws5.WSRequestProcessor;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Properties;

import javax.management.Attribute;
import javax.management.AttributeList;
import javax.management.ObjectName;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

public class WebSphereExample {

    public static final String CELL = "cell01";
    public static final String NODE = "node01";
    public static final String SERVER = "server1";
    public static final String SERVER_VERSION = "IBM WebSphere Application Server Product Installation Status Report\n"
            + "Installed Product\n"
            + "---------------------------------------------------\n"
            + "Name          IBM WebSphere Application Server\n"
            + "Version       5.1.1\n"
            + "ID            BASE\n";

    private static AdminService admin;
    private static long started = System.currentTimeMillis();

    public static void main(String[] args) throws Exception {
        CustomService service = startProbe();

        WebApp orders = WebContainer.getWebContainer().getWebGroup("OrdersWeb").getWebApp();
        final WebApp shop = WebContainer.getWebContainer().getWebGroup("ShopWeb").getWebApp();
        final HttpServlet header = new HttpServlet() {
            protected void service(HttpServletRequest req, HttpServletResponse resp) throws IOException {
                resp.getWriter().print("<h1>Shop</h1>");
            }
        };
        serve(shop, "com.acme.shop.CatalogServlet", new HttpServlet() {
            protected void service(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
                shop.service("com.acme.shop.HeaderServlet", header, req, resp);
                resp.getWriter().print("catalog");
            }
        }, "/shop/catalog", "bob");
        serve(shop, "com.acme.shop.StockServlet", new HttpServlet() {
            protected void service(HttpServletRequest req, HttpServletResponse resp) throws ServletException {
                throw new ServletException("inventory service unavailable");
            }
        }, "/shop/stock", "bob");
        serve(orders, "com.acme.orders.CheckoutServlet", new HttpServlet() {
            protected void service(HttpServletRequest req, HttpServletResponse resp) {
                WSRequestProcessor.beforeEJBRequest("com.ibm.ejs.container.EJSContainer", "preInvoke",
                        new EJBMethodInfoImpl("com.acme.orders.OrderBean", "placeOrder"), new EJBKey("order-1001"));
                WSRequestProcessor.beforeJdbcStatement("com.ibm.ws.rsadapter.jdbc.WSJdbcPreparedStatement", "executeUpdate",
                        "INSERT INTO ORDERS (ID, ITEM) VALUES (?, ?)", "jdbc/Orders");
                WSRequestProcessor.afterJdbcStatement("com.ibm.ws.rsadapter.jdbc.WSJdbcPreparedStatement", "executeUpdate");
                WSRequestProcessor.afterEJBRequest("com.ibm.ejs.container.EJSContainer", "postInvoke");
                long start = System.currentTimeMillis();
                WSRequestProcessor.beforeMQRequest("com.ibm.mq.MQQueue", "put", null, "ORDERS.OUT", "QM1");
                WSRequestProcessor.afterMQRequest("com.ibm.mq.MQQueue", "put", start, null, "ORDERS.OUT", "QM1");
            }
        }, "/orders/checkout", "alice");

        AppServer server = ProbeSystem.getAppServer();
        AppServerInfo info = server.getAppServerInfo();
        System.out.println("managing server asks AppServerInfo: " + info.getProductName() + " " + info.getProductVersion()
                + ", edition '" + info.getProductEdition() + "', startup " + info.getStartupDirectory() + ", EARs "
                + info.getNumberOfEARs() + ", servlets " + info.getNumberOfServlets() + ", EJBs " + info.getNumberOfEJBs()
                + ", connection pools " + info.getNumberOfConnectionPools() + ", transports " + Arrays.asList(info.getTransports()));
        System.out.println("managing server asks data sources (name, pool size): " + Arrays.asList(server.getDataSources()));
        System.out.println("managing server asks thread pool sizes: " + server.getThreadPoolSizes());
        PerfSummary summary = server.getPerfSummary(true);
        System.out.println("managing server asks perf summary: EJBs " + summary.getEJBCount() + ", web apps " + summary.getWebAppCount());
        ConnectionPoolInfo[] pools = summary.getConnectionPools();
        for (int i = 0; i < pools.length; i++) {
            System.out.println("  pool " + pools[i].getName() + ": active " + pools[i].getActiveConnectionsCount() + ", "
                    + pools[i].getPercentUsed() + "% used, waiters " + pools[i].getWaitersCount() + ", average wait "
                    + pools[i].getAverageWaitTime() + " ms, failures " + pools[i].getFailuresCount());
        }
        service.shutdown();
    }

    public static CustomService startProbe() throws Exception {
        ManagedObject serverMBean = setUpServer();
        CustomService service = (CustomService) Class.forName("com.welnomex.ws5.ProbeService").newInstance();
        // Passes empty properties, whereas WebSphere gives a custom service's initialize the
        // custom properties configured for that service.
        service.initialize(new Properties());
        serverMBean.sendState("j2ee.state.running");
        return service;
    }

    public static ManagedObject setUpServer() throws Exception {
        File apps = new File(Files.createTempDirectory("was-profile").toFile(), "installedApps/" + CELL);
        apps.mkdirs();
        // Writes a few bytes of plain text rather than an enterprise archive, so only the file's
        // name and its place under installedApps match a real installation.
        Files.write(new File(apps, "OrdersApp.ear").toPath(), "OrdersApp".getBytes());
        System.setProperty("user.install.root", apps.getParentFile().getParent());
        admin = new AdminService(CELL, NODE, SERVER, "UnManagedProcess");
        AdminServiceFactory.setAdminService(admin);
        GlobalORBFactory.setGlobalORB(new ORB(2809));
        ManagedObject serverMBean = new ManagedObject().put("serverVersion", SERVER_VERSION)
                .put("deployedObjects", new String[] { "name=OrdersWeb,type=WebModule", "name=OrdersEJB,type=EJBModule" });
        admin.setLocalServer(register("type=Server,name=" + SERVER, serverMBean));
        register("type=ThreadPool,name=ORB.thread.pool", new ManagedObject().put("maximumSize", new Integer(30)));
        ObjectName webPool = register("type=ThreadPool,name=WebContainer,mbeanIdentifier=WebContainerPool",
                new ManagedObject().put("maximumSize", new Integer(50)));
        WebContainer.getWebContainer().getConfiguration().getThreadPool().setValueMaximumSize(50);

        ObjectName cell = ConfigServiceProxy.addConfigObject(null, "Cell", "cells/" + CELL + ":cell.xml#Cell_1", CELL, new AttributeList());
        ObjectName node = ConfigServiceProxy.addConfigObject(cell, "Node", "cells/" + CELL + "/nodes/" + NODE + ":node.xml#Node_1", NODE, new AttributeList());
        ObjectName server = ConfigServiceProxy.addConfigObject(node, "Server",
                "cells/" + CELL + "/nodes/" + NODE + "/servers/" + SERVER + ":server.xml#Server_1", SERVER, new AttributeList());
        addDataSource(cell, "cells/" + CELL, "jdbc/Orders", 10);
        addDataSource(node, "cells/" + CELL + "/nodes/" + NODE, "jdbc/Orders", 20);
        addDataSource(server, "cells/" + CELL + "/nodes/" + NODE + "/servers/" + SERVER, "jdbc/Inventory", 15);
        addTransport(server, 1, "", 9080, false);
        addTransport(server, 2, NODE, 9443, true);

        long now = System.currentTimeMillis();
        pmi("jvmRuntimeModule", "type=JVM,name=JVM,mbeanIdentifier=JVM", new Stats("jvmRuntimeModule", new Statistic[] {
                new CountStatisticImpl("jvmRuntimeModule.usedMemory", "unit.kbyte", started, now, 48000),
                new CountStatisticImpl("jvmRuntimeModule.freeMemory", "unit.kbyte", started, now, 16000),
                new RangeStatisticImpl("jvmRuntimeModule.totalMemory", "unit.kbyte", started, now, 64000, 32000, 64000, 0),
                new CountStatisticImpl("jvmRuntimeModule.upTime", "unit.second", started, now, (now - started) / 1000) }, null));
        pmi("threadPoolModule", webPool, new Stats("WebContainer", new Statistic[] {
                new RangeStatisticImpl("threadPoolModule.poolSize", "unit.none", started, now, 12, 5, 20, 0),
                new RangeStatisticImpl("threadPoolModule.activeThreads", "unit.none", started, now, 3, 0, 9, 0) }, null));
        pmi("connectionPoolModule", "type=DataSource,name=jdbc/Orders,mbeanIdentifier=OrdersDS", new Stats("jdbc/Orders", new Statistic[] {
                new RangeStatisticImpl("connectionPoolModule.poolSize", "unit.none", started, now, 8, 1, 20, 0),
                new RangeStatisticImpl("connectionPoolModule.percentUsed", "unit.none", started, now, 40, 0, 95, 0),
                new RangeStatisticImpl("connectionPoolModule.concurrentWaiters", "unit.none", started, now, 1, 0, 4, 0),
                new CountStatisticImpl("connectionPoolModule.faults", "unit.none", started, now, 2),
                new TimeStatisticImpl("connectionPoolModule.avgWaitTime", "unit.ms", started, now, 40, 1000, 2, 90) }, null));
        pmi("webAppModule", "type=WebModule,name=orders.war,Application=OrdersApp,mbeanIdentifier=OrdersWeb",
                new Stats("orders.war", new Statistic[] { new CountStatisticImpl("webAppModule.numLoadedServlets", "unit.none", started, now, 2) }, null));
        pmi("beanModule", "type=EJB,name=OrderBean,Application=OrdersApp,mbeanIdentifier=OrderBean", new Stats("OrderBean", new Statistic[] {
                new CountStatisticImpl("beanModule.creates", "unit.none", started, now, 7) }, null));

        WebContainer.getWebContainer().addWebGroup(new WebGroup("OrdersWeb", new WebApp("/orders", "Orders")));
        WebContainer.getWebContainer().addWebGroup(new WebGroup("ShopWeb", new WebApp("/shop", "Shop")));
        return serverMBean;
    }

    private static ObjectName register(String keys, ManagedObject mbean) throws Exception {
        ObjectName name = new ObjectName("WebSphere:" + keys + ",process=" + SERVER + ",node=" + NODE + ",cell=" + CELL);
        admin.getMBeanServer().registerMBean(mbean, name);
        return name;
    }

    private static void pmi(String module, String keys, Stats stats) throws Exception {
        pmi(module, register(keys, new ManagedObject()), stats);
    }

    private static void pmi(String module, ObjectName mbean, Stats stats) {
        PmiRegistry.register(module, mbean, stats);
    }

    private static void addDataSource(ObjectName scope, String scopePath, String name, int maxConnections) {
        ObjectName provider = ConfigServiceProxy.addConfigObject(scope, "JDBCProvider", scopePath + ":resources.xml#JDBCProvider_" + maxConnections,
                "DB2 JDBC Provider", new AttributeList());
        AttributeList pool = new AttributeList();
        pool.add(new Attribute("maxConnections", new Integer(maxConnections)));
        AttributeList attributes = new AttributeList();
        attributes.add(new Attribute("name", name));
        attributes.add(new Attribute("connectionPool", pool));
        ConfigServiceProxy.addConfigObject(provider, "DataSource", scopePath + ":resources.xml#DataSource_" + maxConnections, name, attributes);
    }

    private static void addTransport(ObjectName server, int id, String host, int port, boolean ssl) {
        AttributeList address = new AttributeList();
        address.add(new Attribute("host", host));
        address.add(new Attribute("port", new Integer(port)));
        AttributeList attributes = new AttributeList();
        attributes.add(new Attribute("sslEnabled", Boolean.valueOf(ssl)));
        attributes.add(new Attribute("address", address));
        ConfigServiceProxy.addConfigObject(server, "HTTPTransport", "cells/" + CELL + "/nodes/" + NODE + "/servers/" + SERVER
                + ":server.xml#HTTPTransport_" + id, null, attributes);
    }

    private static void serve(WebApp app, String servletClassName, HttpServlet servlet, String uri, String user) {
        MockHttpServletRequest req = new MockHttpServletRequest(app, "GET", uri);
        req.setServerPort(9080);
        req.setRemoteUser(user);
        try {
            app.service(servletClassName, servlet, req, new MockHttpServletResponse());
        } catch (Exception e) {
            System.out.println("web container: " + uri + " failed: " + e);
        }
    }
}
