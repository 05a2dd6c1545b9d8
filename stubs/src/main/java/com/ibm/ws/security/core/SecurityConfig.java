// Stand-in for WebSphere's SecurityConfig: the server's security settings by key.
package com.ibm.ws.security.core;

import java.util.HashMap;
import java.util.Map;

public class SecurityConfig {
    private static final SecurityConfig config = new SecurityConfig();

    private Map values = new HashMap();

    public static SecurityConfig getConfig() {
        return config;
    }

    public synchronized Object getValue(String key) {
        return values.get(key);
    }

    public synchronized void setValue(String key, Object value) {
        values.put(key, value);
    }
}
