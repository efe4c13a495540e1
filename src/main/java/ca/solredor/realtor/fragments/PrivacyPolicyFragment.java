package ca.solredor.realtor.fragments;

import ca.solredor.realtor.R;
import ca.solredor.realtor.utils.CREAUtils;

/**
 * Shows the privacy policy in the same scrolling page as the terms of use. The text comes from
 * the server's strings, or from the app's own text when the server has none.
 */
public class PrivacyPolicyFragment extends TermsOfUseFragment {

    public PrivacyPolicyFragment() {
    }

    @Override
    protected String getTitle() {
        return CREAUtils.getStringByResourceID(getActivity(), "639", R.string.preference_support_privacy_policy);
    }

    @Override
    protected String getText() {
        return CREAUtils.getStringByResourceID(getActivity(), "5201", R.string.prefs_privacy_policy_text);
    }
}
