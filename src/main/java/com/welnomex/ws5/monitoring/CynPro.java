package com.welnomex.ws5.monitoring;

import com.welnomex.was.monitoring.CynCountStatImpl;
import com.welnomex.was.monitoring.CynRangeStatImpl;
import com.welnomex.ws50.monitoring.Connector;
import com.welnomex.ws50.monitoring.EJBComponent;
import com.welnomex.ws50.monitoring.EJBMethod;
import com.welnomex.ws50.monitoring.ExecuteQueue;
import com.welnomex.ws50.monitoring.JTARuntime;
import com.welnomex.ws50.monitoring.ORBData;
import com.welnomex.ws50.monitoring.ORBInterceptor;
import com.welnomex.ws50.monitoring.ServerRuntime;
import com.welnomex.ws50.monitoring.ServletSession;
import com.welnomex.ws50.monitoring.WebAppComponent;
import com.ibm.websphere.pmi.stat.Stats;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

/**
This class builds the WAS5 specific monitoring objects from WebSphere
Performance Monitoring Infrastructure (PMI) data for a particular
server stack component.
 */
public class CynPro
{

    public static final String COPYRIGHT =
    "Licensed Materials - Property of Examplesoft\n\n" +
    "\n(C) Copyright Examplesoft Inc. 2005 All Rights Reserved.\n\n" +
    "US Government Users Restricted Rights - Use, duplication or\n" +
    "disclosure restricted by GSA ADP Schedule Contract with Examplesoft Inc.\n\n" +
    "@(#)51   1.3   ppe.probe/src/java/com/welnomex/ws5/monitoring/CynPro.java, am_ppe.probe, claret, 20060328161511 12/30/04 12:36:40\n";


    /**
    * Builds a WebAppComponent, with its servlets, from the given PMI data.
    *
    * @return a WebAppComponentImpl object.
    */
    public static WebAppComponent getWebAppComponent(Stats pmiData_)
    {
        HashMap table_ = null;

        String name_ = null;

    HashSet servlets_ = new HashSet();


    // Null data still yields a component, with a null name, an empty table and no servlets, so
    // callers never get null.
    if ( pmiData_ == null )
    {
        return new WebAppComponentImpl( name_, new HashMap(),
                                        servlets_ );
    }

        Stats stat = pmiData_;

        name_ = stat.getName();

        table_ = CynUtils.processData(stat);


        // Servlets sit two levels down. Only the first sub-stat is read and its sub-stats become
        // servlets; any further entries of servletSumm are ignored.
        Stats [] servletSumm =  stat.getSubStats();

        if ( servletSumm == null || servletSumm.length <= 0 )
        {
        // the easy case, we're done
        return new WebAppComponentImpl( name_, table_,
                                        servlets_ );
        }



        Stats [] substats =  servletSumm[0].getSubStats();

            if ( substats == null || substats.length <= 0 )
        {
        // the easy case, we're done
        return new WebAppComponentImpl( name_, table_,
                                        servlets_ );
        }


        for ( int i = 0; i < substats.length; i++ )
        {
            Stats substat = substats[i];

            if ( substat != null )
            {
                // Each servlet is built by this same method, so it is a WebAppComponentImpl with
                // its own table and, if its data nests two more levels, its own servlets.
                WebAppComponent comp =
            getWebAppComponent(substat);

                servlets_.add(comp);
            }
        }


    return new WebAppComponentImpl( name_, table_,
                                        servlets_ );
        }



    /**
    * Builds a ServletSession from the given PMI data.
    *
    * @return a ServletSessionImpl object.
    */

    public static ServletSession getServletSession(Stats pmiData_)
    {

        HashMap table_ = null;

        String name_ = "";


    if ( pmiData_ == null )
    {
      return new ServletSessionImpl(new HashMap(), name_ );
    }


        Stats stat = pmiData_;

    name_ = stat.getName();

        table_ = CynUtils.processData(stat );

    return new ServletSessionImpl(table_, name_ );


    }



