// Stand-in for WebSphere's PMI Statistic: a statistic that knows its PMI data type.
package com.ibm.websphere.pmi.stat;

import com.ibm.websphere.pmi.PmiDataInfo;

public interface Statistic extends com.ibm.websphere.management.statistics.Statistic {
    PmiDataInfo getDataInfo();
}
