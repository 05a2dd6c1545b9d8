// Stand-in for IBM MQ's MQGetMessageOptions: the option flags of an MQGET.
package com.ibm.mq;

public class MQGetMessageOptions {
    public int options;
}
