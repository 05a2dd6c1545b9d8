// Stand-in for CICS Transaction Gateway's TcpJavaGateway: the TCP gateway connection.
package com.ibm.ctg.client;

public class TcpJavaGateway implements JavaGatewayInterface {
}
