// Stand-in for WebSphere's EJBMethodInfoImpl: identifies an EJB method being invoked.
package com.ibm.ejs.container;

public class EJBMethodInfoImpl {
    private String beanClassName;
    private String methodName;

    public EJBMethodInfoImpl(String beanClassName, String methodName) {
        this.beanClassName = beanClassName;
        this.methodName = methodName;
    }

    public String getBeanClassName() {
        return beanClassName;
    }

    public String getMethodName() {
        return methodName;
    }
}
