// Stand-in for WebSphere's PMI DataDescriptor: a path naming a PMI module or one of its members.
package com.ibm.ws.pmi.server;

public class DataDescriptor {
    private String[] path;

    public DataDescriptor(String[] path) {
        this.path = path;
    }

    public String[] getPath() {
        return path;
    }
}
