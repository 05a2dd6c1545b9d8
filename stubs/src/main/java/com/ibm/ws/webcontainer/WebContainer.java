// Stand-in for WebSphere's WebContainer: the server's web groups and container configuration.
package com.ibm.ws.webcontainer;

import com.ibm.websphere.servlet.event.ServletContextEventSource;
import com.ibm.websphere.servlet.event.ServletErrorListener;
import com.ibm.websphere.servlet.event.ServletInvocationListener;
import com.ibm.ws.webcontainer.srt.WebGroup;
import com.ibm.ws.webcontainer.util.WASSystem;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class WebContainer {
    private static final WebContainer webContainer = new WebContainer();

    private Map webGroups = new LinkedHashMap();
    private WebContainerConfig configuration = new WebContainerConfig();

    public static WebContainer getWebContainer() {
        return webContainer;
    }

    public synchronized Enumeration getWebGroupNames() {
        return Collections.enumeration(new ArrayList(webGroups.keySet()));
    }

    public synchronized WebGroup getWebGroup(String name) {
        return (WebGroup) webGroups.get(name);
    }

    public WebContainerConfig getConfiguration() {
        return configuration;
    }

    public synchronized void addWebGroup(WebGroup group) throws ReflectiveOperationException {
        ServletContextEventSource source = (ServletContextEventSource) group.getWebApp()
                .getAttribute("com.ibm.websphere.servlet.event.ServletContextEventSource");
        for (Iterator it = newListeners("listeners.servlet.invocation").iterator(); it.hasNext(); ) {
            source.addServletInvocationListener((ServletInvocationListener) it.next());
        }
        for (Iterator it = newListeners("listeners.servlet.error").iterator(); it.hasNext(); ) {
            source.addServletErrorListener((ServletErrorListener) it.next());
        }
        webGroups.put(group.getName(), group);
    }

    private static List newListeners(String property) throws ReflectiveOperationException {
        List listeners = new ArrayList();
        String classNames = WASSystem.getProperty(property);
        if (classNames != null && classNames.length() > 0) {
            String[] names = classNames.split(",");
            for (int i = 0; i < names.length; i++) {
                listeners.add(Class.forName(names[i].trim()).newInstance());
            }
        }
        return listeners;
    }
}
