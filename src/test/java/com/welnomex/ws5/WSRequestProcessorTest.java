/*
 * Tests WSRequestProcessor's static before and after hooks directly. Calls made inside an open
 * servlet request are logged as PROBE_SUB_REQUEST records carrying that request's URL, MQ calls
 * are also logged as PROBE_MQ_SERVICE_REQUEST, and beforeDatasource fills dataSourceName only for
 * one managed connection factory class. The probe controller is started once for the class, and
 * JMS destinations and connections are dynamic proxies built by jms.
 */
package com.welnomex.ws5;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.ibm.ejs.container.EJBMethodInfoImpl;
import com.ibm.ejs.j2c.ResourceAdapterDD;
import com.ibm.mq.MQGetMessageOptions;
import com.ibm.websphere.csi.EJBKey;
import com.welnomex.ProbeLog;
import com.welnomex.probe.ProbeSystem;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import javax.jms.Connection;
import javax.jms.ConnectionMetaData;
import javax.jms.Queue;
import javax.jms.Topic;
import javax.naming.CompositeName;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

@ExtendWith(ProbeLog.class)
class WSRequestProcessorTest {

    /**
     * URL field expected in every record made inside the checkout servlet request.
     */
    private static final String URL = "url=http://localhost/orders/checkout";
    /**
     * Prefix of the JMS handle class names passed as the first hook argument.
     */
    private static final String JMS = "com.ibm.ejs.jms.JMS";

    @BeforeAll
    static void enableProbe() {
        // Set before the probe starts; the JNDI records report this value as their provider URL.
        System.setProperty("java.naming.provider.url", "iiop://localhost:2809");
        ProbeSystem.startProbeController();
    }

    @Test
    void instrumentedCallsInsideServletRequestAreSubRequestsOfIt() throws Exception {
        // The servlet hooks take a map keyed request, response and servletclsName.
        Map<String, Object> servlet = new HashMap<String, Object>();
        servlet.put("request", new MockHttpServletRequest("GET", "/orders/checkout"));
        servlet.put("response", new MockHttpServletResponse());
        servlet.put("servletclsName", "com.acme.CheckoutServlet");
        // The connection map holds a proxy under "qtconnHdl"; its metadata provider name
        // "WebSphere MQ" appears in each JMS record.
        Map<String, Object> conn = Collections.<String, Object>singletonMap("qtconnHdl", jms(Connection.class, "WebSphere MQ"));

        // Each sub-request record is written when its after hook runs: the EJB call begins before
        // the SQL statement but is listed after it.
        WSRequestProcessor.beforeSERVLETRequest("ServletWrapper", "service", servlet);
        WSRequestProcessor.beforeEJBRequest("EJSContainer", "preInvoke", new EJBMethodInfoImpl("com.acme.OrderBean", "placeOrder"), new EJBKey("order-1"));
        WSRequestProcessor.beforeJdbcStatement("WSJdbcStatement", "executeUpdate", "INSERT INTO ORDERS", "jdbc/Orders");
        WSRequestProcessor.afterJdbcStatement("WSJdbcStatement", "executeUpdate");
        WSRequestProcessor.afterEJBRequest("EJSContainer", "postInvoke");
        WSRequestProcessor.beforeJMSRequest(JMS + "QueueSenderHandle", "send", jms(Queue.class, "ORDERS.IN"), conn);
        WSRequestProcessor.afterJMSRequest(JMS + "QueueSenderHandle", "send");
        WSRequestProcessor.beforeJMSRequest(JMS + "QueueBrowserHandle", "getEnumeration", jms(Queue.class, "ORDERS.IN"), conn);
        WSRequestProcessor.afterJMSRequest(JMS + "QueueBrowserHandle", "getEnumeration");
        // For receive, the destination name comes from the "qt" entry, and the connection map is
        // nested under "qtSessionhdlMap".
        WSRequestProcessor.beforeJMSRequest(JMS + "MessageConsumerHandle", "receive",
                Collections.singletonMap("qt", "ORDERS.REPLY"), Collections.singletonMap("qtSessionhdlMap", conn));
        WSRequestProcessor.afterJMSRequest(JMS + "MessageConsumerHandle", "receive");
        WSRequestProcessor.beforeJMSRequest(JMS + "TopicPublisherHandle", "publish", jms(Topic.class, "PRICES"), conn);
        WSRequestProcessor.afterJMSRequest(JMS + "TopicPublisherHandle", "publish");
        // An MQ put logs both a sub-request and an MQ service record.
        WSRequestProcessor.beforeMQRequest("com.ibm.mq.MQQueue", "put", null, "ORDERS.OUT", "QM1");
        WSRequestProcessor.afterMQRequest("com.ibm.mq.MQQueue", "put", System.currentTimeMillis(), null, "ORDERS.OUT", "QM1");
        WSRequestProcessor.beforeJcaExecute("ECIInteraction", "execute", "CICS", "2.3");
        WSRequestProcessor.afterJcaExecute("ECIInteraction", "execute");
        WSRequestProcessor.beforeJndiLookupS("InitialContext", "lookup", "jdbc/Orders");
        WSRequestProcessor.afterJndiLookupS("InitialContext", "lookup");
        WSRequestProcessor.beforeJndiLookupN("InitialContext", "lookup", new CompositeName("ejb/OrderHome"));
        WSRequestProcessor.afterJndiLookupN("InitialContext", "lookup");
        // The HTTP record is written when the servlet request ends, after every sub-request.
        WSRequestProcessor.afterSERVLETRequest("ServletWrapper", "service", servlet);

        assertEquals(Arrays.asList(
                "SQL, INSERT INTO ORDERS, jdbc/Orders, " + URL,
                "EJB, com.acme.OrderBean, placeOrder, order-1, " + URL,
                "JMS_SEND, ORDERS.IN, WebSphere MQ, " + URL,
                "JMS_BROWSE, ORDERS.IN, WebSphere MQ, " + URL,
                "JMS_RECEIVE, ORDERS.REPLY, WebSphere MQ, " + URL,
                "JMS_PUBLISH, PRICES, WebSphere MQ, " + URL,
                "MQ, MQPUT, ORDERS.OUT, QM1, " + URL,
                "JCA,  , CICS 2.3, " + URL,
                "JNDI, jdbc/Orders, iiop://localhost:2809, " + URL,
                "JNDI, ejb/OrderHome, iiop://localhost:2809, " + URL), ProbeLog.timeless("PROBE_SUB_REQUEST"));
        assertEquals(Collections.singletonList("MQPUT, queue=ORDERS.OUT, qmgr=QM1"), ProbeLog.timeless("PROBE_MQ_SERVICE_REQUEST"));
        assertEquals(Collections.singletonList(URL + ", user=null, servlet=com.acme.CheckoutServlet, method=GET"), ProbeLog.timeless("PROBE_HTTP_REQUEST"));
    }

