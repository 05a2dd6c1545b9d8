/*
 * Time statistic with all values fixed at construction and no setters.
 */
package com.welnomex.was.monitoring;

public class CynTimeStatImpl extends CynStatImpl implements CynTimeStat
{
    private long count_;
    private long total_;
    private double mean_;
    private long min_;
    private long max_;

    /**
     * mean is stored as passed and is not computed from total and count.
     */
    public CynTimeStatImpl(String name, String description, String unit,
                           long startTime, long lastSampleTime, long count,
                           long total, double mean, long min, long max)
    {
        super(name, description, unit, startTime, lastSampleTime);
        count_ = count;
        total_ = total;
        mean_ = mean;
        min_ = min;
        max_ = max;
    }

    public long getCount()
    {
        return count_;
    }

    public long getTotal()
    {
        return total_;
    }

    public double getMean()
    {
        return mean_;
    }

    public long getMin()
    {
        return min_;
    }

    public long getMax()
    {
        return max_;
    }
}
