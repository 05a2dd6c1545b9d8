// Stand-in for WebSphere's web container ThreadPool settings.
package com.ibm.ws.webcontainer;

public class ThreadPool {
    private int valueMaximumSize;

    public int getValueMaximumSize() {
        return valueMaximumSize;
    }

    public void setValueMaximumSize(int size) {
        valueMaximumSize = size;
    }
}
