// Stand-in for WebSphere's ConfigServiceProxy: config objects kept in one shared in-memory tree.
package com.ibm.websphere.management.configservice;

import com.ibm.websphere.management.AdminClient;
import com.ibm.websphere.management.Session;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import javax.management.Attribute;
import javax.management.AttributeList;
import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;
import javax.management.QueryExp;

public class ConfigServiceProxy implements ConfigService {
    private static final String TYPE = "_Websphere_Config_Data_Type";
    private static final String ID = "_Websphere_Config_Data_Id";
    private static final String NAME = "_Websphere_Config_Data_Display_Name";
    private static final List entries = Collections.synchronizedList(new ArrayList());
    private static final Map supertypes = new HashMap();

    static {
        supertypes.put("HTTPTransport", "Transport");
    }

    /**
     * The AdminClient is ignored: the real proxy sends each call through it to the server's
     * ConfigService MBean, while this stub reads only the static in-memory entries shared by every
     * instance.
     */
    public ConfigServiceProxy(AdminClient client) {
    }

    public static ObjectName addConfigObject(ObjectName parent, String type, String configId, String displayName,
            AttributeList attributes) {
        String name = "WebSphere:" + TYPE + "=" + type + "," + ID + "=" + ObjectName.quote(configId);
        if (displayName != null) {
            name = name + "," + NAME + "=" + displayName;
        }
        Entry entry = new Entry();
        try {
            entry.name = new ObjectName(name);
        } catch (MalformedObjectNameException e) {
            throw new IllegalArgumentException(e.getMessage());
        }
        entry.parent = parent;
        entry.attributes = attributes == null ? new AttributeList() : attributes;
        entries.add(entry);
        return entry.name;
    }

    /**
     * The session is ignored here and in the other lookups, so every caller sees the same entries;
     * the real service resolves against the session's workspace.
     */
    public ObjectName[] resolve(Session session, String containmentPath) {
        String[] segments = containmentPath.split(":");
        Object[] all = entries.toArray();
        List found = new ArrayList();
        for (int i = 0; i < all.length; i++) {
            Entry entry = (Entry) all[i];
            if (!matches(entry.name, segments[segments.length - 1])) {
                continue;
            }
            List ancestors = ancestors(entry, all);
            boolean ok = true;
            for (int s = 0; s < segments.length - 1 && ok; s++) {
                ok = false;
                for (int a = 0; a < ancestors.size() && !ok; a++) {
                    ok = matches((ObjectName) ancestors.get(a), segments[s]);
                }
            }
            if (ok) {
                found.add(entry.name);
            }
        }
        return (ObjectName[]) found.toArray(new ObjectName[found.size()]);
    }

    public ObjectName[] queryConfigObjects(Session session, ObjectName scope, ObjectName pattern, QueryExp query) {
        String type = pattern.getKeyProperty(TYPE);
        String id = pattern.getKeyProperty(ID);
        String displayName = pattern.getKeyProperty(NAME);
        Object[] all = entries.toArray();
        List found = new ArrayList();
        for (int i = 0; i < all.length; i++) {
            Entry entry = (Entry) all[i];
            String entryType = entry.name.getKeyProperty(TYPE);
            if (type != null && !type.equals(entryType) && !type.equals(supertypes.get(entryType))) {
                continue;
            }
            if (id != null && !id.equals(entry.name.getKeyProperty(ID))) {
                continue;
            }
            if (displayName != null && !displayName.equals(entry.name.getKeyProperty(NAME))) {
                continue;
            }
            if (scope == null || ancestors(entry, all).contains(scope)) {
                found.add(entry.name);
            }
        }
        return (ObjectName[]) found.toArray(new ObjectName[found.size()]);
    }

    public ObjectName[] getRelationship(Session session, ObjectName parent, String relationshipName) {
        Object[] all = entries.toArray();
        List found = new ArrayList();
        for (int i = 0; i < all.length; i++) {
            Entry entry = (Entry) all[i];
            if (parent.equals(entry.parent) && relationshipName.equals(entry.name.getKeyProperty(TYPE))) {
                found.add(entry.name);
            }
        }
        return (ObjectName[]) found.toArray(new ObjectName[found.size()]);
    }

    public AttributeList getAttributes(Session session, ObjectName configObject, String[] attributes,
            boolean includeAll) {
        Entry entry = find(configObject, entries.toArray());
        if (entry == null) {
            return null;
        }
        AttributeList copy = new AttributeList();
        for (int i = 0; i < entry.attributes.size(); i++) {
            Attribute attribute = (Attribute) entry.attributes.get(i);
            if (attributes == null || Arrays.asList(attributes).contains(attribute.getName())) {
                copy.add(attribute);
            }
        }
        return copy;
    }

    private static boolean matches(ObjectName name, String segment) {
        int eq = segment.indexOf('=');
        return eq >= 0 && segment.substring(0, eq).equals(name.getKeyProperty(TYPE))
                && segment.substring(eq + 1).equals(name.getKeyProperty(NAME));
    }

    private static List ancestors(Entry entry, Object[] all) {
        List ancestors = new ArrayList();
        for (ObjectName parent = entry.parent; parent != null && !ancestors.contains(parent); ) {
            ancestors.add(parent);
            Entry parentEntry = find(parent, all);
            parent = parentEntry == null ? null : parentEntry.parent;
        }
        return ancestors;
    }

    private static Entry find(ObjectName name, Object[] all) {
        for (int i = 0; i < all.length; i++) {
            if (((Entry) all[i]).name.equals(name)) {
                return (Entry) all[i];
            }
        }
        return null;
    }

    private static class Entry {
        ObjectName name;
        ObjectName parent;
        AttributeList attributes;
    }
}
