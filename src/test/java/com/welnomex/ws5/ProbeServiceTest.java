/*
 * Checks the probe's custom service lifecycle: starting it enables the probe, names this package's
 * listener classes in WebSphere system properties and instruments every web group, including one
 * added afterwards; shutdown disables the probe and logs a stop record. failOn drives a servlet
 * that always throws on a given group, so each instrumented call leaves a request record with an
 * error field.
 */
package com.welnomex.ws5;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.websphere.runtime.CustomService;
import com.ibm.ws.webcontainer.WebContainer;
import com.ibm.ws.webcontainer.srt.WebGroup;
import com.ibm.ws.webcontainer.util.WASSystem;
import com.ibm.ws.webcontainer.webapp.WebApp;
import com.welnomex.ProbeLog;
import com.welnomex.probe.ProbeSystem;
import example.WebSphereExample;
import java.util.Arrays;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

@ExtendWith(ProbeLog.class)
class ProbeServiceTest {

    @Test
    void runningStateStartsProbeOnEveryWebAppAndShutdownStopsIt() throws Exception {
        CustomService service = WebSphereExample.startProbe();

        assertTrue(ProbeSystem.isProbeEnabled());
        // The invocation and error listener class names are published as WebSphere system
        // properties.
        assertEquals("com.welnomex.ws5.ProbeListener", WASSystem.getProperty("listeners.servlet.invocation"));
        assertEquals("com.welnomex.ws5.ProbeErrorListener", WASSystem.getProperty("listeners.servlet.error"));
        failOn("OrdersWeb", "/orders/pay");
        failOn("ShopWeb", "/shop/pay");
        // LateWeb is added after the service started, yet its failing request is still logged, so
        // instrumentation also reaches groups added later.
        WebContainer.getWebContainer().addWebGroup(new WebGroup("LateWeb", new WebApp("/late", "Late")));
        failOn("LateWeb", "/late/pay");
        // Records appear in call order, each carrying the message of the thrown ServletException.
        assertEquals(Arrays.asList(
                "url=http://localhost/orders/pay, user=null, servlet=com.acme.PayServlet, method=GET, error=javax.servlet.ServletException: declined",
                "url=http://localhost/shop/pay, user=null, servlet=com.acme.PayServlet, method=GET, error=javax.servlet.ServletException: declined",
                "url=http://localhost/late/pay, user=null, servlet=com.acme.PayServlet, method=GET, error=javax.servlet.ServletException: declined"),
                ProbeLog.timeless("PROBE_HTTP_REQUEST"));

        ProbeLog.clear();
        // After shutdown the same failing call must leave no request or error record, and exactly
        // one stop record is logged.
        service.shutdown();
        failOn("ShopWeb", "/shop/pay");
        assertFalse(ProbeSystem.isProbeEnabled());
        assertEquals(1, ProbeLog.records("PROBE_CUSTOMSERVICE_STOPPED").size());
        assertEquals(0, ProbeLog.records("PROBE_HTTP_REQUEST").size());
        assertEquals(0, ProbeLog.records("PROBE_HTTP_ERROR").size());
    }

    private static void failOn(String webGroup, String uri) {
        // Looks up the group's app and asserts the servlet's ServletException propagates out of
        // service.
        WebApp app = WebContainer.getWebContainer().getWebGroup(webGroup).getWebApp();
        assertThrows(ServletException.class, () -> app.service("com.acme.PayServlet", new HttpServlet() {
            protected void service(HttpServletRequest req, HttpServletResponse resp) throws ServletException {
                throw new ServletException("declined");
            }
        }, new MockHttpServletRequest(app, "GET", uri), new MockHttpServletResponse()));
    }
}
