// Stand-in for WebSphere's TimeStatisticImpl: a PMI timing with count, total, min and max.
package com.ibm.websphere.pmi.stat;

public class TimeStatisticImpl extends StatisticImpl {
    private long count;
    private long total;
    private long min;
    private long max;

    public TimeStatisticImpl(String name, String unit, long startTime, long lastSampleTime, long count, long total,
            long min, long max) {
        super(4, name, unit, startTime, lastSampleTime);
        this.count = count;
        this.total = total;
        this.min = min;
        this.max = max;
    }

    public long getCount() {
        return count;
    }

    public long getTotal() {
        return total;
    }

    public long getMin() {
        return min;
    }

    public long getMax() {
        return max;
    }

    public double getMean() {
        return count == 0 ? 0 : (double) total / count;
    }
}
