/*
 * Marker subtype of Component with no methods of its own.
 */
package com.welnomex.command.monitoring;

public interface WebAppComponent extends Component
{
}
