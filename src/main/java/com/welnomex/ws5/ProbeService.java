/*
 * Hooks the probe into a WebSphere server as a custom service. initialize subscribes this object
 * to JMX notifications from the local server MBean. When a j2ee.state.running notification
 * arrives, handleServerStart initializes ProbeSystem and adds the probe listener class names to
 * the web container's listener properties. It then starts the probe controller, starts portal PMI
 * on a portal platform, loads an optional request mapper, and attaches listener instances to each
 * web group's event source. shutdown stops the probe controller and signals the stop through
 * ProbeUtils; stopped notifications take no action.
 */
package com.welnomex.ws5;

import com.welnomex.mapper.RequestMapper;
import com.welnomex.probe.ProbeSystem;
import com.welnomex.probe.ProbeUtils;
import com.welnomex.probe.log.ProbeLogger;
import com.welnomex.wsportal.PortalPmi;
import com.ibm.websphere.management.AdminService;
import com.ibm.websphere.management.AdminServiceFactory;
import com.ibm.websphere.runtime.CustomService;
import com.ibm.websphere.servlet.event.ServletContextEventSource;
import com.ibm.ws.webcontainer.WebContainer;
import com.ibm.ws.webcontainer.srt.WebGroup;
import com.ibm.ws.webcontainer.util.WASSystem;
import com.ibm.ws.webcontainer.webapp.WebApp;

import java.util.Enumeration;
import java.util.Properties;

import javax.management.Notification;
import javax.management.NotificationListener;
import javax.management.ObjectName;
import javax.servlet.ServletContext;

/**
 * ProbeService is a CustomService running on WebSphere server.
 * It listens for the local server's state notifications and starts
 * the probe once the server is running.
 */
public class ProbeService implements CustomService, NotificationListener {

    public static final String COPYRIGHT = "Licensed Materials - Property of IBM\n\n" +
          "\n(C) Copyright IBM Corp. 2005 All Rights Reserved.\n\n" +
          "US Government Users Restricted Rights - Use, duplication or\n" +
          "disclosure restricted by GSA ADP Schedule Contract with IBM Corp.\n\n"+
          "@(#)45   1.5   ppe.probe/src/java/com/welnomex/ws5/ProbeService.java, am_ppe.probe, claret, 20060328161511 3/21/05 13:12:12\n";

    private static final String copyright="(c) 2002 Welnomex Systems Corp.  All Rights Reserved";

