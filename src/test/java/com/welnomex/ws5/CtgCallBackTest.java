/*
 * Checks the CICS gateway hooks in CtgCallBack on the client path (writeObject, readObject and
 * getRc) and the server path (ServerECIRequest execute). A before hook that accepts a request
 * creates a GPS token and replaces the commarea with a new array holding an 11-character ASCII
 * tag, cYn plus the token's first int as eight upper-case hex digits, ahead of the data. The after
 * hook copies the reply back into the original array without the tag and restores the lengths.
 * afterGetRc clears the token and writes one PROBE_CICS_REQUEST and one PROBE_SUB_REQUEST record,
 * which ProbeLog captures from standard output.
 */
package com.welnomex.ws5;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.ctg.client.ECIRequest;
import com.ibm.ctg.client.TcpJavaGateway;
import com.ibm.ctg.server.ServerECIRequest;
import com.welnomex.ProbeLog;
import com.welnomex.probe.ProbeSystem;
import com.welnomex.probe.ProbeUtils;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

@ExtendWith(ProbeLog.class)
class CtgCallBackTest {

    /**
     * Class name handed to the client-side hooks and to afterGetRc; the server hooks get the
     * ServerECIRequest name instead.
     */
    private static final String CLS = "com.ibm.ctg.client.JavaGateway";

    @BeforeAll
    static void enableProbe() {
        // Runs once for the class so every hook below acts with the probe controller started.
        ProbeSystem.startProbeController();
    }

    @Test
    void clientCallCarriesTheTokenAndReportsTheCall() {
        CtgCallBack.beforeRealInstance(CLS, "realInstance", new TcpJavaGateway(), "cics.example.com", 2006);
        ECIRequest eci = request(new ECIRequest(), 1, "HELLO");
        eci.Server = "CICSA";
        eci.setCommareaInboundLength(5);
        eci.setCommareaOutboundLength(5);
        // Kept to prove by identity that the after hook writes the reply into this same array.
        byte[] original = eci.Commarea;

        CtgCallBack.beforeWriteObject(CLS, "writeObject", eci);
        byte[] token = ProbeUtils.getGpsToken();
        assertEquals(tag(token) + "HELLO", ascii(eci.Commarea));
        // 5 data bytes plus the 11-byte tag give 16 for the commarea length and for both the
        // inbound and outbound lengths.
        assertEquals("16,16,16", lengths(eci));

        // Fakes a reply that still starts with the same tag.
        eci.Commarea = (tag(token) + "WORLD").getBytes(StandardCharsets.US_ASCII);
        CtgCallBack.afterReadObject(CLS, "readObject", eci);
        assertSame(original, eci.Commarea);
        assertEquals("WORLD", ascii(original));
        // Tag stripped: WORLD lands in the original 5-byte array and all three lengths go back to
        // 5.
        assertEquals("5,5,5", lengths(eci));

        CtgCallBack.afterGetRc(CLS, "getRc", eci);
        // Called twice, yet assertRecords expects exactly one record of each kind, so the second
        // call adds none.
        CtgCallBack.afterGetRc(CLS, "getRc", eci);
        assertNull(ProbeUtils.getGpsToken());
        assertRecords("PROBE_CICS_REQUEST", "gateway=tcp://cics\\.example\\.com:2006, server=CICSA, program=PGM, duration=\\d+ ms");
        // The sub-request record shows the token's first int through Integer.toHexString, lower
        // case without leading zeros, unlike the upper-case eight-digit tag.
        assertRecords("PROBE_SUB_REQUEST", "GPS, " + Integer.toHexString(ByteBuffer.wrap(token).getInt()) + ", duration=\\d+ ms, url=null");
    }

