/*
 * Turns WebSphere servlet invocation events into probe HTTP request start and finish reports, with
 * extra bookkeeping for JSP dispatch. Each listener instance keeps two counters keyed by the
 * current thread's hash code: how deeply JspServlet is active, and how many other servlets started
 * while it was active. Servlets other than JspServlet are reported through processServletStart and
 * processServletFinish. These consult the optional RequestMapper and, on a portal server, suppress
 * the portal engine servlet and the JSP call that follows it. Static state (mapper, listener flag,
 * portal flag) is shared by every instance and set by setRequestMapper, useServletListener and the
 * static initializer.
 */
package com.welnomex.ws5;

import com.welnomex.command.CommandAgent;
import com.welnomex.mapper.MappedRequest;
import com.welnomex.mapper.RequestMapper;
import com.welnomex.probe.AppServer;
import com.welnomex.probe.ProbeController;
import com.welnomex.probe.ProbeSystem;
import com.welnomex.probe.ProbeUtils;
import com.welnomex.probe.log.ProbeLogger;
import com.welnomex.wsportal.PortalUtils;
import com.ibm.websphere.servlet.event.ServletInvocationEvent;
import com.ibm.websphere.servlet.event.ServletInvocationListener;

import java.util.Hashtable;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ProbeListener implements ServletInvocationListener {

    public static final String COPYRIGHT = "Licensed Materials - Property of IBM\n\n" +
          "\n(C) Copyright IBM Corp. 2005 All Rights Reserved.\n\n" +
          "US Government Users Restricted Rights - Use, duplication or\n" +
          "disclosure restricted by GSA ADP Schedule Contract with IBM Corp.\n\n"+
          "@(#)44   1.3   ppe.probe/src/java/com/welnomex/ws5/ProbeListener.java, am_ppe.probe, claret, 20060328161511 3/12/05 15:44:43\n";

    private   static final String copyright="(c) 2002 Welnomex Systems Corp.  All Rights Reserved";
    private   static final String jspServlet = "com.ibm.ws.webcontainer.jsp.servlet.JspServlet";
    private   static final String wpsServlet = "com.ibm.wps.engine.Servlet";
    private   static       boolean debug = false;
    private   static RequestMapper mapper = null;
    //used to keep trace of actual request and nested requests
    //  made by JspServlet for actual request
    private Hashtable  parentJspRequests       = new Hashtable (100);
    private Hashtable  nestedJspRequests       = new Hashtable (100);


    public static void setRequestMapper(RequestMapper newmapper)
    {
         mapper = newmapper;
    }
    /**
     * JspServlet only increments the thread's JSP depth and is not reported. Any other servlet
     * bumps the nested count if a JSP is active on the thread, then is reported. Example: a JSP
     * starts (depth 1), then an included servlet starts (nested 1) and is reported.
     */
    public void onServletStartService(ServletInvocationEvent event)
    {
       if (!useServletListenerFlag)  return;
       if(!ProbeSystem.isProbeEnabled())
       {
           return;
       }
       // When ProbeSystem.mod_level is at most 1001, the controller can veto creating this
       // request, and then no counter changes.
       if (ProbeSystem.mod_level <= 1001) {
           if ( ProbeController.shouldSkipCreatingNestedRequest() )  {
               return;
           }
       }
       // Counters are keyed by the thread's hash code, so the start and finish of one request must
       // arrive on the same thread to pair up.
       Integer hashCode = new Integer(Thread.currentThread().hashCode());
       Integer value = (Integer) parentJspRequests.get(hashCode);
       if(jspServlet.equals(event.getServletClassName()))
       {
           if (value == null)
           {
               value = new Integer(1);
           } else
           {
              value = new Integer (value.intValue() + 1);
           }
           parentJspRequests.put( hashCode, value);
       } else {  //not JspServlet
          //check if JspServlet is servicing the thread at this time
          //TODO: we have to figure out if this servlet is indeed called
          //     by JspServlet. Since Websphere does not explicitly provide
          //     any parent context, we have to rely on other mechanism.
          //     For now, we check if JspServlet already servicing on that
          //     thread at that time.
          if (value != null)  {
              Integer stackdepth = (Integer) nestedJspRequests.get(hashCode);
              if (stackdepth == null)
              {
                  stackdepth = new Integer(1);
              } else {
                  stackdepth = new Integer (stackdepth.intValue() + 1);
              }
              nestedJspRequests.put( hashCode, stackdepth);
          }
          processServletStart (event.getRequest(),  event.getResponse(), event.getServletClassName());
       }
    }
    /**
     * The finish mirrors the start. JspServlet decrements its depth, and when the outermost JSP
     * (depth 1) finishes its entry is dropped. If a nested count is still present then, it is
     * cleared and a JSP_CANCEL_REQUEST finish is sent. Example: JSP start, included servlet start,
     * then JSP finish with no finish for the included servlet leaves nested at 1, so the cancel is
     * sent.
     */
    public void onServletFinishService(ServletInvocationEvent event)
    {
       if (!useServletListenerFlag)  return;
       if(!ProbeSystem.isProbeEnabled()){
           return;
       }
       if (ProbeSystem.mod_level <= 1001) {
           if ( ProbeController.shouldSkipDeletingNestedRequest() )  {
               return;
           }
       }
       Integer hashCode = new Integer(Thread.currentThread().hashCode());
       Integer value = (Integer) parentJspRequests.get(hashCode);
       if(jspServlet.equals(event.getServletClassName()))
       {
           // A JSP finish with no recorded start on this thread is ignored.
           if (value == null) return;
           if(value.intValue() == 1)
           {
              parentJspRequests.remove(hashCode);
              if (nestedJspRequests.containsKey(hashCode))
              {
                  nestedJspRequests.remove(hashCode);
                  CommandAgent.finishHttpRequest("JSP_CANCEL_REQUEST", event.getServletClassName());
              }
           } else {
              parentJspRequests.put( hashCode, new Integer(value.intValue() -1));
           } //end if ()
        }
        else
        {  //not JspServlet
          //check if JspServlet is servicing the thread at this time
          //TODO: we have to figure out if this servlet is indeed called
          //     by JspServlet. Since Websphere does not explicitly provide
          //     any parent context, we have to rely on other mechanism.
          //     For now, we check if JspServlet already servicing on that
          //     thread at that time.
          if (value != null)  {
              //this nested request occurred while servicing a JspServlet,
              //try to decrement  nestedJspRequests count
              Integer stackdepth = (Integer) nestedJspRequests.get(hashCode);
              // Nested counts step down from 2 to 1 by decrement, and from 1 the entry is removed,
              // so a fully unwound thread leaves no entry behind. The servlet is reported as
              // finished either way.
              if (stackdepth != null)
              {
                  if(stackdepth.intValue() == 1)
                  {
                      nestedJspRequests.remove(hashCode);
                  } else {
                      nestedJspRequests.put( hashCode, new Integer(stackdepth.intValue() - 1));
                  }
              } //end if(stackdepth...)
          } //end if(value...)
          processServletFinish(event.getRequest(), event.getResponse(), event.getServletClassName());
       } //endif(jspServlet...)
    }
/**
 * When false, both invocation callbacks return at once; because the flag is static it applies to
 * every listener instance.
 */
private static boolean useServletListenerFlag=true;
/**
 * Turning the listener off also switches CommandAgent to HTTP details via useHttpDetails(true);
 * turning it on changes nothing else.
 */
public static void useServletListener(boolean flag)
{
  useServletListenerFlag=flag;
  if (!flag) CommandAgent.useHttpDetails(true);
}


/**
 * Reports a request start. It returns without reporting when the probe is off or the request is
 * null (the null case is logged). Any Throwable is logged at level -2 instead of being thrown.
 */
public static void processServletStart(HttpServletRequest req, HttpServletResponse resp, String servletClassName)
{
    try {
        if (!ProbeSystem.isProbeEnabled()){
            return;
        }
        if(req == null)
        {
            String logKey="PROBE_WS_PROBELISTENER_MESSAGE";
            ProbeLogger.getInstance().writeLog(0, logKey, new Object[] {"HttpRequest is NULL"});
            return;
        }
        // On a portal server the portal engine servlet is never reported itself. Instead it marks
        // the thread, so the next JspServlet start on that thread is skipped once and clears the
        // mark.
        if (isPortal) {
            if ( servletClassName.equalsIgnoreCase(wpsServlet) ){
                wpsServletStarted.set(new Boolean (true));
                return;
            }
            if ( servletClassName.equalsIgnoreCase( jspServlet ) ) {
                // The ThreadLocal's initialValue yields false, so a thread that never saw the
                // portal servlet reads false here rather than null.
                boolean started=((Boolean)wpsServletStarted.get()).booleanValue();
                if(started) {
                    wpsServletStarted.set(new Boolean (false));
                    return;
                }
            }
        }

        String userId = ProbeUtils.getUserId(req);
        // An absent request URL is reported as an empty string.
        String reqURL = "";
        if(req.getRequestURL() != null)
        {
            reqURL = req.getRequestURL().toString();
        }

        // With a mapper set, its MappedRequest supplies the DRS and CRS values; without one, both
        // are null.
        if(mapper != null)
        {
            MappedRequest map = mapper.mapRequest(servletClassName,req);
            CommandAgent.startHttpRequest(map.getDRS(), map.getCRS(), reqURL, req, userId);
        } else {
            CommandAgent.startHttpRequest(null, null, reqURL, req, userId);

        } // end else
    } catch(Throwable e) {
             String logKey="PROBE_WS_PROBELISTENER_EXCEPTION";
                       ProbeLogger.getInstance().writeLog(-2,
                                            logKey, new Object[] {e});
    }
}
/**
 * Reports a request finish under the name "request", with the same early returns and Throwable
 * logging as processServletStart.
 */
public static void processServletFinish(HttpServletRequest req, HttpServletResponse resp, String servletClassName)
{
    try {
        if (!ProbeSystem.isProbeEnabled()){
            return;
        }
        if(req == null)
        {
            String logKey="PROBE_WS_PROBELISTENER_MESSAGE";
            ProbeLogger.getInstance().writeLog(0, logKey, new Object[] {"HttpRequest is NULL"});
            return;
        }
        // On a portal server, a JspServlet finish is dropped when PortalUtils reports servlet
        // depth 0. The portal engine servlet's finish is always dropped, matching its unreported
        // start.
        if (isPortal) {
            if ( servletClassName.equalsIgnoreCase( jspServlet ) ) {
                int servletDepth=PortalUtils.getServletDepth();
                if(servletDepth == 0) return;
            }
            if ( servletClassName.equalsIgnoreCase(wpsServlet )) return;

        }
        CommandAgent.finishHttpRequest("request", servletClassName, req);
    } catch(Throwable e) {
             String logKey="PROBE_WS_PROBELISTENER_EXCEPTION";
                       ProbeLogger.getInstance().writeLog(-2,
                                            logKey, new Object[] {e});
    }
}

/**
 * Set only by the static initializer; it stays false if the app server is unknown or the lookup
 * fails.
 */
private static boolean isPortal = false;


private static ThreadLocal wpsServletStarted = new ThreadLocal() {
  protected Object initialValue() {
    return new Boolean (false);
  }
};

/**
 * Runs once when the class loads. It sets isPortal when the platform string equals "WS,P" ignoring
 * case, and enables HTTP details; a failure is printed and leaves the defaults.
 */
static
{
    try{
        final AppServer appServer = ProbeSystem.getAppServer();
        if (appServer != null) isPortal = appServer.getAppServerPlatform().equalsIgnoreCase("WS,P");
        CommandAgent.useHttpDetails(true);
    }catch(Throwable e)
    {
        e.printStackTrace();
    }
}
} // end class
