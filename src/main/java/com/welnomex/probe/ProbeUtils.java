/*
 * Tracks, per thread, a list of open sub-requests such as EJB, JMS, MQ, SQL, JCA, JNDI, portal and
 * GPS calls. Each begin call appends a record holding a kind and name strings. Each end call
 * removes the most recent record of the same kind and logs one PROBE_SUB_REQUEST entry with the
 * names, the duration and the current HTTP URL from CommandAgent. End calls with no open record of
 * that kind are ignored. The class also issues GPS tokens from a counter shared by all threads and
 * writes a few one-shot log entries.
 */
package com.welnomex.probe;

import com.welnomex.command.CommandAgent;
import com.welnomex.probe.log.ProbeLogger;
import com.welnomex.probe.sr.RawMQData;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

public class ProbeUtils {

    /**
     * These codes index JMS_KINDS. Slot 0 has no kind.
     */
    public static final byte JMS_SEND = 1;
    public static final byte JMS_BROWSE = 2;
    public static final byte JMS_RECEIVE = 3;
    public static final byte JMS_PUBLISH = 4;

    /**
     * Maps a JMS code to its kind string, for example 1 to "JMS_SEND". A type below 0 or above 4
     * throws ArrayIndexOutOfBoundsException.
     */
    private static final String[] JMS_KINDS = { null, "JMS_SEND", "JMS_BROWSE", "JMS_RECEIVE", "JMS_PUBLISH" };

    /**
     * Shared by all threads and changed only inside the synchronized nextGpsToken.
     */
    private static int gpsCounter = 0;

    private static ThreadLocal openRequests = new ThreadLocal() {
        protected Object initialValue() {
            return new ArrayList();
        }
    };

    public static void beginEJBRequest(String beanClassName, String methodName, String key) {
        begin("EJB", new String[] { beanClassName, methodName, key });
    }

    /**
     * end matches only on the kind, so the latest open EJB record is closed whatever bean, method
     * or key is passed here. The same holds for the other end methods.
     */
    public static void endEJBRequest(String beanClassName, String methodName, String key) {
        end("EJB");
    }

    public static void beginJMSRequest(byte type, String destination, String providerName) {
        begin(JMS_KINDS[type], new String[] { destination, providerName });
    }

    public static void endJMSRequest(byte type, String destination, String providerName) {
        end(JMS_KINDS[type]);
    }

    public static void beginMQRequest(String qmgr, String qname, byte reqType) {
        // The names are logged in the order type name, queue, queue manager, even though qmgr is
        // the first parameter.
        begin("MQ", new String[] { RawMQData.getRequestTypeName(reqType), qname, qmgr });
    }

    public static void endMQRequest(String qmgr, String qname, byte reqType, Object mqObject) {
        end("MQ");
    }

    public static void beginSQLRequest(String sql, String dataSource) {
        begin("SQL", new String[] { sql, dataSource });
    }

    public static void endSQLRequest(String sql, String dataSource) {
        end("SQL");
    }

    public static void beginJCARequest(String function, String eisName) {
        begin("JCA", new String[] { function, eisName });
    }

    public static void endJCARequest(String function, String eisName) {
        end("JCA");
    }

    public static void beginJNDIRequest(String jndiName, String providerUrl) {
        begin("JNDI", new String[] { jndiName, providerUrl });
    }

    public static void endJNDIRequest(String jndiName, String providerUrl) {
        end("JNDI");
    }

    /**
     * The kind is chosen by the caller, and endPortalRequest must pass the same string for a
     * match.
     */
    public static void beginPortalRequest(String kind, String name, String className, String url, String userId) {
        begin(kind, new String[] { name, className, url, userId });
    }

    public static void endPortalRequest(String kind, String name) {
        end(kind);
    }

    public static void startGpsRequest() {
        int token = nextGpsToken();
        SubRequest request = begin("GPS", new String[] { Integer.toHexString(token) });
        // Splits the token into four big-endian bytes. Token 1 becomes {0,0,0,1} and is logged as
        // "1". Token 0x0102A0FF becomes {0x01,0x02,0xA0,0xFF} and is logged as "102a0ff".
        request.token = new byte[] { (byte) (token >>> 24), (byte) (token >>> 16), (byte) (token >>> 8), (byte) token };
    }

    public static byte[] getGpsToken() {
        List open = getOpenRequests();
        int i = indexOf(open, "GPS");
        // Takes the most recent open GPS record, so with nested starts the innermost token wins.
        // Returns null when none is open.
        return i < 0 ? null : ((SubRequest) open.get(i)).token;
    }

    public static void endGpsRequest() {
        end("GPS");
    }

    public static void ctgSRCall(String url, String server, String program, long duration) {
        // Logged at once. This call does not touch the open-request list.
        ProbeLogger.getInstance().writeLog(0, "PROBE_CICS_REQUEST", new Object[] { "gateway=" + url, "server=" + server,
                "program=" + program, "duration=" + duration + " ms" });
    }

    public static String getUserId(HttpServletRequest req) {
        AppServer server = ProbeSystem.getAppServer();
        String userId = server == null ? null : server.getUserId(req);
        // The registered AppServer's answer wins. Otherwise req.getRemoteUser is used, which
        // requires req to be non-null.
        return userId != null ? userId : req.getRemoteUser();
    }

    public static void notifyCustomServiceStop() {
        ProbeLogger.getInstance().writeLog(0, "PROBE_CUSTOMSERVICE_STOPPED", new Object[] { "probe enabled=" + ProbeSystem.isProbeEnabled() });
    }

    /**
     * Synchronized so that threads never receive the same value. The first token is 1, and after
     * Integer.MAX_VALUE the increment wraps to negative numbers.
     */
    private static synchronized int nextGpsToken() {
        return ++gpsCounter;
    }

    private static SubRequest begin(String kind, String[] names) {
        SubRequest request = new SubRequest();
        request.kind = kind;
        request.names = names;
        getOpenRequests().add(request);
        return request;
    }

    private static void end(String kind) {
        List open = getOpenRequests();
        // Because the search starts from the end, ends may arrive out of order. With [SQL, JNDI]
        // open, end("SQL") removes index 0 and leaves JNDI open.
        int i = indexOf(open, kind);
        if (i < 0)
            return;
        SubRequest request = (SubRequest) open.remove(i);
        List args = new ArrayList();
        args.add(kind);
        for (int n = 0; n < request.names.length; n++)
            args.add(request.names[n]);
        args.add("duration=" + (System.currentTimeMillis() - request.startTime) + " ms");
        // Logs "url=null" when no HTTP request is open on this thread.
        args.add("url=" + CommandAgent.getCurrentUrl());
        ProbeLogger.getInstance().writeLog(0, "PROBE_SUB_REQUEST", args.toArray());
    }

    private static int indexOf(List open, String kind) {
        // Scans from newest to oldest so that the innermost open record of a kind is found first.
        for (int i = open.size() - 1; i >= 0; i--) {
            SubRequest request = (SubRequest) open.get(i);
            if (request.kind.equals(kind))
                return i;
        }
        return -1;
    }

    private static List getOpenRequests() {
        return (List) openRequests.get();
    }

    /**
     * startTime is taken when the record is created in begin.
     */
    private static class SubRequest {
        String kind;
        String[] names;
        byte[] token;
        long startTime = System.currentTimeMillis();
    }
}
