// Stand-in for WebSphere's ConfigService: lookups in the configuration repository's object tree.
package com.ibm.websphere.management.configservice;

import com.ibm.websphere.management.Session;
import javax.management.AttributeList;
import javax.management.ObjectName;
import javax.management.QueryExp;

/**
 * Reads only; WebSphere's ConfigService also creates, modifies and deletes config data.
 */
public interface ConfigService {
    ObjectName[] resolve(Session session, String containmentPath);

    ObjectName[] queryConfigObjects(Session session, ObjectName scope, ObjectName pattern, QueryExp query);

    ObjectName[] getRelationship(Session session, ObjectName parent, String relationshipName);

    AttributeList getAttributes(Session session, ObjectName configObject, String[] attributes, boolean includeAll);
}
