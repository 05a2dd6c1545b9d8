// Stand-in for WebSphere's AdminService: the server's MBeans in a JMX MBeanServer, with the process's names.
package com.ibm.websphere.management;

import com.ibm.ws.management.util.SecurityHelper;
import com.ibm.ws.security.core.SecurityConfig;
import java.security.AccessController;
import java.security.Principal;
import java.util.Iterator;
import java.util.Set;
import javax.management.AttributeList;
import javax.management.InstanceNotFoundException;
import javax.management.MBeanException;
import javax.management.MBeanServer;
import javax.management.MBeanServerFactory;
import javax.management.NotificationFilter;
import javax.management.NotificationListener;
import javax.management.ObjectName;
import javax.management.QueryExp;
import javax.management.ReflectionException;
import javax.security.auth.Subject;

public class AdminService implements AdminClient {
    private String cellName;
    private String nodeName;
    private String processName;
    private String processType;
    /**
     * Each instance creates a new, empty MBeanServer holding only what callers register, unlike
     * WebSphere, whose AdminService exposes the running server's own MBeans.
     */
    private MBeanServer mbeanServer = MBeanServerFactory.newMBeanServer();
    private ObjectName localServer;

    public AdminService(String cellName, String nodeName, String processName, String processType) {
        this.cellName = cellName;
        this.nodeName = nodeName;
        this.processName = processName;
        this.processType = processType;
    }

    public MBeanServer getMBeanServer() {
        return mbeanServer;
    }

    /**
     * localServer stays null until this is called, so getLocalServer and getServerMBean return
     * null before then, unlike WebSphere, which reports the running server's MBean name.
     */
    public void setLocalServer(ObjectName serverMBean) {
        localServer = serverMBean;
    }

    public String getCellName() {
        return cellName;
    }

    public String getNodeName() {
        return nodeName;
    }

    public String getProcessName() {
        return processName;
    }

    public String getProcessType() {
        return processType;
    }

    public ObjectName getLocalServer() {
        return localServer;
    }

    public ObjectName getServerMBean() {
        return localServer;
    }

    public Set queryNames(ObjectName name, QueryExp query) {
        checkCaller();
        return mbeanServer.queryNames(name, query);
    }

    public AttributeList getAttributes(ObjectName name, String[] attributes)
            throws InstanceNotFoundException, ReflectionException {
        checkCaller();
        return mbeanServer.getAttributes(name, attributes);
    }

    public Object invoke(ObjectName name, String operationName, Object[] params, String[] signature)
            throws InstanceNotFoundException, MBeanException, ReflectionException {
        checkCaller();
        return mbeanServer.invoke(name, operationName, params, signature);
    }

    public void addNotificationListener(ObjectName name, NotificationListener listener,
            NotificationFilter filter, Object handback) throws InstanceNotFoundException {
        mbeanServer.addNotificationListener(name, listener, filter, handback);
    }

    private void checkCaller() {
        if (!SecurityHelper.getHelper().isSecurityEnabled()) {
            return;
        }
        Object serverId = SecurityConfig.getConfig().getValue("security.serverId");
        Subject subject = Subject.getSubject(AccessController.getContext());
        if (subject != null) {
            Iterator it = subject.getPrincipals().iterator();
            while (it.hasNext()) {
                if (((Principal) it.next()).getName().equals(serverId)) {
                    return;
                }
            }
        }
        throw new SecurityException("caller is not authenticated as the server id " + serverId);
    }
}
