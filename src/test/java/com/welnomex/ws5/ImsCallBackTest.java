/*
 * Checks ImsCallBack on IMS connector traffic: beforeConnection creates a GPS token for
 * interaction verb 1 but not for 0 or 2, afterInput writes the 4-byte GTAG_CP037 marker and the
 * 4-byte token into the last eight bytes of a message's user data section, and afterConnection
 * clears the token and logs one PROBE_SUB_REQUEST record. Test messages have a 16-byte prefix, a
 * 32-byte control section, a 20-byte standard section, the user section and a 12-byte application
 * section; the last three each start with a 2-byte length that counts itself. Messages with no
 * usable area pass through unchanged.
 */
package com.welnomex.ws5;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.connector2.ims.ico.IMSInteractionSpec;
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
class ImsCallBackTest {

    private static final String CLS = "com.ibm.connector2.ims.ico.IMSConnection";
    /**
     * Compared byte for byte as the four bytes placed ahead of the token.
     */
    private static final byte[] GTAG_CP037 = { (byte) 0xC7, (byte) 0xE3, (byte) 0xC1, (byte) 0xC7 };
    /**
     * Offset of the user section: 16-byte prefix, 32-byte control section and 20-byte standard
     * section, 68 in all.
     */
    private static final int USER_SECTION_START = 16 + 32 + 20;

    @BeforeAll
    static void enableProbe() {
        ProbeSystem.startProbeController();
    }

    @Test
    void sendReceiveCarriesTheTokenAtTheEndOfTheUserDataSection() {
        IMSInteractionSpec spec = spec(1);
        ImsCallBack.beforeConnection(CLS, "execute", spec, null);
        byte[] token = ProbeUtils.getGpsToken();
        assertNotNull(token);

        byte[] message = message(true, 256, (byte) 0);
        byte[] expected = message.clone();
        // For a 256-byte user section starting at 68, end is 324, so the marker goes to 316..319
        // and the token to 320..323; every other byte must stay as built.
        int end = USER_SECTION_START + 256;
        System.arraycopy(GTAG_CP037, 0, expected, end - 8, 4);
        System.arraycopy(token, 0, expected, end - 4, 4);
        ImsCallBack.afterInput(CLS, "write", message);
        assertArrayEquals(expected, message);

        ImsCallBack.afterConnection(CLS, "execute", spec, null);
        assertNull(ProbeUtils.getGpsToken());
        List<String> gps = ProbeLog.records("PROBE_SUB_REQUEST");
        // Exactly one sub-request record, carrying the token's first int in lower-case hex.
        assertEquals(1, gps.size(), gps.toString());
        assertTrue(gps.get(0).matches("GPS, " + Integer.toHexString(ByteBuffer.wrap(token).getInt()) + ", duration=\\d+ ms, url=null"), gps.get(0));
    }

    @Test
    void messagesWithoutAFreeTokenAreaAreLeftAlone() {
        ImsCallBack.beforeConnection(CLS, "execute", spec(1), null);
        assertNotNull(ProbeUtils.getGpsToken());
        // In order: no user-section flag; last user byte 0x40 instead of zero; user sections of 96
        // and 92 bytes; a 104-byte section with eight ASCII bytes written from offset 92, which
        // reach into its last eight bytes (96 to 103) where marker and token would go.
        byte[][] messages = { message(false, 256, (byte) 0), message(true, 256, (byte) 0x40),
                message(true, 96, (byte) 0), message(true, 92, (byte) 0), message(true, 104, (byte) 0) };
        System.arraycopy("IMSROUTE".getBytes(StandardCharsets.US_ASCII), 0, messages[4], USER_SECTION_START + 92, 8);
        for (int i = 0; i < messages.length; i++) {
            byte[] before = messages[i].clone();
            ImsCallBack.afterInput(CLS, "write", messages[i]);
            assertArrayEquals(before, messages[i], "message " + i);
        }
        ImsCallBack.afterConnection(CLS, "execute", spec(1), null);
        assertNull(ProbeUtils.getGpsToken());
    }

    @Test
    void otherVerbsOpenNoGpsRequestAndWriteNothing() {
        // verb takes the values 0 and 2.
        for (int verb = 0; verb <= 2; verb += 2) {
            ImsCallBack.beforeConnection(CLS, "execute", spec(verb), null);
            assertNull(ProbeUtils.getGpsToken(), "verb " + verb);
            byte[] message = message(true, 256, (byte) 0);
            ImsCallBack.afterInput(CLS, "write", message);
            assertArrayEquals(message(true, 256, (byte) 0), message, "verb " + verb);
            ImsCallBack.afterConnection(CLS, "execute", spec(verb), null);
        }
        assertTrue(ProbeLog.records("PROBE_SUB_REQUEST").isEmpty());
    }

    private static IMSInteractionSpec spec(int verb) {
        IMSInteractionSpec spec = new IMSInteractionSpec();
        spec.setInteractionVerb(verb);
        return spec;
    }

    /**
     * userLength counts the section's own 2-byte length, so the section holds userLength - 3 zeros
     * and then last; the application section is the 12 extra bytes.
     */
    private static byte[] message(boolean userSection, int userLength, byte last) {
        byte[] standard = new byte[18];
        byte[] application = new byte[10];
        Arrays.fill(standard, (byte) 0x11);
        Arrays.fill(application, (byte) 0x22);
        byte[] control = new byte[32];
        // Control byte 15 carries 0x80 and 0x10 in every message; 0x20 is added to flag a user
        // section.
        control[15] = (byte) (0x80 | 0x10 | (userSection ? 0x20 : 0));
        ByteBuffer m = ByteBuffer.allocate(USER_SECTION_START + userLength + 12);
        // Prefix: total message length, the value 12, 0, and eight zero bytes.
        m.putInt(m.capacity()).putShort((short) 12).putShort((short) 0).put(new byte[8]).put(control);
        m.putShort((short) 20).put(standard);
        m.putShort((short) userLength).put(new byte[userLength - 3]).put(last);
        m.putShort((short) 12).put(application);
        return m.array();
    }
}
