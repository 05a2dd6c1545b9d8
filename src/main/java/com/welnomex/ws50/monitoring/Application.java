/*
 * Names one application and gives its components, both all together and split into web and EJB
 * components.
 */
package com.welnomex.ws50.monitoring;

import com.welnomex.command.monitoring.Component;
import com.welnomex.command.monitoring.EJBComponent;
import com.welnomex.command.monitoring.WebAppComponent;

public interface Application
{
    String getName();

    Component[] getComponents();

    WebAppComponent[] getWebAppComponents();

    EJBComponent[] getEJBComponents();
}
