/*
 * Checks the portal timing data the probe publishes. The setup sets system properties before
 * starting the probe so it runs in portal mode with a short publishing interval. Tests drive the
 * PortalPmi singleton's pre/post hooks, the PortalUtils senders and ProbeListener directly, then
 * read what the ProbeLog extension captured under PROBE_PORTAL_PMI, PROBE_SUB_REQUEST and
 * PROBE_HTTP_REQUEST. Aggregates are sent by PortalPmi's own thread, so checks on them poll with
 * await for up to five seconds, and the thread is interrupted once all tests are done.
 */
package com.welnomex.wsportal;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import com.ibm.ws.webcontainer.WebContainer;
import com.welnomex.ProbeLog;
import com.welnomex.ws5.ProbeListener;

import example.WebSphereExample;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

@ExtendWith(ProbeLog.class)
class PortalPmiTest {

    /**
     * Class name of the portal engine servlet; JSP is the container's JSP servlet, both used as
     * the servlet argument to ProbeListener.
     */
    private static final String WPS = "com.ibm.wps.engine.Servlet";
    private static final String JSP = "com.ibm.ws.webcontainer.jsp.servlet.JspServlet";
    /**
     * Record type under which the PortalPmi aggregates are captured.
     */
    private static final String PMI = "PROBE_PORTAL_PMI";

    @BeforeAll
    static void startPortalServer() throws Exception {
        // Both properties are set before startProbe so the probe comes up as a portal server with
        // frequent publishing.
        System.setProperty("isPortal", "true");
        System.setProperty("portal.publishing.frequency", "50");
        WebSphereExample.startProbe();
    }

    @AfterAll
    static void stopPmiThread() {
        // PortalPmi is itself a thread; interrupting it stops publishing once these tests are
        // done.
        PortalPmi.getInstance().interrupt();
    }

    @Test
    void timingsAreSentPeriodicallyPerType() throws Exception {
        PortalPmi pmi = PortalPmi.getInstance();
        long now = System.currentTimeMillis();
        // Backdating the start returned by doPreLogin by 100 ms makes the elapsed time at least
        // 100 ms.
        pmi.doPostLogin(pmi.doPreLogin() - 100);
        pmi.doPostAuthorization(pmi.doPreAuthorization() - 200);
        // Posting all five vault operations under one lock keeps them together, since the first
        // CredentialVault record must show count=1 for each of the five.
        synchronized (pmi.getCredentialVaultPmi()) {
            long start = pmi.doPreCredentialVault();
            for (byte id = CredentialVaultData.GET_CREDENTIAL; id <= CredentialVaultData.DELETE_SLOT; id++)
                pmi.doPostCredentialVault(id, start - 100 * (id - 10));
        }
        synchronized (pmi.getContentAccessPmi()) {
            long start = pmi.doPreContentAccess();
            for (byte id = ContentAccessData.GET_INPUTSTREAM; id <= ContentAccessData.INCLUDE; id++)
                pmi.doPostContentAccess(id, start - 100 * (id - 20));
        }
        // These are measured from now, taken at the start of the test, so their averages are at
        // least 300, 400 and 500 ms.
        pmi.doPostDoGet(now - 300);
        pmi.doPostPrepare(now - 400);
        pmi.doPostReload(now - 500);

        assertAverages("Login", 100);
        assertAverages("AccessControl", 200);
        assertAverages("CredentialVault", 100, 200, 300, 400, 500);
        assertAverages("ContentAccess", 100, 200, 300, 400);
        assertAverages("GatewayServlet", 300);
        assertAverages("ModelBuilding", 400);
        assertAverages("PageLoading", 500);

        // Each later login shows up as one more Login record in a later publishing round.
        for (int pass = 2; pass <= 3; pass++) {
            pmi.doPostLogin(System.currentTimeMillis());
            await("Login", pass);
        }
        // The other types got no new data, so they still have exactly one record: a round with
        // nothing to report sends nothing.
        for (String type : Arrays.asList("AccessControl", "CredentialVault", "ContentAccess", "GatewayServlet", "ModelBuilding", "PageLoading"))
            assertEquals(1, await(type, 1).size(), type);
    }

