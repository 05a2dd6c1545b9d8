/*
 * Carries one MQ call's type code, queue, queue manager and elapsed time, and turns type codes
 * into readable names.
 */
package com.welnomex.probe.sr;

public class RawMQData {

    /**
     * Index equals the type code. Slot 12 is null and falls back to the generic name.
     */
    private static final String[] REQUEST_TYPES = { "MQBACK", "MQBEGIN", "MQCLOSE", "MQCMIT", "MQCONN", "MQCONNX",
            "MQDISC", "MQGET", "MQINQ", "MQOPEN", "MQPUT", "MQPUT1", null, "MQGET_BROWSE" };

    /**
     * Package-private so that SRDataParser can read the fields directly.
     */
    byte reqType;
    String qname;
    String qmgr;
    long elapsedMillis;

    public RawMQData(byte reqType, String qname, String qmgr, long elapsedMillis) {
        this.reqType = reqType;
        this.qname = qname;
        this.qmgr = qmgr;
        this.elapsedMillis = elapsedMillis;
    }

    public static String getRequestTypeName(byte reqType) {
        // Code 7 gives "MQGET". Codes 12, negative values and values of 14 or more give
        // "MQ_REQUEST_" plus the code, for example "MQ_REQUEST_-1".
        if (reqType >= 0 && reqType < REQUEST_TYPES.length && REQUEST_TYPES[reqType] != null)
            return REQUEST_TYPES[reqType];
        return "MQ_REQUEST_" + reqType;
    }
}
