/*
 * Read-only description of an application server: product identity, startup directory, deployment
 * counts and transports.
 */
package com.welnomex.command.runtime;

public interface AppServerInfo
{
    String getProductName();

    String getProductEdition();

    String getProductVersion();

    String getStartupDirectory();

    int getNumberOfEARs();

    int getNumberOfServlets();

    int getNumberOfEJBs();

    int getNumberOfConnectionPools();

    Transport[] getTransports();
}