    /**
    * Builds the data about the underlying system and JVM.
    *
    * @return a ServerRuntime object
    */
    public static ServerRuntime getServerRuntime(Stats sysMetrics_, Stats jvm_)
    {
        HashMap systemTable_ = null;
        HashMap jvmTable_ = null;
        String name_= "SystemRuntime";


    // A missing source gives an empty table, so the lookups below never see a null map.
    if ( sysMetrics_ == null )
    {
            systemTable_ = new HashMap();
    }

    if ( jvm_ == null )
    {
         jvmTable_ = new HashMap();
    }


    if (sysMetrics_ != null )
    {
            systemTable_ = CynUtils.processData(sysMetrics_);
    }

    if (jvm_ != null )
    {
    jvmTable_ = CynUtils.processData(jvm_);
    }



    // Scaling changes the stat held in jvmTable_ in place. It is applied once per stat because
    // processData builds new stat objects on every call. For example, 2048 becomes 2097152.
    CynCountStatImpl stat= 
        (CynCountStatImpl) 
        jvmTable_.get ("jvmRuntimeModule.usedMemory");

    if (stat != null)
    {
        // Memory is reported in kilobytes; convert to bytes.
        stat.setCount(stat.getCount()*1024);

    }


    stat= 
        (CynCountStatImpl) 
        jvmTable_.get ("jvmRuntimeModule.freeMemory");

    if (stat != null)
    {
        // Memory is reported in kilobytes; convert to bytes.
        stat.setCount(stat.getCount()*1024);

    }

    // Only the current value of the range is scaled. Its low and high water marks, integral and
    // mean are left as reported.
    CynRangeStatImpl totalMemory = 
    (CynRangeStatImpl) 
        jvmTable_.get ("jvmRuntimeModule.totalMemory");


    if (totalMemory!= null)
    {
        // Memory is reported in kilobytes; convert to bytes.
        totalMemory.setCurrent(totalMemory.getCurrent()*1024);

    }




    // System free memory is also scaled by 1024, so 512 becomes 524288.
    stat = (CynCountStatImpl) systemTable_.get("systemModule.freeMemory");

     if (stat != null)
    {
        stat.setCount(stat.getCount()*1024);
    }

            return new ServerRuntimeImpl(systemTable_,
                                                            jvmTable_,name_);
    }



   /**
    * Builds an ORB interceptor from the given PMI data.
    *
    * @return an ORBInterceptorImpl object
    */


    public static ORBInterceptor getORBInterceptor(Stats pmiData_ )

    {
        HashMap table_ = null;

        String name_="";

    if ( pmiData_ == null )
    {
      return new ORBInterceptorImpl(new HashMap(),name_
                              );
    }

        Stats stat = pmiData_;



        name_ = stat.getName();




        table_ = CynUtils.processData(stat);



    return new ORBInterceptorImpl(table_, name_);

    }

    /**
    * Builds the ORB data, with its interceptors, from the given PMI data.
    *
    * @return an ORBDataImpl object.
    */

    public static ORBData getORBData(Stats pmiData_)
    {

        HashMap table_ = null;

        String name_ = null;

    ORBInterceptor [] interceptors_ = null;

        // Null data gives a null name, an empty table and an empty interceptor array.
        if ( pmiData_ == null )
    {
        return new ORBDataImpl(new HashMap(),
                               name_, new ORBInterceptor[0]);
    }

        Stats stat = pmiData_;

        name_ = stat.getName();

        table_ = CynUtils.processData(stat);

        // get the interceptors

        Stats  [] substats =  stat.getSubStats();

        // Interceptors sit two levels down. The sub-stats of every non-null sub-stat are
        // flattened, in order, into one array.
        if ( substats == null || substats.length <= 0 )
        {
        // the easy case, we're done
                            return new ORBDataImpl(table_,
                                       name_, interceptors_);
        }

        ArrayList interArr = new ArrayList();
        Stats [] interSumSubStats = null;

        for ( int i = 0; i < substats.length; i++ )
        {
            Stats interSumStat = substats[i];
            if ( interSumStat != null )
            {
        interSumSubStats = interSumStat.getSubStats();

                if ( interSumSubStats == null || interSumSubStats.length <= 0 )
                {
                continue;
                }

        ORBInterceptor interceptor = null;

        // Entries at this level are not null-checked. A null entry becomes an interceptor with an
        // empty name and an empty table.
        for ( int j = 0; j < interSumSubStats.length; j++ )
        {
            interceptor = getORBInterceptor( interSumSubStats[j] );

            interArr.add ( interceptor );
        }
            }

        }

        interceptors_ = new ORBInterceptor [ interArr.size() ];

        if ( interArr.size() > 0 )
        {
            interArr.toArray ( interceptors_ );
        }

                    return new ORBDataImpl(table_, name_,
                               interceptors_);
    }

   /**
    * Builds the JTA runtime from the given PMI data.
    *
    * @return a JTARuntimeImpl object.
    */

    public static JTARuntime getJTARuntime(Stats pmiData_)
    {
        HashMap table_ = null;

        String name_ = null;

    if ( pmiData_ == null )
    {
        return new JTARuntimeImpl(new HashMap(), name_ );
    }

        Stats stat = pmiData_;
        name_ = stat.getName();

        table_ = CynUtils.processData(stat);


            return new JTARuntimeImpl(table_, name_);
    }


   /**
    * Builds a JDBC connection pool, with its data sources, from the given
    * PMI data.
    *
    * @return a JDBCConnectionPoolImpl object.
    */

