// Stand-in for WebSphere's PmiClient: sets PMI levels and reads Stats from the server's PMI registry.
package com.ibm.websphere.pmi.client;

import com.ibm.websphere.pmi.stat.MBeanLevelSpec;
import com.ibm.websphere.pmi.stat.MBeanStatDescriptor;
import com.ibm.websphere.pmi.stat.Stats;
import com.ibm.ws.pmi.server.PmiRegistry;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class PmiClient {
    private static final Map units = new HashMap();

    static {
        units.put("unit.ms", "MILLISECOND");
        units.put("unit.second", "SECOND");
        units.put("unit.kbyte", "KILOBYTE");
        units.put("unit.byte", "BYTE");
        units.put("unit.none", "N/A");
    }

    /**
     * Both constructors ignore their arguments and open no connection: the real client connects to
     * a server, while here every call goes to the in-process PmiRegistry instead.
     */
    public PmiClient(Properties props, String version) {
    }

    public PmiClient(String host, String port, String version, boolean clientInServer, String connectorType) {
    }

    public static String getNLSValue(String key) {
        String value = (String) units.get(key);
        return value == null ? key : value;
    }

    public boolean setStatLevel(String node, String server, MBeanLevelSpec spec, boolean recursive) {
        PmiRegistry.setLevel(spec.getObjectName().getKeyProperty("mbeanIdentifier"), spec.getLevel());
        return true;
    }

    public Stats[] getStats(String node, String server, MBeanStatDescriptor[] descriptors, boolean recursive) {
        Stats[] result = new Stats[descriptors.length];
        for (int i = 0; i < descriptors.length; i++) {
            if (descriptors[i] != null) {
                Stats stats = PmiRegistry.getStats(descriptors[i].getIdentifier());
                result[i] = stats == null || recursive ? stats
                        : new Stats(stats.getName(), stats.getStatistics(), null);
            }
        }
        return result;
    }
}
