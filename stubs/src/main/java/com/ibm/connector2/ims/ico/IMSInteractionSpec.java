// Stand-in for the IMS Connector's IMSInteractionSpec: how an IMS interaction is carried out.
package com.ibm.connector2.ims.ico;

public class IMSInteractionSpec {
    private int interactionVerb;

    public int getInteractionVerb() {
        return interactionVerb;
    }

    public void setInteractionVerb(int verb) {
        interactionVerb = verb;
    }
}