    public static JDBCConnectionPoolImpl getJDBCConnectionPool(Stats pmiData_)
    {

        HashMap table_ = null;

        String name_ = null;

        HashSet dataSources_ = null;



    if ( pmiData_ == null )
    {
            return new JDBCConnectionPoolImpl(new HashMap(), name_,
                                              new HashSet());
    }

        Stats stat = pmiData_;

    name_ = stat.getName();

    table_ = CynUtils.processData(stat);

        Stats [] substats =  stat.getSubStats();

        if ( substats ==null || substats.length == 0 )
        {
        // the easy case, we're done
        return new JDBCConnectionPoolImpl(table_, name_,
                                              dataSources_);
        }

        // Each sub-stat is a data source built by this same method, so a data source is itself a
        // JDBCConnectionPoolImpl and may hold data sources of its own.
        HashSet dataSourceArr = new HashSet();

        JDBCConnectionPoolImpl dataSource = null;

        for ( int i = 0; i < substats.length; i++ )
        {
            Stats dataSourceStat = substats[i];

            if ( dataSourceStat != null )
            {
                dataSource = getJDBCConnectionPool(dataSourceStat);
        dataSourceArr.add ( dataSource);
            }
        }


        dataSources_ = dataSourceArr;

            return new JDBCConnectionPoolImpl(table_, name_,
                                              dataSources_);

    }



   /**
    * Builds an execute queue from the given PMI data, taking its size
    * from the given pool sizes by name.
    *
    * @return an ExecuteQueueImpl object.
    */

    public static ExecuteQueue getExecuteQueue(Stats pmiData_, HashMap poolSizes )
    {
        HashMap table_ = null;

        String name_ = null;

    int size = 0;


    if ( pmiData_ == null )
    {
        return new ExecuteQueueImpl(new HashMap(), name_, size);
    }

        Stats stat = pmiData_;

        name_ = stat.getName();

    table_ = CynUtils.processData(stat);


    // poolSizes must not be null once pmiData_ is non-null. The size is looked up by the queue's
    // name and stays 0 when no entry exists.
    Integer poolSize = (Integer) poolSizes.get(name_);

    if ( poolSize != null )
    {
        size = poolSize.intValue();
    }

            return new ExecuteQueueImpl(table_, name_, size);
    }



   /**
    * Builds an EJB method from the given PMI data.
    *
    * @return an EJBMethodImpl object.
    */

    public static EJBMethod getEJBMethod(Stats pmiData_)
    {
        HashMap table_ = null;

        String name_ = null;

    if ( pmiData_ == null )
    {
        return new EJBMethodImpl(new HashMap(), name_);
    }

    name_ = pmiData_.getName();

    table_ = CynUtils.processData(pmiData_);

    return new EJBMethodImpl(table_, name_);
    }


   /**
    * Builds an EJB component, with its methods, from the given PMI data.
    *
    * @return an EJBComponentImpl object.
    */

    public static EJBComponent getEJBComponent(Stats pmiData_,
                                               int type)
    {
    HashMap table_ = null;
    EJBMethod [] methods_ = new EJBMethod[0];


    String name_ = null;

    if ( pmiData_ == null )
    {
            // The type is passed through unchanged on every path.
            return new EJBComponentImpl(new HashMap(), name_, methods_,
                                            type);
    }


        Stats stat = pmiData_;

        name_ = stat.getName();

    table_ = CynUtils.processData(stat);



    // Methods sit two levels down. As for servlets, only the first sub-stat's children are read,
    // and null children are skipped.
    Stats  [] tsubstats =  stat.getSubStats();

    if ( tsubstats == null || tsubstats.length <= 0 )
    {
        // the easy case, we're done

        return new EJBComponentImpl(table_, name_, methods_, type);
    }


        Stats  [] substats =  tsubstats[0].getSubStats();

    if ( substats == null || substats.length <= 0 )
    {

        return new EJBComponentImpl(table_, name_, methods_, type);
    }



        ArrayList methArr = new ArrayList();

    for ( int i = 0; i < substats.length; i++ )
    {
        Stats methStat = substats[i];

        if ( methStat != null )
        {
        EJBMethod meth = getEJBMethod(methStat);

        methArr.add ( meth );
        }

    }


    methods_ = new EJBMethod [ methArr.size() ];

    if ( methArr.size() > 0 )
    {
        methArr.toArray ( methods_ );
    }


    return new EJBComponentImpl(table_, name_, methods_, type);
    }


   /**
    * Builds a connector, with its sub-connectors, from the given PMI data.
    *
    * @return a ConnectorImpl object.
    */

    public static ConnectorImpl getConnector(Stats pmiData_)
    {
        HashMap table_ = null;

    HashSet connectors_ = new HashSet();

    String name_ = null;

        if ( pmiData_ == null )
    {
            return new ConnectorImpl(new HashMap(), name_, new HashSet());
        }

        Stats stat = pmiData_;

    name_ = stat.getName();

        table_ = CynUtils.processData(stat);

        Stats  [] substats =   stat.getSubStats();

        if ( substats == null || substats.length == 0 )
        {
        // the easy case, we're done
        return new ConnectorImpl(table_, name_, connectors_);
        }

        HashSet connArr = new HashSet();

    // Sub-connectors are built recursively, so a tree of any depth becomes nested ConnectorImpl
    // sets.
    for ( int i = 0; i < substats.length; i++ )
    {
        Stats connStat = substats[i];

        if ( connStat != null )
        {
            Connector connector = getConnector(connStat);

            connArr.add( connector );
        }
    }

    connectors_ = connArr;

            return new ConnectorImpl(table_, name_, connectors_);
    }

}