    private boolean debug = true;
    public ProbeService()
    {
        String logKey="PROBESERVICE_CONSTRUCTED";
        ProbeLogger.getInstance().writeLog(0, logKey, new Object[] {"(ProbeService)"});
    }
    /**
     * Logs the RMI codebase system property, then subscribes for server notifications.
     * registerJMXClient catches its own exceptions, so this method does not throw from that step.
     */
    public void initialize(Properties properties)
       throws Exception
    {
        String logKey="PROBESERVICE_CODEBASE_PROPERTY";
        ProbeLogger.getInstance().writeLog(0, logKey, new Object[] {System.getProperty("java.rmi.server.codebase")});
        logKey="PROBESERVICE_REGISTERING";
        ProbeLogger.getInstance().writeLog(0, logKey, new Object[] {"(ProbeService)"});
        registerJMXClient();
        logKey="PROBESERVICE_REGISTERING_SUCCESS";
        ProbeLogger.getInstance().writeLog(0, logKey, new Object[] {"(ProbeService)"});
    }
	/**
	 * Looks up the AdminService and the local server MBean, logging and stopping if either is
	 * missing. The listener is added with no filter and no handback, so handleNotification sees
	 * every notification from that MBean with a null handback object.
	 */
	private void registerJMXClient()
	{
		try {
			String logKey;
			AdminService adminService=AdminServiceFactory.getAdminService();
			if(adminService == null)
			{
				logKey="PROBESERVICE_CREATE_ADMINSERVICE_FAILED";
				ProbeLogger.getInstance().writeLog(0, logKey, new Object[] {"(ProbeService)"});
				return;
			}
            logKey="PROBESERVICE_CREATE_ADMINSERVICE";
			ProbeLogger.getInstance().writeLog(0, logKey, new Object[] {"(ProbeService)"});
            ObjectName serverMBean=adminService.getLocalServer();
            if(serverMBean !=null)
			{
				logKey="PROBESERVICE_LOCALSERVER_INFO";
				ProbeLogger.getInstance().writeLog(0, logKey, new Object[] {serverMBean.getDomain(),serverMBean.getKeyPropertyListString(),serverMBean.getCanonicalName()});
 	            logKey="PROBESERVICE_LOCALSERVER_REGISTERING_MBEAN";
                ProbeLogger.getInstance().writeLog(0, logKey, new Object[] {"."});
				adminService.addNotificationListener(serverMBean, this, null, null);
                ProbeLogger.getInstance().writeLog(0, logKey, new Object[] {"successful"});
 			} else {
				logKey="PROBESERVICE_LOCALSERVER_NOT_FOUND";
			    ProbeLogger.getInstance().writeLog(0, logKey, new Object[] {"."});
			}
		} catch(Exception ignore) {
			String logKey="PROBESERVICE_LOCALSERVER_REGESTERING_EXCEPTION";
            ProbeLogger.getInstance().writeLog(0, logKey, new Object[] {ignore.getMessage() + " " + ignore.getLocalizedMessage()});
		}
	}
	/**
	 * Stops the probe controller before notifying ProbeUtils. Any exception is logged at level -2
	 * and not rethrown.
	 */
	public void shutdown()
		throws Exception
	{
        try {
                String logKey="PROBESERVICE_SHUTDOWN";
                ProbeLogger.getInstance().writeLog(0, logKey, new Object[] {"."});
                ProbeSystem.stopProbeController();
         		ProbeUtils.notifyCustomServiceStop();
        } catch(Exception e) {
                String logKey="PROBESERVICE_SHUTDOWN_EXCEPTION";
                ProbeLogger.getInstance().writeLog(-2, logKey, new Object[] {e});
        }
	}
/**
 * Reads the first static field declared by cls whose type is exactly java.util.Properties, forcing
 * access with setAccessible. It returns null when no such field exists or reading it fails. The
 * result is the field's own object, so edits to it change that class's settings.
 */
private Properties getSystemProperties(Class cls)
{
    java.lang.reflect.Field[] fields = cls.getDeclaredFields();
    for (int i = 0; i < fields.length; i++) {
        if (java.lang.reflect.Modifier.isStatic(fields[i].getModifiers()) && fields[i].getType() == Properties.class) {
            fields[i].setAccessible(true);
            try {
                return (Properties) fields[i].get(null);
            } catch (IllegalAccessException e) {
                return null;
            }
        }
    }
    return null;
}

/**
 * Dispatches on the notification type, compared case-insensitively: running starts the probe,
 * stopped goes to a no-op handler, and anything else is ignored. A null notification is skipped.
 * Every Throwable is logged, printed and followed by a stdout flush, so none propagates to the
 * notifier.
 */
public void handleNotification(Notification notification, Object object)
	{
		try
        {
            if (notification == null) return;
            String eventType=notification.getType();
            if(eventType.equalsIgnoreCase("j2ee.state.running" ))
            {
                handleServerStart(notification, object);
            } else {
                if (eventType.equalsIgnoreCase("j2ee.state.stopped") )
                {
                    handleServerStopped(notification, object);
                }
             } //end else
        } catch( Throwable exc) {
            String logKey="PROBESERVICE_HANDLE_NOTIFICATION";
            ProbeLogger.getInstance().writeLog(-2, logKey, new Object[] {exc});
            exc.printStackTrace();
            System.out.flush();
        }
	}

    /**
     * Order matters: ProbeSystem.initialize must succeed before any listener is added or the
     * controller is started, and on failure nothing else happens. The request mapper is set before
     * registerServletInvocListeners, so the attached listeners map requests from their first
     * event.
     */
    private void handleServerStart(Notification notification, Object object)
    {
       String logKey="PROBESERVICE_SERVER_STARTED";
       ProbeLogger.getInstance().writeLog(0, logKey, new Object[] {"."});
       WASServer server=new WASServer();
       if (!ProbeSystem.initialize(server)){
           logKey="PROBESERVICE_SERVER_FAILED_TOSTART";
           ProbeLogger.getInstance().writeLog(0, logKey, new Object[] {"."});
           return;
       }
   	   addServletInvocationListener("com.welnomex.ws5.ProbeListener");
   	   addServletErrorListener("com.welnomex.ws5.ProbeErrorListener");
       //Start Probe Controller
       ProbeSystem.startProbeController();
       logKey="PROBESERVICE_SERVER_STARTED";
       ProbeLogger.getInstance().writeLog(0, logKey, new Object[] {"."});
       // The platform string "WS,P" marks a portal server, the same test ProbeListener uses to set
       // its portal mode.
       if(server != null &&
          server.getAppServerPlatform().equalsIgnoreCase("WS,P")
         )
       {
                PortalPmi portalPmi=PortalPmi.getInstance();
                portalPmi.start();
                logKey="PROBESERVICE_PORTAL_STARTING";
                ProbeLogger.getInstance().writeLog(0,logKey , new Object[] {"..."});
       }
       //Load the optional request mapper and register servlet listeners
       //for the running servlet instances
       try {
		  // The welnomex.requestmapper system property names the mapper class, which needs a
		  // public no-argument constructor. If loading fails, the error is logged and no mapper is
		  // set, but listener registration still runs. One mapper instance is shared by
		  // ProbeListener and PortalPmi.
		  String mapperClassName = System.getProperty("welnomex.requestmapper");
		  if(mapperClassName != null) {
			  try {
				  RequestMapper mapper = (RequestMapper) Class.forName(mapperClassName).newInstance();
				  ProbeListener.setRequestMapper(mapper);
                	  PortalPmi.getInstance().setRequestMapper(mapper);
			  } catch(Exception e) {
					ProbeLogger.getInstance().writeLog(-2,"ERROR",new Object[] { e });
			  }
		  }
       	  registerServletInvocListeners();
       }catch(Throwable e)
       {
       	  e.printStackTrace();
          logKey="PROBESERVICE_PORTAL_START_EXCEPTION";
                ProbeLogger.getInstance().writeLog(-2,
			                            	           logKey, new Object[] {e});
       }
    } //end handleServerStart()


