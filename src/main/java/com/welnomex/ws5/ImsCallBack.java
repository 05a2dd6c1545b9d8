/*
 * Static callbacks around an IMS connector interaction that drive GPS request tracking and stamp a
 * GPS token into incoming OTMA message bytes. beforeConnection and afterConnection call
 * ProbeUtils.startGpsRequest and endGpsRequest for interaction verb 1. afterInput hands the
 * message array to buildWelnomexUSDSeg, which walks the message prefix and the OTMA sections and
 * parses the user data section through the inner OTMAUserData class. When the last eight bytes of
 * that section are all zero, it overwrites them in place with an eye catcher plus the 4-byte
 * token. The probe work in each hook runs only when ProbeSystem reports the probe enabled and is
 * wrapped in a catch of Throwable, while debug printing and binary trace capture are switched by
 * system properties held in shared static state.
 */
package com.welnomex.ws5;

import com.welnomex.probe.ProbeSystem;
import com.welnomex.probe.ProbeUtils;
import com.welnomex.probe.log.ProbeLogger;
import com.ibm.connector2.ims.ico.IMSInteractionSpec;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * All working members are static; an instance is created only so that the non-static inner
 * OTMAUserData can be constructed.
 */
public class ImsCallBack {

    public static final String COPYRIGHT = "Licensed Materials - Property of Sample Vendor" //$NON-NLS-1$
            + "\n\n5697-J18\n\n" //$NON-NLS-1$
            + "(C) Copyright Sample Vendor 2004, 2005 All Rights Reserved."//$NON-NLS-1$
            + "\n\nUS Government Users Restricted Rights - Use, duplication or" //$NON-NLS-1$
            + "\ndisclosure restricted by GSA ADP Schedule Contract with Sample Vendor.\n\n" //$NON-NLS-1$

    ;

    public static final String ID = "@(#)17   1.2   ppe.probe/src/java/com/welnomex/ws5/ImsCallBack.java, am_ppe.probe, claret, 20060328161511 9/15/05 19:03:36"; //$NON-NLS-1$

    public static final String MAINT = "@(#) PK08739"; //$NON-NLS-1$

    /**
     * Cached value of the am.otma.debugprint property; isDebug reloads it on every call, so a
     * stored value never outlives the next check.
     */
    private static boolean debug = false;

    /**
     * Result of the last am.otma.debug check, forced to true once OTMAdebug is open.
     */
    private static boolean otmaDebugging = false;

    /**
     * Trace stream opened lazily by isOtmaDebugging and written by putTrace; while it is null the
     * am.otma.debug property is re-read on each check, and once set it is not replaced.
     */
    private static DataOutputStream OTMAdebug = null;

    /**
     * Temporary file behind OTMAdebug, created in am.home/logs or in the temp directory.
     */
    private static File OTMAtemp = null;

    private static boolean OTMAwrite = false;

    /**
     * Read with Boolean.getBoolean, so only a property whose text is true, in any case, turns on
     * binary OTMA trace capture.
     */
    private static String PROP_AM_OTMA_DEBUG = "am.otma.debug"; //$NON-NLS-1$

    private static String PROP_AM_HOME = "am.home"; //$NON-NLS-1$

    /**
     * Also read with Boolean.getBoolean; when true, printMsg writes to standard output.
     */
    private static String PROP_AM_OTMA_DEBUGPRINT = "am.otma.debugprint"; //$NON-NLS-1$

    private static String PROP_JAVA_IO_TMPDIR = "java.io.tmpdir"; //$NON-NLS-1$

    /**
     * Output appears only while isDebug is true, and isDebug re-reads its property each time, so
     * console output can be switched on or off while running.
     */
    private static void printMsg(String message) {
        if (isDebug()) {
            System.out.println("[ImsCallBack]:" + message); //$NON-NLS-1$
        }
    }

    /**
     * Builds a logger for the given key, appends the current thread's description and then the
     * text, and writes it at the given level; callers pass 1 or 2 with trace and debug keys and -1
     * or -2 with warning and error keys.
     */
    private static void probeLog(String instanceKey, String logInfo,
            int logLevel) {
        String threadID = Thread.currentThread().toString();
        ProbeLogger.newInstance(instanceKey).add(threadID).add(logInfo).writeLog(logLevel);
    }

