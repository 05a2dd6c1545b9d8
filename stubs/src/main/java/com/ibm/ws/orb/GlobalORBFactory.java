// Stand-in for WebSphere's GlobalORBFactory: hands out the process's ORB.
package com.ibm.ws.orb;

import com.ibm.CORBA.iiop.ORB;

public class GlobalORBFactory {
    private static ORB orb;

    /**
     * Null until setGlobalORB is called; WebSphere hands out an ORB it has already initialised.
     */
    public static ORB globalORB() {
        return orb;
    }

    public static void setGlobalORB(ORB globalOrb) {
        orb = globalOrb;
    }
}
