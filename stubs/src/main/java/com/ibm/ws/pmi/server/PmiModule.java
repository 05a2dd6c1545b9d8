// Stand-in for WebSphere's PmiModule: a PMI module instance tied to its MBean.
package com.ibm.ws.pmi.server;

import javax.management.ObjectName;

public class PmiModule {
    private ObjectName mbeanName;

    public PmiModule(ObjectName mbeanName) {
        this.mbeanName = mbeanName;
    }

    public ObjectName getMBeanName() {
        return mbeanName;
    }
}
