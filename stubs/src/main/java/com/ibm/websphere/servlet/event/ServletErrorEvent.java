// Stand-in for WebSphere's ServletErrorEvent: a servlet and the error it raised.
package com.ibm.websphere.servlet.event;

import java.util.EventObject;

public class ServletErrorEvent extends EventObject {
    private String servletClassName;
    private Throwable error;

    public ServletErrorEvent(Object source, String servletClassName, Throwable error) {
        super(source);
        this.servletClassName = servletClassName;
        this.error = error;
    }

    public Throwable getError() {
        return error;
    }

    public String getServletClassName() {
        return servletClassName;
    }
}
