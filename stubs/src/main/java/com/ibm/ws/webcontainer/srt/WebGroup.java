// Stand-in for WebSphere's WebGroup: a named group serving one web application.
package com.ibm.ws.webcontainer.srt;

import com.ibm.ws.webcontainer.webapp.WebApp;

public class WebGroup {
    private String name;
    private WebApp webApp;

    public WebGroup(String name, WebApp webApp) {
        this.name = name;
        this.webApp = webApp;
    }

    public String getName() {
        return name;
    }

    public WebApp getWebApp() {
        return webApp;
    }
}
