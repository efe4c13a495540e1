/*
 * Builds the support section of the preferences screen: a list of rows that replay the app intro,
 * show the terms of use or privacy policy, share the app, open outside sites or email feedback.
 * Each row logs an analytics event. Intro, terms and privacy are opened through the activity's
 * PreferenceViewListener after a 100 ms delay. In tablet landscape, the tapped row among those
 * three is marked as selected. On view creation, a section requested by PreferencesActivity is
 * opened by simulating a tap on its row. The how-realtors-help row shows only when the default
 * language setting is 0.
 */
package ca.solredor.realtor.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ca.solredor.realtor.R;
import ca.solredor.realtor.activities.PreferencesActivity;
import ca.solredor.realtor.analytics.CREAAnalytics;
import ca.solredor.realtor.interfaces.PreferenceViewListener;
import ca.solredor.realtor.utils.CREAPreference;
import ca.solredor.realtor.utils.CREAUtils;
import ca.solredor.realtor.utils.DialogSharingAppOptions;

import com.crittercism.app.Crittercism;

public class PreferencesSupportFragment extends Fragment {

    /**
     * Row views found in onViewCreated; of these, only appIntro, termsOfUse and privacyPolicy
     * carry a selected state.
     */
    private View appIntro,
            emailCrea,
            termsOfUse,
            privacyPolicy,
            shareThisApp,
            visitCrea,
            visitHowRealtorsHelp,
            visitHowRealtorsHelpSeparator;
    /**
     * Section the activity asks to open, read once when the view is created.
     */
    private PreferencesActivity.SECTIONS mSectionSelected;
    /**
     * Set in onAttach and cleared in onDetach, which is why the delayed runnables check it for
     * null before calling it.
     */
    private PreferenceViewListener mPreferenceViewListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_preferences_support, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // init views
        appIntro = getView().findViewById(R.id.preference_support_app_intro);
        termsOfUse = getView().findViewById(R.id.preference_support_terms_of_use);
        privacyPolicy = getView().findViewById(R.id.preference_support_privacy_policy);
        visitCrea = getView().findViewById(R.id.preference_support_visit_crea_ca);
        visitHowRealtorsHelp = getView().findViewById(R.id.preference_support_visit_how_realtors_help);
        visitHowRealtorsHelpSeparator = getView().findViewById(R.id.preference_support_visit_how_realtors_help_separator);
        emailCrea = getView().findViewById(R.id.preference_support_email_crea);
        shareThisApp = getView().findViewById(R.id.preference_support_share_this_app);

        // Listeners must be attached before setSelection runs, since it works through
        // performClick.
        initListeners();

        // check which section the user wants to view
        mSectionSelected = ((PreferencesActivity) getActivity()).getSelection();
        // A null selection opens nothing; otherwise the section's row is tapped programmatically.
        if (mSectionSelected != null) {
            setSelection(mSectionSelected);
        }

