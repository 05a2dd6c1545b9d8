// Stand-in for WebSphere's MBeanStatDescriptor: names the MBean whose PMI data is wanted.
package com.ibm.websphere.pmi.stat;

import javax.management.ObjectName;

public class MBeanStatDescriptor {
    private ObjectName mbean;

    public MBeanStatDescriptor(ObjectName mbean) {
        this.mbean = mbean;
    }

    public String getIdentifier() {
        return mbean.getKeyProperty("mbeanIdentifier");
    }
}
