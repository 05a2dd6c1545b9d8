// Stand-in for WebSphere's WebApp: a servlet context that fires servlet invocation and error events.
package com.ibm.ws.webcontainer.webapp;

import com.ibm.websphere.servlet.event.ServletContextEventSource;
import com.ibm.websphere.servlet.event.ServletErrorEvent;
import com.ibm.websphere.servlet.event.ServletInvocationEvent;
import java.io.IOException;
import javax.servlet.Servlet;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import org.springframework.mock.web.MockServletContext;

public class WebApp extends MockServletContext {
    private static final String EVENT_SOURCE = "com.ibm.websphere.servlet.event.ServletContextEventSource";

    public WebApp(String contextPath, String displayName) {
        setContextPath(contextPath);
        setServletContextName(displayName);
        setAttribute(EVENT_SOURCE, new ServletContextEventSource());
    }

    /**
     * Runs the servlet object it is handed, with no URI mapping or filters, and fires start, error
     * and finish events around that call, whereas WebSphere's WebApp picks the servlet for a
     * request itself.
     */
    public void service(String servletClassName, Servlet servlet, HttpServletRequest request,
            HttpServletResponse response) throws ServletException, IOException {
        ServletContextEventSource source = (ServletContextEventSource) getAttribute(EVENT_SOURCE);
        ServletInvocationEvent event = new ServletInvocationEvent(this, servletClassName, request, response);
        source.fireServletStartService(event);
        try {
            servlet.service(request, response);
        } catch (ServletException | IOException | RuntimeException e) {
            source.fireServletServiceError(new ServletErrorEvent(this, servletClassName, e));
            throw e;
        } finally {
            source.fireServletFinishService(event);
        }
    }
}