    @Test
    void portletsAndPagesAreSubRequestsOfTheServletRequest() throws Exception {
        final PortalPmi pmi = PortalPmi.getInstance();
        MockHttpServletRequest req = new MockHttpServletRequest("GET", "/shop/portal");
        req.setQueryString("tab=2");
        req.setRemoteUser("dave");
        // Running the calls inside a servlet served by the web container makes the pages and
        // portlets sub-requests of that servlet's request.
        WebContainer.getWebContainer().getWebGroup("ShopWeb").getWebApp().service("com.acme.PortalServlet", new HttpServlet() {
            protected void service(HttpServletRequest r, HttpServletResponse resp) {
                pmi.enterPage(r, "Home");
                pmi.enterPortlet(r, "Weather", "com.acme.WeatherPortlet");
                // This portlet gets an explicit URL and user, which appear in its record instead
                // of the request's.
                pmi.enterPortlet("http://news", "News", "com.acme.NewsPortlet", "erin");
                pmi.exitPortlet("News");
                pmi.exitPortlet("Weather");
                pmi.exitPage("Home");
                // A page with an empty name is reported under the request path and query,
                // /shop/portal?tab=2.
                pmi.enterPage(r, "");
                pmi.exitPage("");
            }
        }, req, new MockHttpServletResponse());

        // Every sub-request without its own URL and user carries the full request URL, then dave
        // as the user.
        String q = Pattern.quote("http://localhost/shop/portal?tab=2") + ", ";
        String in = ", duration=\\d+ ms, url=http://localhost/shop/portal";
        String records = String.join("\n", ProbeLog.records("PROBE_SUB_REQUEST"));
        // Records appear in the order the pages and portlets exit, innermost first, and each ends
        // with the enclosing servlet request's URL.
        assertTrue(records.matches("PORTLET, News, com.acme.NewsPortlet, http://news, erin" + in
                + "\nPORTLET, Weather, com.acme.WeatherPortlet, " + q + "dave" + in
                + "\nPAGE, Home, Home, " + q + "dave" + in
                + "\nPAGE, /shop/portal\\?tab=2, /shop/portal\\?tab=2, " + q + "dave" + in), records);
    }

    /**
     * The first send of each pair gets empty data and must log nothing. The averages are integer
     * quotients: 101 / 3 = 33, 9 / 2 = 4, 7 / 4 = 1 and 55 / 7 = 7.
     */
    @Test
    void averagesAreTotalTimeOverCountAndEmptyDataSendsNothing() {
        AuthAcData login = new AuthAcData();
        PortalUtils.sendLoginPmi(login);
        login.count = 3;
        login.totalTime = 101;
        PortalUtils.sendLoginPmi(login);
        CredentialVaultData vault = new CredentialVaultData();
        PortalUtils.sendCredentialVaultPmi(vault);
        vault.createSlotCount = 2;
        vault.createSlotTotalTime = 9;
        PortalUtils.sendCredentialVaultPmi(vault);
        ContentAccessData content = new ContentAccessData();
        PortalUtils.sendContentAccessPmi(content);
        content.includeCount = 4;
        content.includeTotalTime = 7;
        PortalUtils.sendContentAccessPmi(content);
        AggregateData page = new AggregateData("PageLoading");
        PortalUtils.sendPageLoadingPmi(page);
        page.count = 7;
        page.totalTime = 55;
        PortalUtils.sendPageLoadingPmi(page);

        // The vault slot with data is the fourth of five, and the content slot the fourth of four;
        // slots with no data print count=0 avg=0.
        assertEquals(Arrays.asList("Login, count=3 avg=33 ms",
                "CredentialVault, count=0 avg=0 ms, count=0 avg=0 ms, count=0 avg=0 ms, count=2 avg=4 ms, count=0 avg=0 ms",
                "ContentAccess, count=0 avg=0 ms, count=0 avg=0 ms, count=0 avg=0 ms, count=4 avg=1 ms", "PageLoading, count=7 avg=7 ms"),
                ProbeLog.records(PMI));
    }

