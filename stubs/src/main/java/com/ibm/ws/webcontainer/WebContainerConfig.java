// Stand-in for WebSphere's WebContainerConfig: the web container's thread pool and owning server.
package com.ibm.ws.webcontainer;

import com.ibm.websphere.management.AdminServiceFactory;

public class WebContainerConfig {
    private ThreadPool threadPool = new ThreadPool();

    public ThreadPool getThreadPool() {
        return threadPool;
    }

    public Object getServer() {
        return AdminServiceFactory.getAdminService();
    }
}
