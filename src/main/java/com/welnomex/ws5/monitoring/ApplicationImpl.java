package com.welnomex.ws5.monitoring;

import com.welnomex.command.monitoring.Component;
import com.welnomex.command.monitoring.EJBComponent;
import com.welnomex.command.monitoring.WebAppComponent;
import com.welnomex.ws50.monitoring.Application;

import java.util.HashSet;
import java.util.Set;

/**
This class represents an application that is running on the server.
For now, this will just contain Web and EJB components.<P>

This is a WAS5 specific implementation of the <code>Application</code> 
interface
 */
public class ApplicationImpl implements Application
{
    public static final String COPYRIGHT =
    "Licensed Materials - Property of Examplesoft\n\n" +
    "\n(C) Copyright Examplesoft Inc. 2005 All Rights Reserved.\n\n" +
    "US Government Users Restricted Rights - Use, duplication or\n" +
    "disclosure restricted by GSA ADP Schedule Contract with Examplesoft Inc.\n\n" +
    "@(#)49   1.3   ppe.probe/src/java/com/welnomex/ws5/monitoring/ApplicationImpl.java, am_ppe.probe, claret, 20060328161511 12/30/04 12:36:34\n";


    private String name_;

    private Set webComponents_;

    private Set ejbComponents_;

    /**
    * All the components for this application.
    */
    private Set components_ = new HashSet();



    /**
     * Constructor for the <code>ApplicationImpl</code> class.
     * Takes the application name, EJB components, and web 
     * components.
     *
     */

    public ApplicationImpl(String name, Set ejbComps, Set webComps)
    {
        name_ = name;

        // The given sets are kept by reference, not copied, so later changes to them show in
        // getEJBComponents and getWebAppComponents.
        ejbComponents_ = ejbComps;

        webComponents_ = webComps;

        // components_ is filled only here, so it is a snapshot that later changes to either set do
        // not reach. A null set adds nothing, and a component found in both sets is held once.
        if (ejbComponents_ != null)
        {
            components_.addAll(ejbComponents_);
        }
        if (webComponents_ != null)
        {
            components_.addAll(webComponents_);
        }



    }

    /**
     * Retrieves the name of this <code>Application</code>.
     *
     * @return The name of this <code>Application</code>
     */
    public String getName()
    {
        return name_;
    }

    /**
    Retrieves an array of all <code>Component</code>s for this 
    <code>Application</code>.<p>

    @return an array of <code>Component</code>s
    */
    public Component [] getComponents()
    {
        Component [] comps = new Component[components_.size()];
        components_.toArray(comps);
        return comps;
    }
    
    
    /**
    Retrieves the Web Application Components associated with this 
    Application<p>

    @return The Web Application Components associated with this Application
    */
    public WebAppComponent[] getWebAppComponents()
    {
        // A null set yields an empty array, never null.
        if (webComponents_ == null)
        {
            return new com.welnomex.ws50.monitoring.WebAppComponent[0];
        }

        // Every element must be a WebAppComponentImpl, or toArray throws ArrayStoreException. Each
        // call returns a new array.
        WebAppComponentImpl [] impls =
            new WebAppComponentImpl[webComponents_.size()];

        webComponents_.toArray(impls);
        return impls;


    }
    
    /**
    Retrieves the EJB Components associated with this Application<p>

    @return The EJB Components associated with this Application
    */
    public EJBComponent[] getEJBComponents()
    {
        if (ejbComponents_ == null)
        {
            return new com.welnomex.ws50.monitoring.EJBComponent[0];
        }
        // Every element must be an EJBComponentImpl, or toArray throws ArrayStoreException.
        EJBComponentImpl [] impls =
            new EJBComponentImpl[ejbComponents_.size()];

        ejbComponents_.toArray(impls);

        return impls;

    }

    
}
