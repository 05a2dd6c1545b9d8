/*
 * Turns the statistics of one PMI Stats node into a map of CynStat objects keyed by statistic
 * name. processData walks the node's own statistics, skipping nulls, and hands each to
 * getWelnomexStat, which chooses a count, time or range CynStat from the statistic's data-info
 * type code and copies its fields across. Statistics without data info, or with any other type
 * code, become null and are left out of the map.
 */
package com.welnomex.ws5.monitoring;

import com.welnomex.was.monitoring.CynCountStatImpl;
import com.welnomex.was.monitoring.CynRangeStatImpl;
import com.welnomex.was.monitoring.CynStat;
import com.welnomex.was.monitoring.CynTimeStatImpl;
import com.ibm.websphere.pmi.client.PmiClient;
import com.ibm.websphere.pmi.stat.CountStatisticImpl;
import com.ibm.websphere.pmi.stat.RangeStatisticImpl;
import com.ibm.websphere.pmi.stat.Statistic;
import com.ibm.websphere.pmi.stat.Stats;
import com.ibm.websphere.pmi.stat.TimeStatisticImpl;

import java.util.HashMap;

/**
Helpers that translate WebSphere PMI statistics into CynStat objects.
 */
public class CynUtils
{

    public static final String COPYRIGHT =
    "Licensed Materials - Property of Examplesoft\n\n" +
    "\n(C) Copyright Examplesoft Inc. 2005 All Rights Reserved.\n\n" +
    "US Government Users Restricted Rights - Use, duplication or\n" +
    "disclosure restricted by GSA ADP Schedule Contract with Examplesoft Inc.\n\n" +
    "@(#)52   1.3   ppe.probe/src/java/com/welnomex/ws5/monitoring/CynUtils.java, am_ppe.probe, claret, 20060328161511 12/30/04 12:36:42\n";

    public CynUtils()
{
}


  /**
    * This method translates a WebSphere statistic into a CynStat.
    *
    * @param data the WebSphere statistic
    *
    * @return a CynStat
    */

    public static CynStat getWelnomexStat(Statistic data)
    {
        // A null statistic yields null, which processData reads as a signal to skip it.
        if ( data == null )
        {
            return null;
        }

        Object o = null;

        // The type code alone picks the cast, so the statistic's class must match its code: code 2
        // must be a CountStatisticImpl, 4 a TimeStatisticImpl and 5 a RangeStatisticImpl.
        if ( data.getDataInfo() != null && data.getDataInfo().getType() == 2)
        {

            CountStatisticImpl temp = ( CountStatisticImpl) data;


            // The description is always passed as an empty string, and the unit is replaced by its
            // NLS value from PmiClient.
            o = new CynCountStatImpl(temp.getName(),
                                     "",
                                     PmiClient.getNLSValue(temp.getUnit()),
                                     temp.getStartTime(),
                                     temp.getLastSampleTime(),
                                     temp.getCount());

        }
        else if ( data.getDataInfo() != null && data.getDataInfo().getType() == 4 )
        {
            TimeStatisticImpl temp = ( TimeStatisticImpl) data;

            // Besides the sample times, a time statistic carries count, total, mean, min and max,
            // all copied unchanged.
            o = new CynTimeStatImpl(temp.getName(),
                                    "",
                                    PmiClient.getNLSValue(temp.getUnit()),
                                    temp.getStartTime(),
                                    temp.getLastSampleTime(),
                                    temp.getCount(),
                                    temp.getTotal(),
                                    temp.getMean(),
                                    temp.getMin(),
                                    temp.getMax());

            
        }
        else if ( data.getDataInfo() != null && data.getDataInfo().getType() == 5 )
        {
            RangeStatisticImpl temp = ( RangeStatisticImpl) data;


            o = new CynRangeStatImpl(temp.getName(),
                                     "",
                                     PmiClient.getNLSValue(temp.getUnit()),
                                     temp.getStartTime(),
                                     temp.getLastSampleTime(),
                                     temp.getCurrent(),
                                     temp.getLowWaterMark(),
                                     temp.getHighWaterMark(),
                                     temp.getIntegral(),
                                     temp.getMean());
                               
            
        }

            // The result is still null here when data info is missing or the type code is not 2, 4
            // or 5.
            return (CynStat) o;

    }


    /**
     * Returns a new map even for a null node, so the CynPro builders and the getters that read it
     * never need a null check. Only this node's own statistics are read; sub-stats are not
     * visited.
     */
    public static HashMap processData ( Stats stat )
    {
        HashMap table = new HashMap();

        if ( stat== null )
        {
            return table;
        }

        String name =  stat.getName();

        com.ibm.websphere.management.statistics.Statistic[] allData =  (com.ibm.websphere.management.statistics.Statistic[]) stat.getStatistics();

        Statistic[] dataMembers =  (Statistic[]) allData;

        if  ( dataMembers != null )
        {
            for (int i = 0; i < dataMembers.length; i++)
            {

                if (dataMembers[i] != null)
                {
                    CynStat cynStat = getWelnomexStat(dataMembers[i]);

                    if ( cynStat != null )
                    {

                        // Keys are the CynStat names that getters look up, such as
                        // "j2cModule.poolSize"; if two statistics share a name, the later one
                        // replaces the earlier.
                        table.put(cynStat.getName(), cynStat);
                    }
                }
            }
        }



        return table;
    }
}
