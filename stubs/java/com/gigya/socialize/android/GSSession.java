// Stand-in for the Gigya socialize SDK (not served here), written from its callers.
package com.gigya.socialize.android;

/** The signed-in state: valid between a successful login and accounts.logout. */
public class GSSession {
    private volatile String uid;
    private volatile String token;

    GSSession() {
    }

    public boolean isValid() {
        return uid != null;
    }

    String getUID() {
        return uid;
    }

    /** The service's session token, sent with each request. */
    String getToken() {
        return token;
    }

    void set(String uid, String token) {
        this.uid = uid;
        this.token = token;
    }
}
