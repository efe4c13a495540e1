/*
 * Supplies the texts for an invitation prompt (body, title, accept and decline buttons, and the
 * conducted-by line) to the SDK's default strings provider. Each getter looks its text up through
 * CREAUtils.getStringByResourceID, passing the stored Application, a numeric string key and a
 * local string resource.
 */
package ca.solredor.realtor.utils;

import android.app.Application;

import ca.solredor.realtor.R;

import com.mitetia.sdk.tracker.app.DefaultStringsProvider;

public class ForeseeStringsProvider extends DefaultStringsProvider {

	/**
	 * The context handed to every lookup below. It is set once in the constructor.
	 */
	private Application mApp;

	public ForeseeStringsProvider(Application application) {
		super(application);

		mApp = application;
	}

	@Override
	public String getInviteText() {
		return CREAUtils.getStringByResourceID(mApp, "2087", R.string.inviteBody);
	}

	@Override
	public String getAcceptButtonText() {
		return CREAUtils.getStringByResourceID(mApp, "2088", R.string.acceptButtonText);
	}

	@Override
	public String getDeclineButtonText() {
		return CREAUtils.getStringByResourceID(mApp, "2089", R.string.declineButtonText);
	}

	@Override
	public String getInviteTitle() {
		return CREAUtils.getStringByResourceID(mApp, "2090", R.string.inviteTitle);
	}

	@Override
	public String getConductedByText() {
		return CREAUtils.getStringByResourceID(mApp, "2091", R.string.conductedBy);
	}
}
