// Stand-in for WebSphere's ServletInvocationEvent: one servlet's handling of one request.
package com.ibm.websphere.servlet.event;

import java.util.EventObject;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ServletInvocationEvent extends EventObject {
    private String servletClassName;
    private HttpServletRequest request;
    private HttpServletResponse response;

    public ServletInvocationEvent(Object source, String servletClassName, HttpServletRequest request,
            HttpServletResponse response) {
        super(source);
        this.servletClassName = servletClassName;
        this.request = request;
        this.response = response;
    }

    public String getServletClassName() {
        return servletClassName;
    }

    public HttpServletRequest getRequest() {
        return request;
    }

    public HttpServletResponse getResponse() {
        return response;
    }
}
