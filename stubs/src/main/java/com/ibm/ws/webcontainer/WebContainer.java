// Stand-in for WebSphere's WebContainer: the server's web groups and container configuration.
package com.ibm.ws.webcontainer;

import com.ibm.ws.webcontainer.srt.WebGroup;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;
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

    public synchronized void addWebGroup(WebGroup group) {
        webGroups.put(group.getName(), group);
    }
}
