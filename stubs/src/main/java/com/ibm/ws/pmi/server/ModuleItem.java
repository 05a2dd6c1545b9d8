// Stand-in for WebSphere's PMI ModuleItem: one node of the PMI module tree.
package com.ibm.ws.pmi.server;

public class ModuleItem {
    private PmiModule instance;

    public ModuleItem(PmiModule instance) {
        this.instance = instance;
    }

    public PmiModule getInstance() {
        return instance;
    }
}
