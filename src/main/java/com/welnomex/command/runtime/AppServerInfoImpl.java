/*
 * Mutable bean implementation of AppServerInfo. The no-argument constructor leaves the strings and
 * the transports array null and every count at zero. A caller fills the fields through the setters
 * before handing the object out as AppServerInfo, which exposes only the getters.
 */
package com.welnomex.command.runtime;

public class AppServerInfoImpl implements AppServerInfo
{
    private String productName_;
    private String productEdition_;
    private String productVersion_;
    private String startupDirectory_;
    private int numberOfEARs_;
    private int numberOfServlets_;
    private int numberOfEJBs_;
    private int numberOfConnectionPools_;
    private Transport[] transports_;

    /**
     * All fields keep Java defaults until their setters are called.
     */
    public AppServerInfoImpl()
    {
    }

    public String getProductName()
    {
        return productName_;
    }

    public void setProductName(String productName)
    {
        productName_ = productName;
    }

    public String getProductEdition()
    {
        return productEdition_;
    }

    public void setProductEdition(String productEdition)
    {
        productEdition_ = productEdition;
    }

    public String getProductVersion()
    {
        return productVersion_;
    }

    public void setProductVersion(String productVersion)
    {
        productVersion_ = productVersion;
    }

    public String getStartupDirectory()
    {
        return startupDirectory_;
    }

    public void setStartupDirectory(String startupDirectory)
    {
        startupDirectory_ = startupDirectory;
    }

    public int getNumberOfEARs()
    {
        return numberOfEARs_;
    }

    public void setNumberOfEARs(int numberOfEARs)
    {
        numberOfEARs_ = numberOfEARs;
    }

    public int getNumberOfServlets()
    {
        return numberOfServlets_;
    }

    public void setNumberOfServlets(int numberOfServlets)
    {
        numberOfServlets_ = numberOfServlets;
    }

    public int getNumberOfEJBs()
    {
        return numberOfEJBs_;
    }

    public void setNumberOfEJBs(int numberOfEJBs)
    {
        numberOfEJBs_ = numberOfEJBs;
    }

    public int getNumberOfConnectionPools()
    {
        return numberOfConnectionPools_;
    }

    public void setNumberOfConnectionPools(int numberOfConnectionPools)
    {
        numberOfConnectionPools_ = numberOfConnectionPools;
    }

    public Transport[] getTransports()
    {
        return transports_;
    }

    /**
     * Stores the array reference itself, so later changes to its elements show through
     * getTransports.
     */
    public void setTransports(Transport[] transports)
    {
        transports_ = transports;
    }
}
