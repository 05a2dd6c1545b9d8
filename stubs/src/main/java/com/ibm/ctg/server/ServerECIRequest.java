// Stand-in for CICS Transaction Gateway's ServerECIRequest: an ECI request on the gateway side.
package com.ibm.ctg.server;

import com.ibm.ctg.client.ECIRequest;

public class ServerECIRequest extends ECIRequest {
}
