// Stand-in for WebSphere's ManagedObject: a dynamic MBean holding an attribute map and sending state notifications.
package com.ibm.ws.management;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import javax.management.Attribute;
import javax.management.AttributeList;
import javax.management.AttributeNotFoundException;
import javax.management.DynamicMBean;
import javax.management.MBeanAttributeInfo;
import javax.management.MBeanInfo;
import javax.management.MBeanNotificationInfo;
import javax.management.Notification;
import javax.management.NotificationBroadcasterSupport;
import javax.management.ReflectionException;

public class ManagedObject extends NotificationBroadcasterSupport implements DynamicMBean {
    private Map attributes = new LinkedHashMap();
    private long sequenceNumber;

    public synchronized ManagedObject put(String attribute, Object value) {
        attributes.put(attribute, value);
        return this;
    }

    public void sendState(String type) {
        Notification notification;
        synchronized (this) {
            notification = new Notification(type, this, sequenceNumber++);
        }
        sendNotification(notification);
    }

    public synchronized Object getAttribute(String attribute) throws AttributeNotFoundException {
        if (!attributes.containsKey(attribute)) {
            throw new AttributeNotFoundException(attribute);
        }
        return attributes.get(attribute);
    }

    public synchronized void setAttribute(Attribute attribute) {
        attributes.put(attribute.getName(), attribute.getValue());
    }

    public synchronized AttributeList getAttributes(String[] names) {
        AttributeList list = new AttributeList();
        for (int i = 0; i < names.length; i++) {
            if (attributes.containsKey(names[i])) {
                list.add(new Attribute(names[i], attributes.get(names[i])));
            }
        }
        return list;
    }

    public synchronized AttributeList setAttributes(AttributeList list) {
        for (int i = 0; i < list.size(); i++) {
            setAttribute((Attribute) list.get(i));
        }
        return list;
    }

    public Object invoke(String actionName, Object[] params, String[] signature) throws ReflectionException {
        throw new ReflectionException(new NoSuchMethodException(actionName));
    }

    public synchronized MBeanInfo getMBeanInfo() {
        MBeanAttributeInfo[] infos = new MBeanAttributeInfo[attributes.size()];
        Iterator it = attributes.entrySet().iterator();
        for (int i = 0; it.hasNext(); i++) {
            Map.Entry entry = (Map.Entry) it.next();
            Object value = entry.getValue();
            String type = value == null ? Object.class.getName() : value.getClass().getName();
            infos[i] = new MBeanAttributeInfo((String) entry.getKey(), type, null, true, false, false);
        }
        MBeanNotificationInfo state = new MBeanNotificationInfo(
                new String[] {"j2ee.state.running", "j2ee.state.stopped"}, Notification.class.getName(), "state");
        return new MBeanInfo(getClass().getName(), null, infos, null, null, new MBeanNotificationInfo[] {state});
    }
}
