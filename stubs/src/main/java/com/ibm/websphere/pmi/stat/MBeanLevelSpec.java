// Stand-in for WebSphere's MBeanLevelSpec: a PMI instrumentation level for one MBean.
package com.ibm.websphere.pmi.stat;

import javax.management.ObjectName;

public class MBeanLevelSpec {
    public static final int LEVEL_NONE = 0;
    public static final int LEVEL_HIGH = 3;

    private ObjectName mbean;
    private int level;

    public MBeanLevelSpec(ObjectName mbean, int level) {
        this.mbean = mbean;
        this.level = level;
    }

    public ObjectName getObjectName() {
        return mbean;
    }

    public int getLevel() {
        return level;
    }
}