    /**
     * When the probe is enabled and a spec is given, starts a GPS request for interaction verb 1;
     * other verbs and a null spec only log. Any Throwable from the probe calls is swallowed, and
     * the class and method names are logged whether or not the probe is enabled.
     */
    public static void beforeConnection(String classname, String methodname,
            IMSInteractionSpec interactionSpec, byte[] byteArray) {

        printMsg(" Entering beforeConnection()"); //$NON-NLS-1$
        if (ProbeSystem.isProbeEnabled()) {
            if (null != interactionSpec) {
                try {
                    printMsg("enter IMSConnectionCallBack.before..."); //$NON-NLS-1$
                    probeLog("IMSCALLBACK_ENTERING_DEBUG",
                            "ImsCallBack.beforeConnection", 1); //$NON-NLS-1$
                    // only interaction verb 1 starts a GPS request
                    if ((null != interactionSpec) && interactionSpec.getInteractionVerb() == 1) {
                        printMsg("run ProbeUtils.startGpsRequest()..."); //$NON-NLS-1$
                        probeLog("IMSCALLBACK_GPS_DEBUG",
                                "Do startGpsRequest for verb 1", 1);
                        ProbeUtils.startGpsRequest();
                    } else {
                        printMsg("Don't run ProbeUtils.startGpsRequest() for other verbs..."); //$NON-NLS-1$
                        probeLog("IMSCALLBACK_GPS_DEBUG",
                                "No startGpsRequest for other verbs", 1);
                    }
                } catch (Throwable ex) {
                    // ignore any throwable
                }
            }
        }
        String info = "beforeConnection: " + "classname=" + classname
                + " methodname=" + methodname;
        printMsg(info);
        probeLog("IMSCALLBACK_DUMPING_DEBUG", info, 1);
    }

    /**
     * Mirrors beforeConnection with ProbeUtils.endGpsRequest, using the same probe, null and verb
     * 1 tests so that start and end calls are made for the same kind of interaction.
     */
    public static void afterConnection(String classname, String methodname,
            IMSInteractionSpec interactionSpec, byte[] byteArray) {

        printMsg(" Entering afterConnection()"); //$NON-NLS-1$
        if (ProbeSystem.isProbeEnabled()) {
            if (null != interactionSpec) {
                try {
                    printMsg("enter IMSConnectionCallBack.after..."); //$NON-NLS-1$
                    probeLog("IMSCALLBACK_ENTERING_DEBUG",
                            "ImsCallBack.afterConnection", 1); //$NON-NLS-1$
                    // only interaction verb 1 ends a GPS request
                    if ((null != interactionSpec) && interactionSpec.getInteractionVerb() == 1) {
                        printMsg("run ProbeUtils.endGpsRequest()..."); //$NON-NLS-1$
                        probeLog("IMSCALLBACK_GPS_DEBUG",
                                "Do endGpsRequest for verb 1", 1);
                        ProbeUtils.endGpsRequest();
                    } else {
                        printMsg("Don't run ProbeUtils.endGpsRequest() for other verbs..."); //$NON-NLS-1$
                        probeLog("IMSCALLBACK_GPS_DEBUG",
                                "No endGpsRequest for other verbs", 1);
                    }
                } catch (Throwable ex) {
                    // ignore any throwable
                }
            }
        }
        String info = "afterConnection: " + "classname=" + classname
                + " methodname=" + methodname;

        printMsg(info);
        probeLog("IMSCALLBACK_DUMPING_DEBUG", info, 1);
    }

    /**
     * Only traces entry and exit; the input bytes are not looked at or changed here.
     */
    public static void beforeInput(String classname, String methodname,
            byte[] byteArray) {
        if (ProbeSystem.isProbeEnabled()) {
            try {
                printMsg("enter ImsCallBack.beforeInput..."); //$NON-NLS-1$
                probeLog("IMSCALLBACK_GENERAL_TRACE",
                        "entering ImsCallBack.beforeInput", 2); //$NON-NLS-1$
                printMsg("do nothing");
            } catch (Throwable ex) {
                // ignore any throwable
            }
        }
        String info = "leaving ImsCallBack.beforeInput " + "classname="
                + classname + " methodname=" + methodname;

        printMsg(info);
        probeLog("IMSCALLBACK_GENERAL_TRACE", info, 2);
    }

    /**
     * Passes the caller's own array to buildWelnomexUSDSeg, which may overwrite bytes in it, so
     * the caller sees an inserted token without any return value.
     */
    public static void afterInput(String classname, String methodname,
            byte[] byteArray) {
        if (ProbeSystem.isProbeEnabled()) {
            try {
                printMsg("enter ImsCallBack.afterInput..."); //$NON-NLS-1$
                probeLog("IMSCALLBACK_GENERAL_TRACE",
                        "entering ImsCallBack.afterInput", 2); //$NON-NLS-1$
                buildWelnomexUSDSeg(byteArray);
            } catch (Throwable ex) {
                // ignore any throwable
            }
        }
        String info = "leaving ImsCallBack.afterInput " + "classname="
                + classname + " methodname=" + methodname;

        printMsg(info);
        probeLog("IMSCALLBACK_GENERAL_TRACE", info, 2);
    }

