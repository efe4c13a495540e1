// Stand-in for the Gigya socialize SDK (not served here), written from its callers.
package com.gigya.socialize.android.event;

import com.gigya.socialize.GSObject;

/** Global sign-in events: onLogin after a successful login, onLogout after accounts.logout. */
public interface GSSocializeEventListener {
    void onLogin(String provider, GSObject user, Object context);

    void onLogout(Object context);

    void onConnectionAdded(String provider, GSObject user, Object context);

    void onConnectionRemoved(String provider, Object context);
}
