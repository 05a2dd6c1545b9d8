/*
 * Empty interface that declares no methods.
 */
package com.welnomex.command.monitoring;

public interface MonitoringFacade
{
}
