// Stand-in for WebSphere's WSCallbackHandlerImpl: supplies a user name and password, and installs the WSLogin JAAS entry.
package com.ibm.websphere.security.auth.callback;

import com.ibm.ws.security.auth.WSLoginModule;
import java.io.IOException;
import java.util.HashMap;
import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.callback.UnsupportedCallbackException;
import javax.security.auth.login.AppConfigurationEntry;
import javax.security.auth.login.Configuration;

public class WSCallbackHandlerImpl implements CallbackHandler {
    static {
        // Loading this class replaces the JVM-wide JAAS Configuration with one holding only
        // WSLogin; the real handler sets no configuration, which WebSphere takes from the server's
        // JAAS setup.
        Configuration.setConfiguration(new Configuration() {
            public AppConfigurationEntry[] getAppConfigurationEntry(String name) {
                if (!"WSLogin".equals(name)) {
                    return null;
                }
                return new AppConfigurationEntry[] {new AppConfigurationEntry(WSLoginModule.class.getName(),
                        AppConfigurationEntry.LoginModuleControlFlag.REQUIRED, new HashMap())};
            }
        });
    }

    private String userName;
    private String password;

    public WSCallbackHandlerImpl(String userName, String password) {
        this.userName = userName;
        this.password = password;
    }

    public void handle(Callback[] callbacks) throws IOException, UnsupportedCallbackException {
        for (int i = 0; i < callbacks.length; i++) {
            if (callbacks[i] instanceof NameCallback) {
                ((NameCallback) callbacks[i]).setName(userName);
            } else if (callbacks[i] instanceof PasswordCallback) {
                ((PasswordCallback) callbacks[i]).setPassword(password == null ? null : password.toCharArray());
            } else {
                throw new UnsupportedCallbackException(callbacks[i]);
            }
        }
    }
}