    @Test
    void mqRequestTypesAndDataSourceRule() {
        // The first four option values give MQGET_BROWSE and the last two give MQGET, as the
        // expected list below shows.
        int[] options = { 16, 32, 2048, 16 | 1, 0, 8192 };
        for (int i = 0; i < options.length; i++) {
            MQGetMessageOptions gmo = new MQGetMessageOptions();
            gmo.options = options[i];
            WSRequestProcessor.beforeMQRequest("com.ibm.mq.MQQueue", "get", null, gmo, "Q", "QM1");
            WSRequestProcessor.afterMQRequest("com.ibm.mq.MQQueue", "get", 0L, null, gmo, "Q", "QM1");
        }
        WSRequestProcessor.beforeMQRequest("com.ibm.mq.MQQueue", "put", null, "Q", "QM1");
        WSRequestProcessor.afterMQRequest("com.ibm.mq.MQQueue", "put", 0L, null, "Q", "QM1");
        // The same put called on the queue manager rather than the queue is logged as MQPUT1.
        WSRequestProcessor.beforeMQRequest("com.ibm.mq.MQQueueManager", "put", null, "Q", "QM1");
        WSRequestProcessor.afterMQRequest("com.ibm.mq.MQQueueManager", "put", 0L, null, "Q", "QM1");
        String[] verbs = { "MQBACK", "MQBEGIN", "MQCLOSE", "MQCMIT", "MQCONN", "MQCONNX", "MQDISC", "MQINQ", "MQOPEN" };
        Map<String, String> qmgr = Collections.singletonMap("qmgr", "QM2");
        // Each verb is called once with a plain queue manager name and once with a map holding it
        // under "qmgr"; both give a record with a null queue.
        for (int i = 0; i < verbs.length; i++) {
            WSRequestProcessor.beforeMQRequest("com.ibm.mq.MQQueueManager", verbs[i], "QM1");
            WSRequestProcessor.afterMQRequest("com.ibm.mq.MQQueueManager", verbs[i], 0L, "QM1");
            WSRequestProcessor.beforeMQRequest("com.ibm.mq.MQQueueManager", verbs[i], qmgr);
            WSRequestProcessor.afterMQRequest("com.ibm.mq.MQQueueManager", verbs[i], 0L, qmgr);
        }

        // Both logs must hold the same eight get and put records followed by two per verb; outside
        // a servlet request the URL is null, and the prefixes are stripped so one list serves
        // both.
        List<String> expected = new ArrayList<String>(Arrays.asList("MQGET_BROWSE, Q, QM1", "MQGET_BROWSE, Q, QM1",
                "MQGET_BROWSE, Q, QM1", "MQGET_BROWSE, Q, QM1", "MQGET, Q, QM1", "MQGET, Q, QM1", "MQPUT, Q, QM1", "MQPUT1, Q, QM1"));
        for (int i = 0; i < verbs.length; i++)
            expected.addAll(Arrays.asList(verbs[i] + ", null, QM1", verbs[i] + ", null, QM2"));
        List<String> sub = new ArrayList<String>();
        for (String r : ProbeLog.timeless("PROBE_SUB_REQUEST"))
            sub.add(r.replace("MQ, ", "").replace(", url=null", ""));
        assertEquals(expected, sub);
        List<String> service = new ArrayList<String>();
        for (String r : ProbeLog.timeless("PROBE_MQ_SERVICE_REQUEST"))
            service.add(r.replace("queue=", "").replace("qmgr=", ""));
        assertEquals(expected, service);

        Properties props = new Properties();
        // An unrelated factory class leaves the properties untouched; the rsadapter factory name,
        // even with surrounding spaces, gets the JNDI name stored as dataSourceName.
        WSRequestProcessor.beforeDatasource("ConnectionFactoryBuilder", "create", new ResourceAdapterDD("com.acme.EisMCF"), props, "jdbc/Orders");
        assertNull(props.getProperty("dataSourceName"));
        WSRequestProcessor.beforeDatasource("ConnectionFactoryBuilder", "create",
                new ResourceAdapterDD(" com.ibm.ws.rsadapter.spi.WSManagedConnectionFactoryImpl "), props, "jdbc/Orders");
        assertEquals("jdbc/Orders", props.getProperty("dataSourceName"));
    }

    /**
     * The proxy implements both type and ConnectionMetaData: getMetaData returns the proxy itself,
     * and every other method returns name, so queue, topic and provider name lookups all yield it.
     */
    private static <T> T jms(Class<T> type, final String name) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class[] { type, ConnectionMetaData.class },
                (proxy, method, args) -> method.getName().equals("getMetaData") ? proxy : name));
    }
}
