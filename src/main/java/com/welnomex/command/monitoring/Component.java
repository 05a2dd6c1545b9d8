/*
 * Empty marker interface with no methods. EJBComponent and WebAppComponent extend it.
 */
package com.welnomex.command.monitoring;

public interface Component
{
}
