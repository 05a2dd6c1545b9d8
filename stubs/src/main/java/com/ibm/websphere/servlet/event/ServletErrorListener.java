// Stand-in for WebSphere's ServletErrorListener: told when a servlet fails.
package com.ibm.websphere.servlet.event;

public interface ServletErrorListener {
    void onServletInitError(ServletErrorEvent e);

    void onServletServiceError(ServletErrorEvent e);

    void onServletDestroyError(ServletErrorEvent e);

    void onServletServiceDenied(ServletErrorEvent e);
}
