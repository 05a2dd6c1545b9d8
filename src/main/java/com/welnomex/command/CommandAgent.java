/*
 * Keeps, for each thread, a stack of open HTTP requests and turns each completed one into a log
 * entry. startHttpRequest pushes a record, and finishHttpRequest pops the top record and writes
 * one PROBE_HTTP_REQUEST entry with its duration and fields. errorHttpRequest attaches error text
 * to the innermost open request, or logs a separate PROBE_HTTP_ERROR entry when none is open. Each
 * start must be matched by a finish on the same thread. getServletDepth and getCurrentUrl read the
 * same stack and are used by ProbeController and ProbeUtils.
 */
package com.welnomex.command;

import com.welnomex.probe.log.ProbeLogger;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

public class CommandAgent {

    /**
     * Shared by all threads, not per-thread. It is read only when a request starts, so changing it
     * does not affect records that are already open.
     */
    private static boolean httpDetails = false;

    /**
     * Each thread gets its own ArrayList used as a stack, with the last element being the
     * innermost request.
     */
    private static ThreadLocal openRequests = new ThreadLocal() {
        protected Object initialValue() {
            return new ArrayList();
        }
    };

    public static void useHttpDetails(boolean flag) {
        httpDetails = flag;
    }

    /**
     * req is dereferenced only when httpDetails is true. The start time is taken when the
     * HttpRequest record is constructed.
     */
    public static void startHttpRequest(String drs, String crs, String url, HttpServletRequest req, String userId) {
        HttpRequest request = new HttpRequest();
        request.drs = drs;
        request.crs = crs;
        request.url = url;
        request.userId = userId;
        if (httpDetails) {
            request.method = req.getMethod();
            request.query = req.getQueryString();
        }
        getOpenRequests().add(request);
    }

    public static void finishHttpRequest(String type, String servletClassName) {
        finishHttpRequest(type, servletClassName, null);
    }

    public static void finishHttpRequest(String type, String servletClassName, HttpServletRequest req) {
        List open = getOpenRequests();
        // A finish with no matching start is ignored.
        if (open.isEmpty())
            return;
        // The record is popped before the cancel check, so a cancelled request still leaves the
        // stack even though nothing is logged.
        HttpRequest request = (HttpRequest) open.remove(open.size() - 1);
        if ("JSP_CANCEL_REQUEST".equals(type))
            return;
        List args = new ArrayList();
        args.add("url=" + request.url);
        args.add("user=" + request.userId);
        // For example, a record created at 1000 ms and finished at 1250 ms yields "duration=250
        // ms".
        args.add("duration=" + (System.currentTimeMillis() - request.startTime) + " ms");
        args.add("servlet=" + servletClassName);
        addIfSet(args, "method=", request.method);
        addIfSet(args, "query=", request.query);
        addIfSet(args, "drs=", request.drs);
        addIfSet(args, "crs=", request.crs);
        addIfSet(args, "error=", request.error);
        ProbeLogger.getInstance().writeLog(0, "PROBE_HTTP_REQUEST", args.toArray());
    }

    public static void errorHttpRequest(String drs, String crs, String errorText) {
        List open = getOpenRequests();
        // The error is only stored here. It reaches the log when finishHttpRequest pops that
        // record.
        if (!open.isEmpty()) {
            ((HttpRequest) open.get(open.size() - 1)).error = errorText;
            return;
        }
        List args = new ArrayList();
        addIfSet(args, "drs=", drs);
        addIfSet(args, "crs=", crs);
        args.add("error=" + errorText);
        ProbeLogger.getInstance().writeLog(0, "PROBE_HTTP_ERROR", args.toArray());
    }

    public static int getServletDepth() {
        return getOpenRequests().size();
    }

    public static String getCurrentUrl() {
        List open = getOpenRequests();
        // Returns null when no request is open on this thread.
        return open.isEmpty() ? null : ((HttpRequest) open.get(open.size() - 1)).url;
    }

    private static List getOpenRequests() {
        return (List) openRequests.get();
    }

    private static void addIfSet(List args, String label, String value) {
        if (value != null)
            args.add(label + value);
    }

    private static class HttpRequest {
        String drs;
        String crs;
        String url;
        String userId;
        String method;
        String query;
        String error;
        long startTime = System.currentTimeMillis();
    }
}