    /**
     * The second argument plays the probe's enabled state: an unset property follows it, a null
     * name is false, and true in the property does not override a disabled probe.
     */
    @Test
    void isEnabledFollowsThePropertyOnlyWhileTheProbeIsEnabled() {
        String name = "portal.pmi.test.enable";
        // Cleared at both ends so a value left over from another run cannot decide the result.
        System.clearProperty(name);
        assertTrue(PortalUtils.isEnabled(name, true));
        assertFalse(PortalUtils.isEnabled(name, false));
        assertFalse(PortalUtils.isEnabled(null, true));
        System.setProperty(name, "false");
        assertFalse(PortalUtils.isEnabled(name, true));
        System.setProperty(name, "true");
        assertTrue(PortalUtils.isEnabled(name, true));
        assertFalse(PortalUtils.isEnabled(name, false));
        System.clearProperty(name);
    }

    @Test
    void aSubPmiTurnedOffByItsPropertySendsNothing() throws Exception {
        PortalPmi pmi = PortalPmi.getInstance();
        // Set before setEnabled so that call sees the authorization switch off; the finally block
        // clears it and calls setEnabled again to turn the switch back on.
        System.setProperty("portal.pmi.authorization.enable", "false");
        try {
            pmi.setEnabled(true);
            // With the switch off, the pre-hook returns 0 instead of a start time.
            assertEquals(0, pmi.doPreAuthorization());
            pmi.doPostAuthorization(System.currentTimeMillis() - 10);
            pmi.doPostLogin(System.currentTimeMillis() - 10);
            // Waiting for Login and PageLoading records proves publishing rounds have run, so the
            // absence of AccessControl records is meaningful.
            await("Login", 1);
            pmi.doPostReload(System.currentTimeMillis());
            await("PageLoading", 1);
            for (String record : ProbeLog.records(PMI))
                assertFalse(record.startsWith("AccessControl,"), record);
        } finally {
            System.clearProperty("portal.pmi.authorization.enable");
            pmi.setEnabled(true);
        }
    }

    @Test
    void portalServletRulesOnAPortalServer() {
        MockHttpServletRequest req = new MockHttpServletRequest("GET", "/wps/portal");
        req.setRemoteUser("carol");
        MockHttpServletResponse resp = new MockHttpServletResponse();
        ProbeListener.processServletStart(req, resp, WPS);
        ProbeListener.processServletStart(req, resp, JSP);
        ProbeListener.processServletStart(req, resp, JSP);
        ProbeListener.processServletFinish(req, resp, WPS);
        ProbeListener.processServletFinish(req, resp, JSP);
        ProbeListener.processServletFinish(req, resp, JSP);
        String requests = String.join("\n", ProbeLog.records("PROBE_HTTP_REQUEST"));
        assertTrue(requests.matches("url=http://localhost/wps/portal, user=carol, duration=\\d+ ms, servlet=" + JSP + ", method=GET"), requests);
    }

    /**
     * Checks the first record of a type: each slot must show count=1 with an average in [atLeast,
     * atLeast + 100), e.g. Login between 100 and 199 ms.
     */
    private static void assertAverages(String type, long... atLeast) throws InterruptedException {
        String record = await(type, 1).get(0);
        // Skips the type name and the ", " that follows it, then splits the per-slot pairs.
        String[] pairs = record.substring(type.length() + 2).split(", ");
        assertEquals(atLeast.length, pairs.length, record);
        for (int i = 0; i < pairs.length; i++) {
            Matcher m = Pattern.compile("count=1 avg=(\\d+) ms").matcher(pairs[i]);
            assertTrue(m.matches(), record);
            long avg = Long.parseLong(m.group(1));
            assertTrue(avg >= atLeast[i] && avg < atLeast[i] + 100, record);
        }
    }

    /**
     * Polls the captured records every 10 ms for up to 5 seconds and returns every record of the
     * type once at least count of them exist.
     */
    private static List<String> await(String type, int count) throws InterruptedException {
        long until = System.currentTimeMillis() + 5000;
        do {
            List<String> found = new ArrayList<String>();
            for (String record : ProbeLog.records(PMI))
                if (record.startsWith(type + ","))
                    found.add(record);
            if (found.size() >= count)
                return found;
            Thread.sleep(10);
        } while (System.currentTimeMillis() < until);
        // fail throws, so this return only satisfies the compiler's need for a List result.
        return fail(count + " " + type + " records expected in " + ProbeLog.records(PMI));
    }
}
