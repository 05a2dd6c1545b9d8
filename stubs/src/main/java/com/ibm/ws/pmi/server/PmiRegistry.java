// Stand-in for WebSphere's PmiRegistry: the server's PMI members with their Stats and instrumentation levels.
package com.ibm.ws.pmi.server;

import com.ibm.websphere.pmi.stat.Stats;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import javax.management.ObjectName;

public class PmiRegistry {
    private static final Map members = new LinkedHashMap();
    private static final Map levels = new HashMap();

    public static synchronized void register(String moduleName, ObjectName mbean, Stats stats) {
        Member member = new Member();
        member.module = moduleName;
        member.mbean = mbean;
        member.stats = stats;
        members.put(mbean.getKeyProperty("mbeanIdentifier"), member);
    }

    public static synchronized DataDescriptor[] listMembers(DataDescriptor dd) {
        String module = dd.getPath()[0];
        List found = new ArrayList();
        Iterator it = members.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry entry = (Map.Entry) it.next();
            if (module.equals(((Member) entry.getValue()).module)) {
                found.add(new DataDescriptor(new String[] {module, (String) entry.getKey()}));
            }
        }
        return (DataDescriptor[]) found.toArray(new DataDescriptor[found.size()]);
    }

    public static synchronized ModuleItem findModuleItem(DataDescriptor dd) {
        String[] path = dd.getPath();
        Member member = path.length < 2 ? null : (Member) members.get(path[1]);
        if (member == null || !member.module.equals(path[0])) {
            return null;
        }
        return new ModuleItem(new PmiModule(member.mbean));
    }

    public static synchronized Stats getStats(String identifier) {
        Member member = (Member) members.get(identifier);
        Integer level = (Integer) levels.get(identifier);
        return member == null || level == null || level.intValue() <= 0 ? null : member.stats;
    }

    public static synchronized void setLevel(String identifier, int level) {
        levels.put(identifier, Integer.valueOf(level));
    }

    private static class Member {
        String module;
        ObjectName mbean;
        Stats stats;
    }
}