        // Language index 0 shows the row and its separator; any other value hides both, so no
        // stray divider is left.
        if(CREAPreference.getInstance(getActivity()).getDefaultLanguage() == 0) {
            visitHowRealtorsHelp.setVisibility(View.VISIBLE);
            visitHowRealtorsHelpSeparator.setVisibility(View.VISIBLE);
        } else {
            visitHowRealtorsHelp.setVisibility(View.GONE);
            visitHowRealtorsHelpSeparator.setVisibility(View.GONE);
        }
    }

    private void initListeners() {
        shareThisApp.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Each tap builds and shows a new sharing dialog.
                DialogSharingAppOptions mSharingDialog = new DialogSharingAppOptions(getActivity());
                mSharingDialog.show();
                CREAAnalytics.getInstance(getActivity()).event("App Shared", "other", "share","app shared");
            }
        });

        appIntro.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The open is delayed by 100 ms. If the fragment detaches in the meantime, the
                // listener is null and the open is skipped.
                Handler h1 = new Handler();
                Runnable r1 = new Runnable() {
                    public void run() {
                        // start the indicated view
                        if (mPreferenceViewListener != null) {
                            mPreferenceViewListener.startAppIntro();
                        }
                    }
                };
                h1.postDelayed(r1, 100);

                // In tablet landscape these three rows act as a single choice: the tapped one is
                // selected and the other two are cleared.
                if (CREAUtils.isTabletLandscape(getActivity())) {
                    appIntro.setSelected(true);
                    termsOfUse.setSelected(false);
                    privacyPolicy.setSelected(false);
                }

                CREAAnalytics.getInstance(getActivity()).screen("User Education replayed (Settings)");
            }
        });

        termsOfUse.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Handler h1 = new Handler();
                Runnable r1 = new Runnable() {
                    public void run() {
                        // start the indicated view
                        if (mPreferenceViewListener != null) {
                            mPreferenceViewListener.startTermsOfUse();
                        }
                    }
                };
                h1.postDelayed(r1, 100);

                if (CREAUtils.isTabletLandscape(getActivity())) {
                    appIntro.setSelected(false);
                    termsOfUse.setSelected(true);
                    privacyPolicy.setSelected(false);
                }

                CREAAnalytics.getInstance(getActivity()).screen("Legal/Terms of Use Viewed");
            }
        });

        privacyPolicy.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Handler h1 = new Handler();
                Runnable r1 = new Runnable() {
                    public void run() {
                        // start the indicated view
                        if (mPreferenceViewListener != null) {
                            mPreferenceViewListener.startPrivacyPolicy();
                        }
                    }
                };
                h1.postDelayed(r1, 100);

                if (CREAUtils.isTabletLandscape(getActivity())) {
                    appIntro.setSelected(false);
                    termsOfUse.setSelected(false);
                    privacyPolicy.setSelected(true);
                }

                CREAAnalytics.getInstance(getActivity()).screen("Privacy Policy Viewed");
            }
        });

        visitCrea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Outside sites open through CREAUtils and leave the selection state unchanged.
                CREAUtils.startCreaWebsite(getActivity());

                CREAAnalytics.getInstance(getActivity()).screen("Visit CREA");
            }
        });

        visitHowRealtorsHelp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CREAUtils.startHowRealtorsHelpWebsite(getActivity());

                CREAAnalytics.getInstance(getActivity()).screen("Visit Howrealtorshelp.ca");
            }
        });

        // Instrumentation - feedback screen
        emailCrea.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A Crittercism breadcrumb records reaching the contact screen before the feedback
                // is sent.
                Crittercism.leaveBreadcrumb("Contact Us screen");
                CREAUtils.sendFeedback(getActivity());

                // report to analytics
                CREAAnalytics.getInstance(getActivity()).screen("Contact Us / Email CREA");
            }
        });
    }

    /**
     * Each view is null-checked because this may be called before onViewCreated has found the
     * rows.
     */
    public void clearSelections() {
        if (appIntro != null) {
            appIntro.setSelected(false);
        }

        if (termsOfUse != null) {
            termsOfUse.setSelected(false);
        }

        if (privacyPolicy != null) {
            privacyPolicy.setSelected(false);
        }
    }

    public void setSelection(PreferencesActivity.SECTIONS sectionSelected) {
        // Only TERMS and PRIVACY open anything. performClick runs the same listener as a real tap,
        // including the analytics event, the delayed open and the tablet selection.
        switch (sectionSelected) {
            case TERMS:
                termsOfUse.performClick();
                break;
            case PRIVACY:
                privacyPolicy.performClick();
                break;
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // A host that does not implement the interface fails at attach, with a message naming the
        // activity.
        try {
            mPreferenceViewListener = (PreferenceViewListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement PreferenceViewListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that runnables still pending after detach do not call the old activity.
        mPreferenceViewListener = null;
    }
}
