// Stand-in for CICS Transaction Gateway's JavaGatewayInterface: a connection to a gateway.
package com.ibm.ctg.client;

public interface JavaGatewayInterface {
}
