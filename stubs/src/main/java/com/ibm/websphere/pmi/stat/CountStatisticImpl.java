// Stand-in for WebSphere's CountStatisticImpl: a PMI counter.
package com.ibm.websphere.pmi.stat;

public class CountStatisticImpl extends StatisticImpl {
    private long count;

    public CountStatisticImpl(String name, String unit, long startTime, long lastSampleTime, long count) {
        super(2, name, unit, startTime, lastSampleTime);
        this.count = count;
    }

    public long getCount() {
        return count;
    }
}
