/*
 * Network endpoint described by host, port and scheme.
 */
package com.welnomex.command.runtime;

public interface Transport
{
    String getHost();

    int getPort();

    String getScheme();
}