    @Test
    void serverCallCarriesTheTokenAndEndsItsGpsRequestAtGetRc() {
        ServerECIRequest eci = (ServerECIRequest) request(new ServerECIRequest(), 2, "ORDER");
        eci.Server = "CICSB";
        eci.setCommareaInboundLength(5);
        eci.setCommareaOutboundLength(5);
        byte[] original = eci.Commarea;

        // The execute hooks play the part that writeObject and readObject play on the client.
        CtgCallBack.beforeExecuteECI("com.ibm.ctg.server.ServerECIRequest", "execute", eci);
        byte[] token = ProbeUtils.getGpsToken();
        assertEquals(tag(token) + "ORDER", ascii(eci.Commarea));
        assertEquals("16,16,16", lengths(eci));

        eci.Commarea = (tag(token) + "REPLY").getBytes(StandardCharsets.US_ASCII);
        CtgCallBack.afterExecuteECI("com.ibm.ctg.server.ServerECIRequest", "execute", eci);
        assertSame(original, eci.Commarea);
        assertEquals("REPLY", ascii(original));
        assertEquals("5,5,5", lengths(eci));

        CtgCallBack.afterGetRc(CLS, "getRc", eci);
        assertNull(ProbeUtils.getGpsToken());
        // No beforeRealInstance in this test, so the gateway value is matched with [^,]*.
        assertRecords("PROBE_CICS_REQUEST", "gateway=[^,]*, server=CICSB, program=PGM, duration=\\d+ ms");
        assertRecords("PROBE_SUB_REQUEST", "GPS, " + Integer.toHexString(ByteBuffer.wrap(token).getInt()) + ", duration=\\d+ ms, url=null");
    }

    @Test
    void tokenOnlyWhenTheCommareaLengthOrRequestedOutboundLengthIsWithinTheLimit() {
        for (int s = 0; s < 2; s++) {
            boolean server = s == 1;
            // Without an outbound length, a 32489-byte commarea is tagged and a 32490-byte one is
            // not. Once an outbound length is set it decides instead: 100 bytes with outbound
            // 32490 is refused, while 40000 bytes with outbound 32489 is tagged.
            assertTrue(tagged(sized(server, 32489, -1), server));
            assertFalse(tagged(sized(server, 32490, -1), server));
            assertFalse(tagged(sized(server, 100, 32490), server));
            assertTrue(tagged(sized(server, 40000, 32489), server));
        }
    }

    @Test
    void tokenOnlyForTheCallTypesOfEachSide() {
        // Call types 0 to 14 are tried; the server side also accepts 3, 4, 10 and 11, and neither
        // side accepts 0, 9 or 14.
        List<Integer> client = Arrays.asList(1, 2, 5, 6, 7, 8, 12, 13);
        List<Integer> server = Arrays.asList(1, 2, 3, 4, 5, 6, 7, 8, 10, 11, 12, 13);
        for (int type = 0; type <= 14; type++) {
            assertEquals(client.contains(type), tagged(request(new ECIRequest(), type, "DATA"), false), "client " + type);
            assertEquals(server.contains(type), tagged(request(new ServerECIRequest(), type, "DATA"), true), "server " + type);
        }
    }

    @Test
    void extendCommitWithoutProgramIsLeftAlone() {
        ECIRequest commit = request(new ECIRequest(), 1, "DATA");
        // Extend_Mode 2 with no program: no token, no tag, commarea and length untouched, and no
        // CICS record.
        commit.Extend_Mode = 2;
        commit.Program = null;
        byte[] original = commit.Commarea;
        CtgCallBack.beforeWriteObject(CLS, "writeObject", commit);
        assertNull(ProbeUtils.getGpsToken());
        CtgCallBack.afterReadObject(CLS, "readObject", commit);
        CtgCallBack.afterGetRc(CLS, "getRc", commit);
        assertSame(original, commit.Commarea);
        assertEquals(4, commit.Commarea_Length);
        assertTrue(ProbeLog.records("PROBE_CICS_REQUEST").isEmpty());

        // The same mode with a program set is tagged like any other request.
        ECIRequest extended = request(new ECIRequest(), 1, "DATA");
        extended.Extend_Mode = 2;
        assertTrue(tagged(extended, false));
    }

