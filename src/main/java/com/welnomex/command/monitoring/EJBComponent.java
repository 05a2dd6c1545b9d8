/*
 * Marker subtype of Component with no methods of its own.
 */
package com.welnomex.command.monitoring;

public interface EJBComponent extends Component
{
}
