// Stand-in for the survey SDK's invite texts (not served here), written from its one subclass.
package com.mitetia.sdk.tracker.app;

import android.app.Application;

/**
 * The texts of the survey invitation; the app's subclass supplies its own. The survey stand-in
 * never shows an invitation.
 */
public class DefaultStringsProvider {

    protected final Application application;

    public DefaultStringsProvider(Application application) {
        this.application = application;
    }

    public String getInviteText() {
        return "";
    }

    public String getAcceptButtonText() {
        return "";
    }

    public String getDeclineButtonText() {
        return "";
    }

    public String getInviteTitle() {
        return "";
    }

    public String getConductedByText() {
        return "";
    }
}
