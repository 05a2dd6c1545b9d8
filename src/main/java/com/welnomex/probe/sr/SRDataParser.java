/*
 * Singleton that turns each RawMQData it receives into one PROBE_MQ_SERVICE_REQUEST entry at level
 * 0. Nothing is stored.
 */
package com.welnomex.probe.sr;

import com.welnomex.probe.log.ProbeLogger;

public class SRDataParser {

    private static SRDataParser instance = new SRDataParser();

    public static SRDataParser getInstance() {
        return instance;
    }

    public void addMQData(RawMQData data) {
        ProbeLogger.getInstance().writeLog(0, "PROBE_MQ_SERVICE_REQUEST", new Object[] { RawMQData.getRequestTypeName(data.reqType),
                "queue=" + data.qname, "qmgr=" + data.qmgr, "elapsed=" + data.elapsedMillis + " ms" });
    }
}
