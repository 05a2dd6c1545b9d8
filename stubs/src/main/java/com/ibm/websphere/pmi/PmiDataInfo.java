// Stand-in for WebSphere's PmiDataInfo: the data type of a PMI statistic.
package com.ibm.websphere.pmi;

public class PmiDataInfo {
    private int type;

    public PmiDataInfo(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
