// Stand-in for the Gigya socialize SDK (not served here), written from its callers.
package com.gigya.socialize.android;

/** The signed-in state: valid between a successful login and accounts.logout. */
public class GSSession {
    private volatile String uid;

    GSSession() {
    }

    public boolean isValid() {
        return uid != null;
    }

    String getUID() {
        return uid;
    }

    void setUID(String uid) {
        this.uid = uid;
    }
}