    /**
     * Attaches one shared ProbeListener and one shared ProbeErrorListener to the event source of
     * every web group's WebApp. As a result, the JSP counters in that single ProbeListener serve
     * all applications. A group that is null, lacks the event-source attribute or throws is
     * skipped, and a failure before the loop is logged under a single key.
     */
    private void registerServletInvocListeners()
    {
       try {
		   		   //register the probe listeners with each
				   //servlet context
				   WebContainer webCon = WebContainer.getWebContainer();
				   Enumeration wbGrpNamesIter = webCon.getWebGroupNames();
				   ProbeListener listener = new ProbeListener();
				   ProbeErrorListener errorListener=new ProbeErrorListener();
					while( wbGrpNamesIter.hasMoreElements()  ) {
					    try {
						String webGrpName = (String)wbGrpNamesIter.nextElement();
						WebGroup webGroup = webCon.getWebGroup(webGrpName);
						if( webGroup != null ) {
							WebApp webApp = webGroup.getWebApp();
							 // WebApp is used directly as the ServletContext from which the
							 // event-source attribute is read.
							 ServletContext cxt = webApp;
                                   ServletContextEventSource  cxtEvtSrc = (ServletContextEventSource) cxt.
                                                                       getAttribute("com.ibm.websphere.servlet.event.ServletContextEventSource");
                                   if( cxtEvtSrc != null )
									{
								           cxtEvtSrc.addServletInvocationListener( listener );
								           cxtEvtSrc.addServletErrorListener( errorListener );
								           String logKey="PROBESERVICE_REGISTER_SERVLET";
                                           ProbeLogger.getInstance().writeLog(0,
                                                                              logKey, new Object[] { webGrpName,cxt.getServletContextName() });

									}
                        }
                      }catch(Throwable ignore)
					  {
					      continue;
					  }
						}
	} catch(Throwable ignore) {
		String logKey="PROBESERVICE_REGISTER_SERVLET_EXCEPTION";
        ProbeLogger.getInstance().writeLog(0,
                                           logKey, new Object[] {"."});
      }

    } // end registerServletInvocListeners
    /**
     * Stop notifications are accepted but trigger no work; stopping the controller happens in
     * shutdown.
     */
    private void handleServerStopped(Notification notification, Object object)
    {
        return;
    }

/**
 * Appends className to the comma-separated listeners.servlet.invocation value in WASSystem's
 * static Properties. Example: an empty value becomes "com.welnomex.ws5.ProbeListener", while "a.X"
 * becomes "a.X,com.welnomex.ws5.ProbeListener". No duplicate check is made, so a second call
 * appends the name again. If no Properties field is found, nothing changes.
 */
public void addServletInvocationListener(String className)
{
    try
    {
        Properties props = getSystemProperties(WASSystem.class);
        if(props != null)
        {
            String value = props.getProperty("listeners.servlet.invocation", "");
            if(value.length() != 0)
                value = value + ",";
            value = value + className;
            props.setProperty("listeners.servlet.invocation", value);
        }
    }
    catch(Exception e) { ProbeLogger.getInstance().writeLog(-2,"ERROR",new Object[] { e }); }
}	

/**
 * Applies the same append rule to listeners.servlet.error, the property through which
 * ProbeErrorListener is registered. Errors are logged at level -2 rather than thrown.
 */
public void addServletErrorListener(String className)
{
    try
    {
        Properties props = getSystemProperties(WASSystem.class);
        if(props != null)
        {
            String value = props.getProperty("listeners.servlet.error", "");
            if(value.length() != 0)
                value = value + ",";
            value = value + className;
            props.setProperty("listeners.servlet.error", value);
        }
    }
    catch(Exception e) { ProbeLogger.getInstance().writeLog(-2,"ERROR",new Object[] { e }); }
}


}
