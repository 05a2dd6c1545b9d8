// Stand-in for CICS Transaction Gateway's ECIRequest: an ECI program call, with the fields the probe's instrumentation adds.
package com.ibm.ctg.client;

public class ECIRequest {
    public int Call_Type;
    public String Transid;
    public int Commarea_Length;
    public byte[] Commarea;
    public int Extend_Mode;
    public String Program;
    public String Server;
    public int Cics_Rc;
    public long cdnStartTime;
    public boolean cdnEndGpsCalled;
    public byte[] cdnOrigCommarea;

    private boolean commareaInboundLengthSet;
    private int commareaInboundLength;
    private boolean commareaOutboundLengthSet;
    private int commareaOutboundLength;

    public ECIRequest() {
    }

    public boolean isCommareaInboundLength() {
        return commareaInboundLengthSet;
    }

    public int getCommareaInboundLength() {
        return commareaInboundLength;
    }

    public void setCommareaInboundLength(int length) {
        commareaInboundLength = length;
        commareaInboundLengthSet = true;
    }

    public boolean isCommareaOutboundLength() {
        return commareaOutboundLengthSet;
    }

    public int getCommareaOutboundLength() {
        return commareaOutboundLength;
    }

    public void setCommareaOutboundLength(int length) {
        commareaOutboundLength = length;
        commareaOutboundLengthSet = true;
    }
}
