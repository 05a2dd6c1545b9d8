// Stand-in for WebSphere's ServletContextEventSource: a web application's servlet event listeners.
package com.ibm.websphere.servlet.event;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ServletContextEventSource {
    private List invocationListeners = new CopyOnWriteArrayList();
    private List errorListeners = new CopyOnWriteArrayList();

    public void addServletInvocationListener(ServletInvocationListener l) {
        invocationListeners.add(l);
    }

    public void addServletErrorListener(ServletErrorListener l) {
        errorListeners.add(l);
    }

    public void fireServletStartService(ServletInvocationEvent e) {
        for (Iterator it = invocationListeners.iterator(); it.hasNext(); ) {
            ((ServletInvocationListener) it.next()).onServletStartService(e);
        }
    }

    public void fireServletFinishService(ServletInvocationEvent e) {
        for (Iterator it = invocationListeners.iterator(); it.hasNext(); ) {
            ((ServletInvocationListener) it.next()).onServletFinishService(e);
        }
    }

    public void fireServletServiceError(ServletErrorEvent e) {
        for (Iterator it = errorListeners.iterator(); it.hasNext(); ) {
            ((ServletErrorListener) it.next()).onServletServiceError(e);
        }
    }
}
