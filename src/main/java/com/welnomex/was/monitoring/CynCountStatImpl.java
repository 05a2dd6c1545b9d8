/*
 * Count statistic whose count, unlike the inherited fields, can be replaced after construction.
 */
package com.welnomex.was.monitoring;

public class CynCountStatImpl extends CynStatImpl implements CynCountStat
{
    private long count_;

    public CynCountStatImpl(String name, String description, String unit,
                            long startTime, long lastSampleTime, long count)
    {
        super(name, description, unit, startTime, lastSampleTime);
        count_ = count;
    }

    public long getCount()
    {
        return count_;
    }

    /**
     * The only mutable field. The inherited last-sample time is not updated alongside it.
     */
    public void setCount(long count)
    {
        count_ = count;
    }
}
