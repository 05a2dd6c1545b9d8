// Stand-in for WebSphere's AccessController: runs a privileged action through the JDK's AccessController.
package com.ibm.ws.security.util;

import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;

public class AccessController {
    public static Object doPrivileged(PrivilegedExceptionAction action) throws PrivilegedActionException {
        return java.security.AccessController.doPrivileged(action);
    }
}
