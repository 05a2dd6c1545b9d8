// Stand-in for WebSphere's WSSubject: runs an action as a JAAS subject.
package com.ibm.websphere.security.auth;

import java.security.PrivilegedAction;
import javax.security.auth.Subject;

public class WSSubject {
    /**
     * Only runs Subject.doAs here; WebSphere's version also makes the subject the thread's
     * invocation identity.
     */
    public static Object doAs(Subject subject, PrivilegedAction action) {
        return Subject.doAs(subject, action);
    }
}
