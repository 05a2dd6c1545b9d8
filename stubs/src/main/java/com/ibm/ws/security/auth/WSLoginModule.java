// Stand-in for WebSphere's WSLoginModule: accepts the configured server id and password.
package com.ibm.ws.security.auth;

import com.ibm.ws.security.core.SecurityConfig;
import java.io.IOException;
import java.security.Principal;
import java.util.Map;
import javax.security.auth.Subject;
import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.callback.UnsupportedCallbackException;
import javax.security.auth.login.FailedLoginException;
import javax.security.auth.login.LoginException;
import javax.security.auth.spi.LoginModule;

public class WSLoginModule implements LoginModule {
    private Subject subject;
    private CallbackHandler handler;
    private String userName;
    private Principal principal;

    public void initialize(Subject subject, CallbackHandler callbackHandler, Map sharedState, Map options) {
        this.subject = subject;
        this.handler = callbackHandler;
    }

    public boolean login() throws LoginException {
        NameCallback name = new NameCallback("user");
        PasswordCallback password = new PasswordCallback("password", false);
        try {
            handler.handle(new Callback[] {name, password});
        } catch (IOException e) {
            throw new LoginException(e.toString());
        } catch (UnsupportedCallbackException e) {
            throw new LoginException(e.toString());
        }
        char[] given = password.getPassword();
        password.clearPassword();
        // Unlike the real module, which authenticates users of the configured user registry, this
        // stub compares only against these two SecurityConfig values.
        Object serverId = SecurityConfig.getConfig().getValue("security.serverId");
        Object serverPasswd = SecurityConfig.getConfig().getValue("security.serverPasswd");
        if (serverId == null || !serverId.equals(name.getName()) || given == null
                || !new String(given).equals(serverPasswd)) {
            throw new FailedLoginException("not the server id and password");
        }
        userName = name.getName();
        return true;
    }

    public boolean commit() {
        if (userName == null) {
            return false;
        }
        principal = new NamedPrincipal(userName);
        subject.getPrincipals().add(principal);
        return true;
    }

    public boolean abort() {
        return logout();
    }

    public boolean logout() {
        if (principal != null) {
            subject.getPrincipals().remove(principal);
        }
        principal = null;
        userName = null;
        return true;
    }

    private static class NamedPrincipal implements Principal {
        private String name;

        NamedPrincipal(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }

        public boolean equals(Object other) {
            return other instanceof NamedPrincipal && name.equals(((NamedPrincipal) other).name);
        }

        public int hashCode() {
            return name.hashCode();
        }
    }
}
