// Stand-in for IBM's IIOP ORB: the server's ORB and its bootstrap port.
package com.ibm.CORBA.iiop;

public class ORB {
    private int bootstrapPort;

    public ORB(int bootstrapPort) {
        this.bootstrapPort = bootstrapPort;
    }

    public int getBootstrapPort() {
        return bootstrapPort;
    }
}