    @Test
    void afterGetRcReportsUnknownForAMissingServerOrProgram() {
        String[][] cases = { { null, "PGM", "UNKNOWN, program=PGM" }, { "SRV", null, "SRV, program=UNKNOWN" },
                { null, null, "UNKNOWN, program=UNKNOWN" } };
        for (String[] c : cases) {
            // Cleared per case so each iteration sees only its own record.
            ProbeLog.clear();
            ECIRequest eci = request(new ECIRequest(), 1, "DATA");
            eci.Server = c[0];
            eci.Program = c[1];
            CtgCallBack.beforeWriteObject(CLS, "writeObject", eci);
            CtgCallBack.afterGetRc(CLS, "getRc", eci);
            // A null server or program is reported as UNKNOWN.
            assertRecords("PROBE_CICS_REQUEST", "gateway=[^,]*, server=" + c[2] + ", duration=\\d+ ms");
        }
    }

    /**
     * Runs the chosen side's before hook and checks that a tagged commarea is the tag followed by
     * the original bytes, or else that no token exists; afterGetRc then clears the token so the
     * next call starts clean. Tagged means the hook replaced the array, compared by reference.
     */
    private static boolean tagged(ECIRequest eci, boolean server) {
        byte[] original = eci.Commarea;
        if (server)
            CtgCallBack.beforeExecuteECI("com.ibm.ctg.server.ServerECIRequest", "execute", (ServerECIRequest) eci);
        else
            CtgCallBack.beforeWriteObject(CLS, "writeObject", eci);
        byte[] token = ProbeUtils.getGpsToken();
        boolean tagged = eci.Commarea != original;
        if (tagged) {
            assertEquals(tag(token), ascii(Arrays.copyOf(eci.Commarea, 11)));
            assertArrayEquals(original, Arrays.copyOfRange(eci.Commarea, 11, eci.Commarea.length));
        } else {
            assertNull(token);
        }
        CtgCallBack.afterGetRc(CLS, "getRc", eci);
        assertNull(ProbeUtils.getGpsToken());
        return tagged;
    }

    private static ECIRequest sized(boolean server, int length, int outbound) {
        // new char[length] gives length NUL characters, so the commarea is exactly length bytes; a
        // negative outbound leaves the outbound length unset.
        ECIRequest eci = request(server ? new ServerECIRequest() : new ECIRequest(), 1, new String(new char[length]));
        if (outbound >= 0)
            eci.setCommareaOutboundLength(outbound);
        return eci;
    }

    /**
     * Every request names program PGM and has Commarea_Length equal to its ASCII data length.
     */
    private static ECIRequest request(ECIRequest eci, int callType, String data) {
        eci.Call_Type = callType;
        eci.Program = "PGM";
        eci.Commarea = data.getBytes(StandardCharsets.US_ASCII);
        eci.Commarea_Length = eci.Commarea.length;
        return eci;
    }

    /**
     * Needs the exact count and an in-order regex match; a failure prints the records.
     */
    private static void assertRecords(String key, String... patterns) {
        List<String> records = ProbeLog.records(key);
        assertEquals(patterns.length, records.size(), records.toString());
        for (int i = 0; i < patterns.length; i++)
            assertTrue(records.get(i).matches(patterns[i]), records.get(i));
    }

    private static String lengths(ECIRequest eci) {
        return eci.Commarea_Length + "," + eci.getCommareaInboundLength() + "," + eci.getCommareaOutboundLength();
    }

    private static String tag(byte[] token) {
        // Example: a token whose first int is 0x1A2B shows as cYn00001A2B.
        return String.format("cYn%08X", ByteBuffer.wrap(token).getInt());
    }

    private static String ascii(byte[] bytes) {
        return new String(bytes, StandardCharsets.US_ASCII);
    }
}
