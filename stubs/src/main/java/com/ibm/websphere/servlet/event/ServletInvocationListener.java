// Stand-in for WebSphere's ServletInvocationListener: told when a servlet starts and finishes a request.
package com.ibm.websphere.servlet.event;

public interface ServletInvocationListener {
    void onServletStartService(ServletInvocationEvent event);

    void onServletFinishService(ServletInvocationEvent event);
}
