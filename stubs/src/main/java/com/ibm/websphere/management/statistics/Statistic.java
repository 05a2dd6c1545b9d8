// Stand-in for WebSphere's JSR-77 style Statistic: a named performance measurement.
package com.ibm.websphere.management.statistics;

public interface Statistic {
    String getName();
}
