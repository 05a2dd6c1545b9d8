/*
 * Immutable Transport whose equality and hash are based on host, port and scheme.
 */
package com.welnomex.command.runtime;

import java.util.Objects;

public class TransportImpl implements Transport
{
    private String host_;
    private int port_;
    private String scheme_;

    public TransportImpl(String host, int port, String scheme)
    {
        host_ = host;
        port_ = port;
        scheme_ = scheme;
    }

    public String getHost()
    {
        return host_;
    }

    public int getPort()
    {
        return port_;
    }

    public String getScheme()
    {
        return scheme_;
    }

    /**
     * Only TransportImpl instances can be equal. A null host or scheme is compared null-safely
     * through Objects.equals.
     */
    public boolean equals(Object o)
    {
        if (!(o instanceof TransportImpl))
        {
            return false;
        }
        TransportImpl other = (TransportImpl) o;
        return port_ == other.port_ && Objects.equals(host_, other.host_)
            && Objects.equals(scheme_, other.scheme_);
    }

    /**
     * Hashes the same three fields that equals compares, so equal objects get equal hashes.
     */
    public int hashCode()
    {
        return Objects.hash(host_, Integer.valueOf(port_), scheme_);
    }

    public String toString()
    {
        return scheme_ + "://" + host_ + ":" + port_;
    }
}
