/*
 * Tests that the probe's servlet listener, installed by the example WebSphere start-up, records
 * one PROBE_HTTP_REQUEST per outermost servlet call on a thread, with drs and crs fields taken
 * from the nested Mapper. Each test drives WebApp.service with anonymous servlets that can include
 * another servlet or throw, then compares what ProbeLog collected. The shared static shop app is
 * looked up once in startProbe and used by every test and helper.
 */
package com.welnomex.ws5;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.ibm.websphere.servlet.event.ServletInvocationEvent;
import com.ibm.ws.webcontainer.WebContainer;
import com.ibm.ws.webcontainer.webapp.WebApp;
import com.welnomex.ProbeLog;
import com.welnomex.mapper.MappedRequest;
import com.welnomex.mapper.RequestMapper;
import example.WebSphereExample;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

@ExtendWith(ProbeLog.class)
class ProbeListenerTest {

    /**
     * Servlet class name under which, as these tests show, no request record is opened; only
     * servlets it includes, or its own failure, get logged.
     */
    private static final String JSP = "com.ibm.ws.webcontainer.jsp.servlet.JspServlet";
    private static WebApp shop;

    /**
     * Gives every request drs "shop" and crs equal to the simple class name:
     * "com.acme.CartServlet" has its last dot before "CartServlet", so substring from that index
     * plus one yields "CartServlet"; a name with no dot gives -1 + 1 = 0 and is kept whole.
     */
    public static class Mapper implements RequestMapper {
        public MappedRequest mapRequest(String servletClassName, HttpServletRequest req) {
            return new MappedRequest("shop", servletClassName.substring(servletClassName.lastIndexOf('.') + 1));
        }
    }

    @BeforeAll
    static void startProbe() throws Exception {
        // Set before startProbe so the mapper is in place when the probe starts; the expected
        // records depend on its drs and crs fields.
        System.setProperty("welnomex.requestmapper", Mapper.class.getName());
        WebSphereExample.startProbe();
        // The ShopWeb group's app, used as servlet context and service entry point by all tests.
        shop = WebContainer.getWebContainer().getWebGroup("ShopWeb").getWebApp();
    }

    @Test
    void servedRequestIsRecordedWithMappingUserMethodAndQuery() throws Exception {
        MockHttpServletRequest req = request("/shop/cart");
        req.setRemoteUser("bob");
        req.setQueryString("item=7");
        req.setServerPort(9080);
        shop.service("com.acme.CartServlet", servlet(null, null), req, new MockHttpServletResponse());

        // The URL is built from scheme, host, the port 9080 set above and the URI; the user and
        // query fields come from the remote user and query string set on the request.
        assertEquals(Collections.singletonList("url=http://localhost:9080/shop/cart, user=bob, "
                + "servlet=com.acme.CartServlet, method=GET, query=item=7, drs=shop, crs=CartServlet"), ProbeLog.timeless("PROBE_HTTP_REQUEST"));
    }

    @Test
    void servletErrorMarksOpenRequestOrIsReportedAlone() {
        // StockServlet opens a request, so its failure is added to that record as an error field;
        // the JSP failure has no open request and is logged only as PROBE_HTTP_ERROR.
        assertThrows(ServletException.class, () -> serve("com.acme.StockServlet", servlet(null, "out of stock")));
        assertThrows(ServletException.class, () -> serve(JSP, servlet(null, "jsp failed")));

        assertEquals(Collections.singletonList("url=http://localhost/shop/x, user=null, servlet=com.acme.StockServlet, "
                + "method=GET, drs=shop, crs=StockServlet, error=javax.servlet.ServletException: out of stock"), ProbeLog.timeless("PROBE_HTTP_REQUEST"));
        assertEquals(Collections.singletonList("error=javax.servlet.ServletException: jsp failed"), ProbeLog.records("PROBE_HTTP_ERROR"));
    }

    @Test
    void onlyOutermostServletRequestOfThreadIsRecorded() throws Exception {
        // PageServlet includes HeaderServlet on the same thread, so only PageServlet is logged;
        // the later FooterServlet call shows the outer request was closed and a new one opens.
        serve("com.acme.PageServlet", servlet("com.acme.HeaderServlet", null));
        serve("com.acme.FooterServlet", servlet(null, null));

        assertEquals(Arrays.asList(
                "url=http://localhost/shop/x, user=null, servlet=com.acme.PageServlet, method=GET, drs=shop, crs=PageServlet",
                "url=http://localhost/shop/x, user=null, servlet=com.acme.FooterServlet, method=GET, drs=shop, crs=FooterServlet"),
                ProbeLog.timeless("PROBE_HTTP_REQUEST"));
    }

    @Test
    void jspServletOpensNoRequestAndCancelsNestedRequestLeftOpen() throws Exception {
        // The JSP opens nothing, so the ItemServlet it includes becomes the outermost recorded
        // request.
        serve(JSP, servlet("com.acme.ItemServlet", null));
        assertEquals(Collections.singletonList("url=http://localhost/shop/x, user=null, "
                + "servlet=com.acme.ItemServlet, method=GET, drs=shop, crs=ItemServlet"), ProbeLog.timeless("PROBE_HTTP_REQUEST"));

        ProbeLog.clear();
        // Drives the listener directly: JSP start, ItemServlet start, then JSP finish with no
        // ItemServlet finish, leaving the nested request open. Finishing the JSP cancels it, so
        // nothing is logged, and the following CartServlet call is recorded normally, showing no
        // open request stays on the thread.
        ProbeListener listener = new ProbeListener();
        MockHttpServletRequest req = request("/shop/x");
        listener.onServletStartService(new ServletInvocationEvent(shop, JSP, req, null));
        listener.onServletStartService(new ServletInvocationEvent(shop, "com.acme.ItemServlet", req, null));
        listener.onServletFinishService(new ServletInvocationEvent(shop, JSP, req, null));
        assertEquals(0, ProbeLog.timeless("PROBE_HTTP_REQUEST").size());
        serve("com.acme.CartServlet", servlet(null, null));
        assertEquals(Collections.singletonList("url=http://localhost/shop/x, user=null, "
                + "servlet=com.acme.CartServlet, method=GET, drs=shop, crs=CartServlet"), ProbeLog.timeless("PROBE_HTTP_REQUEST"));
    }

    private static MockHttpServletRequest request(String uri) {
        return new MockHttpServletRequest(shop, "GET", uri);
    }

    /**
     * Every call served here uses the URI /shop/x, which is why the expected URLs all end in it.
     */
    private static void serve(String servletClassName, HttpServlet servlet) throws ServletException, IOException {
        shop.service(servletClassName, servlet, request("/shop/x"), new MockHttpServletResponse());
    }

    /**
     * Builds a servlet that, when includes is not null, first serves that class name through shop
     * with a fresh plain servlet and the same request and response, and then, when failure is not
     * null, throws a ServletException with that message.
     */
    private static HttpServlet servlet(final String includes, final String failure) {
        return new HttpServlet() {
            protected void service(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
                if (includes != null)
                    shop.service(includes, servlet(null, null), req, resp);
                if (failure != null)
                    throw new ServletException(failure);
            }
        };
    }
}