    /**
     * Inserts the GPS token into message in place. It needs a 4-byte token from
     * ProbeUtils.getGpsToken, reads the prefix and a 32-byte block to learn which OTMA sections
     * follow, and reads those sections in order. Only when the user section's token slot is all
     * zero does it copy the eye catcher and token there; every other path logs and leaves message
     * unchanged.
     */
    private static void buildWelnomexUSDSeg(byte[] message) {
        byte[] gpsToken = null;
        printMsg("enter buildWelnomexUSDSeg...."); //$NON-NLS-1$
        probeLog("IMSCALLBACK_ENTERING_DEBUG",
                "ImsCallBack.buildWelnomexUSDSeg", 1);
        try {
            // Captures the message as received, tagged CYAOTMAI, before any change, so that it can
            // be compared with the CYAOTMAO copy taken further down.
            if (isOtmaDebugging()) {
                Date now = new Date(System.currentTimeMillis());
                putTrace(now, message, "CYAOTMAI"); //$NON-NLS-1$
            }

            DataInputStream di = new DataInputStream(new ByteArrayInputStream(
                    message));
            int maxReadLen = 0;
            byte[] pv = null;
            int count = 0;

            // The token must exist and be exactly 4 bytes; a null or other-length token ends the
            // method before the message is parsed.
            pv = ProbeUtils.getGpsToken();
            if (null == pv) {
                printMsg("Token is null "); //$NON-NLS-1$
                probeLog("IMSCALLBACK_TOKENISNULL_ERROR", "", -2);
                printMsg("leave buildWelnomexUSDSeg..."); //$NON-NLS-1$
                probeLog("IMSCALLBACK_LEAVING_DEBUG",
                        "ImsCallBack.buildWelnomexUSDSeg", 1);
                return;
            }
            if (pv.length != 4) {
                printMsg("expect 4 bytes token, but the feedback is " //$NON-NLS-1$
                        + pv.length);
                probeLog("IMSCALLBACK_WRONGFEEDBACK_ERROR", Integer.toString(pv.length), -2);
                printMsg("leave buildWelnomexUSDSeg..."); //$NON-NLS-1$
                probeLog("IMSCALLBACK_LEAVING_DEBUG",
                        "ImsCallBack.buildWelnomexUSDSeg", 1);
                return;
            }

            // Formats the token as two lowercase hex digits per byte, padding values below 16 with
            // a zero, so bytes 0x0A 0xFF 0x01 0x20 are logged as token = 0x0aff0120.
            if (isDebug()) {
                try {
                    StringBuffer info = new StringBuffer(
                            "Midst ImsCallBack.buildWelnomexUSDSeg(), token = 0x");
                    DataInputStream dipv = new DataInputStream(
                            new ByteArrayInputStream(pv));
                    int byx = 0;
                    String sbyx = "";
                    for (int by = 0; by < pv.length; by++) {
                        byx = dipv.readUnsignedByte();
                        sbyx = Integer.toHexString(byx);
                        info.append(((sbyx.length() >= 2) ? sbyx : "0" + sbyx));
                    }
                    printMsg(info.toString());
                    probeLog("IMSCALLBACK_GPS_DEBUG", info.toString(), 1);
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }

            // The buffer starts with:
            // unsigned int IV_TOTAL;
            // short int IV_MSGLEN;
            // short int IV_Reserved;
            // char data[IV_MSGLEN-4];
            // followed by the OTMA sections.
            try {
                int ll = 0;
                // Bytes taken from the stream right after the prefix data, read only to find the
                // flag byte inside them.
                int otmaSize = 32;
                byte[] header = null;
                byte[] otma = null;
                int tagStart = 0;

                // Total message length, kept so that later positions can be computed as the total
                // minus the bytes still unread.
                maxReadLen = di.available();

                // input-version
                di.readInt();
                // message-size
                ll = di.readShort();
                // reserved
                di.readShort();

                // store the message header
                header = new byte[ll - 4];
                // ll counts the 4 bytes of IV_MSGLEN and IV_Reserved, so ll - 4 data bytes remain;
                // they are read only to move past them, and header is overwritten later. An ll
                // below 4 gives a negative array size, which falls to the outer Throwable catch.
                count = di.read(header, 0, ll - 4);

                // pick up the OTMA section for inspection
                otma = new byte[otmaSize];
                // These 32 bytes are consumed from di, so the section reads below begin right
                // after them; the copy in otma is read separately so the flag byte at offset 15
                // can be picked out.
                count = di.read(otma, 0, otmaSize);
                DataInputStream ot = new DataInputStream(
                        new ByteArrayInputStream(otma));

                // Flags of the OMCTLPFL field:
                // OMUSRSTD 80 One or both standard sections present
                // OMUSRSEC 40 OTMA security section present
                // OMUSRUSR 20 One or both user sections present
                // OMUSRAPP 10 OTMA application section present
                int OMCTLPFL = 0;
                int OMCTLSTD = 128; // 80
                int OMCTLSEC = 64; // 40
                int OMCTLUSR = 32; // 20
                int OMCTLAPP = 16; // 10
                boolean stat = false;
                boolean sect = false;
                boolean user = false;
                boolean appl = false;

                // position to OMCTLPFL field
                count = ot.skipBytes(15);
                // pick up the control field
                OMCTLPFL = ot.readUnsignedByte();

                // determine which sections are present
                stat = (OMCTLPFL & OMCTLSTD) == OMCTLSTD;
                // For a flag byte of 0xA0 (160), 160 & 128 and 160 & 32 match their masks, so stat
                // and user are true while sect and appl are false.
                sect = (OMCTLPFL & OMCTLSEC) == OMCTLSEC;
                user = (OMCTLPFL & OMCTLUSR) == OMCTLUSR;
                appl = (OMCTLPFL & OMCTLAPP) == OMCTLAPP;

                // Without a user data section there is no place for the token, so the method
                // returns here; this also skips the CYAOTMAO trace and the leave trace at the end.
                if (!user) {
                    printMsg("User Data Header not present in OTMA message.  Bypassing...");
                    probeLog("IMSCALLBACK_USERHEADER_MISSING", "", -1);
                    return;
                }

                // Sections are read in the fixed order standard, security, user, application; each
                // earlier one has to be consumed to reach the user section, and its bytes are then
                // dropped.
                if (stat) {
                    header = readOTMASection(di);
                }

                if (sect) {
                    header = readOTMASection(di);
                }

                if (user) {
                    int maxRemainingBytes = 0;
                    int userEndPos = 0;
                    ImsCallBack local;
                    OTMAUserData uData;

                    // After this read the stream sits just past the user section, and header holds
                    // that whole section with its length field first.
                    header = readOTMASection(di);
                    // Bytes still unread; subtracting them from the total turns this into the
                    // message offset just past the user section.
                    maxRemainingBytes = di.available();

                    // The token ends at the last byte of the user data
                    // section.
                    userEndPos = maxReadLen - maxRemainingBytes;

                    // Insert an eye catcher for GPS Token. This is done to
                    // ensure that a token inserted without the appropriate
                    // eye catcher is not accepted.
                    gpsToken = formatGpsToken("GTAG", pv);

                    // Example: a 400-byte message with 100 bytes left after the user section gives
                    // userEndPos 300, and with an 8-byte formatted token tagStart is 292, so bytes
                    // 292 to 299 are replaced. These are the bytes OTMAUserData reads into
                    // CYN_TOKEN, because both take the last token-length bytes of the same
                    // section.
                    tagStart = userEndPos - gpsToken.length;

                    // OTMAUserData is a non-static inner class, so an enclosing ImsCallBack
                    // instance is needed to build it.
                    local = new ImsCallBack();
                    uData = local.getOTMAUserData(header, gpsToken);

                    // A header length different from OTMA_USER_HEADER_LENGTH only produces a
                    // warning; whether the token is inserted still depends on the parsed areas
                    // below.
                    if (uData.getOMUSRLN() < OTMA_USER_HEADER_LENGTH) {
                        String hLen = Short.toString(uData.getOMUSRLN());
                        printMsg("Warning; OTMA User Data Header is shorter than expected: " + hLen);
                        probeLog("IMSCALLBACK_USERHEADER_SHORT", hLen, -1);
                    }

                    if (uData.getOMUSRLN() > OTMA_USER_HEADER_LENGTH) {
                        String hLen = Short.toString(uData.getOMUSRLN());
                        printMsg("Warning; OTMA User Data Header is longer than expected: " + hLen);
                        probeLog("IMSCALLBACK_USERHEADER_LONG", hLen, -1);
                    }

                    // The token is written only if the user area holds at least the 8-byte reroute
                    // name and the slot bytes are all zero, so non-zero data in the slot is not
                    // overwritten; overlap with the reroute name only warns.
                    if (uData.isTokenArea()) {
                        if (uData.isTokenOverlap()) {
                            printMsg("Warning; token overlaps OMUSR_REROUT_NM field of OTMA User Data Header");
                            probeLog("IMSCALLBACK_USERHEADER_OVERLAP", "", -1);
                        }

                        // The copy goes into the caller's message rather than into header or
                        // uData, because only message is seen by the caller.
                        if (isTokenClear(uData)) {
                            System.arraycopy(gpsToken, 0, message, tagStart,
                                    gpsToken.length);
                        } else {
                            printMsg("Warning; OTMA User Data Header contains valid data at token location.  Token insertion bypassed.");
                            probeLog("IMSCALLBACK_USERHEADER_LOWVALS", "", -1);
                        }
                    } else {
                        // Reached when fewer than 8 bytes follow offset 92 of the user section;
                        // the second warning separates the case of no bytes at all from 1 to 7
                        // bytes.
                        printMsg("Warning; insufficient space in the OTMA User Data Header to add the token.  Token insertion bypassed.");
                        probeLog("IMSCALLBACK_USERHEADER_SPACE", "", -1);
                        if (!uData.isUserArea()) {
                            printMsg("Warning; OTMA User Data Header does not contain a user defined area.  Cannot insert token.");
                            probeLog("IMSCALLBACK_USERHEADER_MISSING", "", -1);
                        }
                    }
                    uData = null;
                    local = null;
                }

                // The application section is read only to finish walking the message; its contents
                // are not used.
                if (appl) {
                    header = readOTMASection(di);
                }

                // Captures the message after any insertion, tagged CYAOTMAO.
                if (isOtmaDebugging()) {
                    Date now = new Date(System.currentTimeMillis());
                    putTrace(now, message, "CYAOTMAO"); //$NON-NLS-1$
                }
            } catch (IOException ex) {
                // An EOFException from a message shorter than its prefix or section lengths claim
                // also lands here.
                printMsg("I/O Error while processing OTMA message."); //$NON-NLS-1$
                probeLog("IMSCALLBACK_USERHEADER_IOERROR", ex.getMessage(), -2);
                ex.printStackTrace();
            }

        } catch (Throwable tr) {
            // Any other Throwable is printed here, and the method still reaches its leave trace.
            tr.printStackTrace();
        }
        printMsg("leave buildWelnomexUSDSeg..."); //$NON-NLS-1$
        probeLog("IMSCALLBACK_LEAVING_DEBUG", "ImsCallBack.buildWelnomexUSDSeg",
                1);
    }

    /**
     * Prefixes the token with the eye catcher encoded in the single-byte EBCDIC code page Cp037,
     * so GTAG becomes 4 bytes and a 4-byte token yields an 8-byte result; a charset name the
     * runtime does not know throws UnsupportedEncodingException.
     */
    private static byte[] formatGpsToken(String eyeCatcher, byte[] tok)
            throws UnsupportedEncodingException {

        printMsg("  Entering formatGpsToken()"); //$NON-NLS-1$
        byte[] gpsToken = null;
        String Cp037 = "Cp037"; //$NON-NLS-1$
        String charSet = Cp037;

        byte[] eye = eyeCatcher.getBytes(charSet);

        gpsToken = new byte[eye.length + tok.length];
        System.arraycopy(eye, 0, gpsToken, 0, eye.length);
        System.arraycopy(tok, 0, gpsToken, eye.length, tok.length);

        return gpsToken;
    }

    /**
     * True only when every byte of the parsed token slot is zero; the first non-zero byte ends the
     * scan with false. An empty array leaves state at its initial false.
     */
    private static boolean isTokenClear(OTMAUserData uData) {

        boolean state = false;
        byte[] tokenArea = uData.getCYN_TOKEN();
        for (int ti = 0; ti < tokenArea.length; ti++) {
            if (tokenArea[ti] != 0) {
                state = false;
                break;
            } else {
                state = true;
            }
        }

        return state;
    }

    /**
     * Returns one section including its own 2-byte length field: it marks the position, reads the
     * length, resets and then reads that many bytes from the mark. A length of 0x0040 yields 64
     * bytes, the first two holding the length, and leaves the stream at the next section; a length
     * with the top bit set reads as negative and fails the array allocation.
     */
    private static byte[] readOTMASection(DataInputStream di)
            throws IOException {
        int count = 0;
        short ll = 0;
        byte[] section = null;

        di.mark(di.available());

        // read section size
        ll = di.readShort();

        // pick up section data
        section = new byte[ll];
        di.reset();
        count = di.read(section, 0, ll);

        return section;
    }

    /**
     * Lazily opens the trace file. While OTMAdebug is null, each call re-reads am.otma.debug and,
     * if it is true, tries to create the file; once the file is open, later calls return true
     * without looking at the property. A failed open resets the state and returns false, so the
     * next call tries again.
     */
    private static synchronized boolean isOtmaDebugging() {

        if (null == OTMAdebug) {
            // Determine whether to capture OTMA messages.
            otmaDebugging = Boolean.getBoolean(PROP_AM_OTMA_DEBUG);
            if (otmaDebugging) {
                try {
                    File tmpDir = null;
                    String otmaTmp = null;

                    // Try to open a temp file in AM_HOME/logs,
                    // otherwise use java.io.tmpdir.
                    otmaTmp = System.getProperty(PROP_AM_HOME, null);
                    // Prefers am.home/logs when am.home is set and that directory exists;
                    // otherwise uses java.io.tmpdir, falling back to /tmp if that property is
                    // unset.
                    otmaTmp = (null == otmaTmp) ? (null) : (otmaTmp + "/logs"); //$NON-NLS-1$
                    if ((null == otmaTmp) || (!(new File(otmaTmp).exists()))) {
                        otmaTmp = System.getProperty(PROP_JAVA_IO_TMPDIR,
                                "/tmp"); //$NON-NLS-1$
                    }
                    tmpDir = new File(otmaTmp);
                    printMsg("Trace files are being written to: " + tmpDir); //$NON-NLS-1$
                    // createTempFile adds a unique part between OTMAtrace and .bin, so separate
                    // processes writing to one directory get separate files.
                    OTMAtemp = File.createTempFile("OTMAtrace", ".bin", tmpDir); //$NON-NLS-1$ //$NON-NLS-2$
                    printMsg("OTMA messages for this session are in: "
                            + OTMAtemp.getAbsolutePath());

                    OTMAdebug = new DataOutputStream(new FileOutputStream(
                            OTMAtemp));
                    OTMAwrite = true;

                } catch (IOException ex) {
                    otmaDebugging = false;
                    OTMAdebug = null;
                    OTMAtemp = null;
                    ex.printStackTrace();
                }
            }
        } else {
            otmaDebugging = true;
        }

        return otmaDebugging;
    }

    /**
     * Appends one record: the eye catcher and the timestamp, each written with writeUTF as a
     * 2-byte length followed by modified UTF-8, then the raw message bytes with no length prefix.
     * It is synchronized on the class, like isOtmaDebugging, so records from concurrent callers do
     * not interleave. It does nothing if the stream was never opened.
     */
    private static synchronized void putTrace(Date now, byte[] message, String eyecatcher)
            throws IOException {

        if (null != OTMAdebug) {
            OTMAdebug.writeUTF(eyecatcher);
            // Produces 20 characters: the local date and time down to milliseconds, with a colon
            // at each end.
            SimpleDateFormat dt = new SimpleDateFormat(":yyyyMMddHHmmss.SSS:"); //$NON-NLS-1$
            OTMAdebug.writeUTF(dt.format(now));
            OTMAdebug.write(message);
        }
    }

    private OTMAUserData getOTMAUserData(byte[] section, byte[] gpsToken)
            throws IOException {

        return (new OTMAUserData(section, gpsToken));
    }

    /**
     * Parses one OTMA user data section, as returned by readOTMASection with its length field
     * first, into fixed fields at the offsets noted in the constructor. It then marks the variable
     * user area from offset 92 and the token-sized slot at the end of the section.
     */
    private class OTMAUserData {

        public static final String COPYRIGHT = "Licensed Materials - Property of Sample Vendor" //$NON-NLS-1$
                + "\n\n5697-J18\n\n" //$NON-NLS-1$
                + "(C) Copyright Sample Vendor 2005 All Rights Reserved."//$NON-NLS-1$
                + "\n\nUS Government Users Restricted Rights - Use, duplication or" //$NON-NLS-1$
                + "\ndisclosure restricted by GSA ADP Schedule Contract with Sample Vendor.\n\n" //$NON-NLS-1$

        ;

        public static final String ID = "@(#)17   1.2   ppe.probe/src/java/com/welnomex/ws5/ImsCallBack.java, am_ppe.probe, claret, 20060328161511 9/15/05 19:03:36"; //$NON-NLS-1$

        public static final String MAINT = "@(#) PK08739"; //$NON-NLS-1$

        /**
         * Section length from the first two bytes, which counts those two bytes.
         */
        private short OMUSRLN = 0;

        private byte OMUSR_ARCLEV = 0;

        private byte[] OMUSR_DESTID = new byte[8];

        private byte[] OMUSR_ORIGID = new byte[8];

        private byte[] OMUSR_PORTID = new byte[8];

        private byte[] OMUSR_LTOKEN = new byte[8];

        private int OMUSR_RETCODE = 0;

        private long OMUSR_RESCODE = 0;

        private int OMUSR_RTOKEN = 0;

        private byte[] OMUSR_PASSTICK = new byte[8];

        private byte OMUSR_FLAG1 = 0;

        private byte OMUSR_FLAG2 = 0;

        private byte OMUSR_FLAG3 = 0;

        private byte OMUSR_TIMER = 0;

        private int OMUSR_USTAT = 0;

        private byte[] OMUSR_APPL_NM = new byte[8];

        private int OMUSR_RESV3 = 0;

        private int OMUSR_RESV4 = 0;

        private int OMUSR_RESV5 = 0;

        private int OMUSR_RESV6 = 0;

        /**
         * Every byte from offset 92 to the end of the section; null when there are none.
         */
        private byte[] OMUSRDTA; // variable length

        /**
         * First 8 bytes of the user area, read only when the area has at least 8 bytes.
         */
        private byte[] OMUSR_REROUT_NM = new byte[8];

        /**
         * Last bytes of the section, sized to the formatted GPS token; stays all zero if the user
         * area is too short for it to be read.
         */
        private byte[] CYN_TOKEN;

        private boolean userArea = false;

        /**
         * Set when the user area holds at least the 8 bytes of the reroute name.
         */
        private boolean tokenArea = false;

        /**
         * Starts true and is cleared only when the user area has room for the reroute name plus a
         * whole token after it.
         */
        private boolean tokenOverlap = true;

        private int userAreaLength = 0;

        private OTMAUserData() {

        }

        /**
         * A section shorter than 92 bytes makes one of the fixed-width reads throw EOFException,
         * which reaches the IOException handler in buildWelnomexUSDSeg.
         */
        OTMAUserData(byte[] userData, byte[] gpsToken) throws IOException {

            this();
            this.CYN_TOKEN = new byte[gpsToken.length];

            int count = 0;
            byte lf = 0;
            int remaining = 0;

            DataInputStream ut = new DataInputStream(new ByteArrayInputStream(
                    userData));

            this.setOMUSRLN(ut.readShort()); // 0
            this.setOMUSR_ARCLEV(ut.readByte()); // 2
            lf = ut.readByte(); // 3 Low-byte-filler
            count = ut.read(this.getOMUSR_DESTID(), 0, this.OMUSR_DESTID.length); // 4
            count = ut.read(this.getOMUSR_ORIGID(), 0, this.OMUSR_ORIGID.length); // 12
            count = ut.read(this.getOMUSR_PORTID(), 0, this.OMUSR_PORTID.length); // 20
            count = ut.read(this.getOMUSR_LTOKEN(), 0, this.OMUSR_LTOKEN.length); // 28
            this.setOMUSR_RETCODE(ut.readInt()); // 36
            this.setOMUSR_RESCODE(ut.readLong()); // 40
            this.setOMUSR_RTOKEN(ut.readInt()); // 48
            count = ut.read(this.getOMUSR_PASSTICK(), 0,
                    this.OMUSR_PASSTICK.length); // 52
            this.setOMUSR_FLAG1(ut.readByte()); // 60
            this.setOMUSR_FLAG2(ut.readByte()); // 61
            this.setOMUSR_FLAG3(ut.readByte()); // 62
            this.setOMUSR_TIMER(ut.readByte()); // 63
            this.setOMUSR_USTAT(ut.readInt()); // 64
            count = ut
                    .read(this.getOMUSR_APPL_NM(), 0, this.OMUSR_APPL_NM.length); // 68
            this.setOMUSR_RESV3(ut.readInt()); // 76
            this.setOMUSR_RESV4(ut.readInt()); // 80
            this.setOMUSR_RESV5(ut.readInt()); // 84
            this.setOMUSR_RESV6(ut.readInt()); // 88
            // Bytes past offset 92; for a 256-byte section that is 164.
            remaining = ut.available();

            if (remaining > 0) {
                this.userArea = true;
                this.userAreaLength = remaining;
                // Marks the start of the user area so that it can be read again twice below.
                ut.mark(remaining);

                this.OMUSRDTA = new byte[remaining]; // 92 to end of section
                count = ut.read(this.getOMUSRDTA(), 0, remaining); // 92
                // Is the OMUSR_REROUT_NM field available?
                if (this.userAreaLength >= this.OMUSR_REROUT_NM.length) {
                    // The reroute name is the first 8 bytes of the user area, which OMUSRDTA
                    // already holds; the reset lets the stream read them again.
                    ut.reset(); // back to the start of the user area
                    count = ut.read(this.getOMUSR_REROUT_NM(), 0,
                            this.OMUSR_REROUT_NM.length); // 92
                    this.tokenArea = true;
                    // Is there room for the token after OMUSR_REROUT_NM?
                    if (remaining >= this.OMUSR_REROUT_NM.length
                            + this.CYN_TOKEN.length) {
                        this.tokenOverlap = false;
                    } else {
                        this.tokenOverlap = true;
                    }

                    // For a 256-byte section, endPos is 164 and cynPos 156, so an 8-byte slot
                    // covers section bytes 248 to 255 and tokenOverlap is false since 164 >= 16. A
                    // 100-byte section gives 8 remaining bytes and cynPos 0, so the slot covers
                    // the reroute name and tokenOverlap stays true.
                    ut.reset();
                    int endPos = ut.available();
                    int cynPos = endPos - this.CYN_TOKEN.length;

                    // the token sits at the end of the section
                    count = ut.skipBytes(cynPos);
                    ut.mark(ut.available());
                    count = ut.read(this.getCYN_TOKEN(), 0,
                            this.CYN_TOKEN.length);
                } else {
                    // User areas of 1 to 7 bytes end here; userArea is still true, which the
                    // caller uses to tell this case apart from having no area.
                    tokenArea = false;
                }
            }
        }

        public short getOMUSRLN() {

            return OMUSRLN;
        }

        public byte getOMUSR_ARCLEV() {

            return OMUSR_ARCLEV;
        }

        /**
         * Array getters return the field array itself, which is how the constructor fills the
         * preallocated arrays by reading straight into them.
         */
        public byte[] getOMUSR_DESTID() {

            return OMUSR_DESTID;
        }

        public byte[] getOMUSR_ORIGID() {

            return OMUSR_ORIGID;
        }

        public byte[] getOMUSR_PORTID() {

            return OMUSR_PORTID;
        }

        public byte[] getOMUSR_LTOKEN() {

            return OMUSR_LTOKEN;
        }

        public int getOMUSR_RETCODE() {

            return OMUSR_RETCODE;
        }

        public long getOMUSR_RESCODE() {

            return OMUSR_RESCODE;
        }

        public int getOMUSR_RTOKEN() {

            return OMUSR_RTOKEN;
        }

        public byte[] getOMUSR_PASSTICK() {

            return OMUSR_PASSTICK;
        }

        public byte getOMUSR_FLAG1() {

            return OMUSR_FLAG1;
        }

        public byte getOMUSR_FLAG2() {

            return OMUSR_FLAG2;
        }

        public byte getOMUSR_FLAG3() {

            return OMUSR_FLAG3;
        }

        public byte getOMUSR_TIMER() {

            return OMUSR_TIMER;
        }

        public int getOMUSR_USTAT() {

            return OMUSR_USTAT;
        }

        public byte[] getOMUSR_APPL_NM() {

            return OMUSR_APPL_NM;
        }

        public int getOMUSR_RESV3() {

            return OMUSR_RESV3;
        }

        public int getOMUSR_RESV4() {

            return OMUSR_RESV4;
        }

        public int getOMUSR_RESV5() {

            return OMUSR_RESV5;
        }

        public int getOMUSR_RESV6() {

            return OMUSR_RESV6;
        }

        public byte[] getOMUSRDTA() {

            return OMUSRDTA;
        }

        public byte[] getOMUSR_REROUT_NM() {

            return OMUSR_REROUT_NM;
        }

        public byte[] getCYN_TOKEN() {

            return CYN_TOKEN;
        }

        public void setOMUSRLN(short value) {

            this.OMUSRLN = value;
        }

        public void setOMUSR_ARCLEV(byte value) {

            this.OMUSR_ARCLEV = value;
        }

        /**
         * Array setters store the given reference, replacing the preallocated array.
         */
        public void setOMUSR_DESTID(byte[] value) {

            this.OMUSR_DESTID = value;
        }

        public void setOMUSR_ORIGID(byte[] value) {

            this.OMUSR_ORIGID = value;
        }

        public void setOMUSR_PORTID(byte[] value) {

            this.OMUSR_PORTID = value;
        }

        public void setOMUSR_LTOKEN(byte[] value) {

            this.OMUSR_LTOKEN = value;
        }

        public void setOMUSR_RETCODE(int value) {

            this.OMUSR_RETCODE = value;
        }

        public void setOMUSR_RESCODE(long value) {

            this.OMUSR_RESCODE = value;
        }

        public void setOMUSR_RTOKEN(int value) {

            this.OMUSR_RTOKEN = value;
        }

        public void setOMUSR_PASSTICK(byte[] value) {

            this.OMUSR_PASSTICK = value;
        }

        public void setOMUSR_FLAG1(byte value) {

            this.OMUSR_FLAG1 = value;
        }

        public void setOMUSR_FLAG2(byte value) {

            this.OMUSR_FLAG2 = value;
        }

        public void setOMUSR_FLAG3(byte FLAG3) {

            this.OMUSR_FLAG3 = FLAG3;
        }

        public void setOMUSR_TIMER(byte value) {

            this.OMUSR_TIMER = value;
        }

        public void setOMUSR_USTAT(int value) {

            this.OMUSR_USTAT = value;
        }

        public void setOMUSR_APPL_NM(byte[] value) {

            this.OMUSR_APPL_NM = value;
        }

        public void setOMUSR_RESV3(int value) {

            this.OMUSR_RESV3 = value;
        }

        public void setOMUSR_RESV4(int value) {

            this.OMUSR_RESV4 = value;
        }

        public void setOMUSR_RESV5(int value) {

            this.OMUSR_RESV5 = value;
        }

        public void setOMUSR_RESV6(int value) {

            this.OMUSR_RESV6 = value;
        }

        public void setOMUSRDTA(byte[] value) {

            this.OMUSRDTA = value;
        }

        public void setOMUSR_REROUT_NM(byte[] value) {

            this.OMUSR_REROUT_NM = value;
        }

        public void setCYN_TOKEN(byte[] value) {

            this.CYN_TOKEN = value;
        }

        public boolean isTokenArea() {

            return this.tokenArea;
        }

        public boolean isTokenOverlap() {

            return this.tokenOverlap;
        }

        public boolean isUserArea() {

            return this.userArea;
        }

        /**
         * Number of bytes past offset 92, or 0 when there are none.
         */
        public int getUserAreaLength() {

            return this.userAreaLength;
        }

    }

    /**
     * Reloads am.otma.debugprint on every call, so a value stored through setDebug(boolean) lasts
     * only until the next check.
     */
    protected synchronized static boolean isDebug() {
        setDebug();
        return debug;
    }

    protected synchronized static void setDebug(boolean newState) {
        debug = newState;
    }

    protected synchronized static void setDebug() {
        // always re-read the system property
        setDebug(Boolean.getBoolean(PROP_AM_OTMA_DEBUGPRINT));
    }

    // Expected length of the OTMA user data header.
    private static int OTMA_USER_HEADER_LENGTH = 256;

}
