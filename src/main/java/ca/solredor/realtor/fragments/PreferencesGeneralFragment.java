/*
 * Builds the general preferences screen: it finds the views, shows account rows and the logout
 * button only while a user is logged in, and saves the language and measurement spinner choices to
 * CREAPreference. Most row taps are handed to the host activity through PreferenceViewListener
 * after a 100 ms delay, are logged to analytics, and on tablet landscape highlight the tapped row.
 * The host must be a PreferencesActivity that implements PreferenceViewListener. The listener is
 * set in onAttach and cleared in onDetach, so every delayed callback checks it for null first.
 * Logout is a two-step flow: the button only starts CreaLoginManager.logout(), and the LogoutEvent
 * that arrives later in onEvent restores the guest consumer and leaves the screen.
 */
package ca.solredor.realtor.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import ca.solredor.creaservice.core.CreaLoginManager;
import ca.solredor.creaservice.core.Database.DatabaseUtils;
import ca.solredor.creaservice.core.Database.RealtorDatabaseUtil;
import ca.solredor.creaservice.core.model.events.CreaEvent;
import ca.solredor.creaservice.core.model.social.Consumer;
import ca.solredor.creaservice.core.utils.PhotoUrlCache;
import ca.solredor.realtor.R;
import ca.solredor.realtor.activities.DeveloperActivity;
import ca.solredor.realtor.activities.HomeActivity;
import ca.solredor.realtor.activities.PreferencesActivity;
import ca.solredor.realtor.adapters.CreaSpinnerAdapter;
import ca.solredor.realtor.adapters.CreaSpinnerSimpleAdapter;
import ca.solredor.realtor.analytics.CREAAnalytics;
import ca.solredor.realtor.interfaces.PreferenceViewListener;
import ca.solredor.realtor.utils.CREAPreference;
import ca.solredor.realtor.utils.CREAUtils;
import ca.solredor.realtor.utils.Configuration;
import ca.solredor.realtor.views.CREAResourceButton;

import com.afollestad.materialdialogs.MaterialDialog;
import com.lanneto.joomo.utils.Utils;

import java.util.Arrays;

public class PreferencesGeneralFragment extends BaseFragment {

    private View              resetAllSettings;
    private Spinner           languageSpinner;
    private View              shareApp;
    private CREAResourceButton logoutBtn;
    private Spinner           measurementsSpinner;
    private TextView          appIntro;
    private View              contactUs;
    private View              legalView;
    private View              myAccountInfo;
    /**
     * True from a logout tap until restoreGuest returns without throwing, and exposed through
     * isWorking().
     */
    private boolean           isWorking;
    private View              versionView;
    private View              loadingView;
    private View              communicationsView;
    private View              faqView;
    private TextView          firstLastName;
    private PreferenceViewListener mPreferenceViewListener;
    private boolean           mJumpMortgage;
    private View              developerView;
    /**
     * Counts taps on the version row, and goes back to zero each time it reaches 10.
     */
    private int               developerCount;
    private View              developerSectionView;
    private TextView          appVersion;

    private PreferencesActivity.SECTIONS mSectionSelected;
    private final String      SECTION_SELECTED = "section_selected";

    /**
     * Marks that the pending logout was started by this fragment's button, so onEvent restores the
     * guest only for logouts begun here.
     */
    private Boolean           logoutBtnPress   = false;

    /**
     * Set in the constructor so that the first language callback, fired when the spinner reports
     * its initial selection, does not trigger resetLanguage.
     */
    private boolean           mIgnoreLanguage;
    private boolean           mIgnoreAPISelection;
    /**
     * These two flags skip analytics for the first callback of each spinner, so only selections
     * the user makes are tracked.
     */
    private boolean           isInitialMeasurementTrack = true;
    private boolean           isInitialLanguageTrack = true;

    public PreferencesGeneralFragment() {
        mIgnoreLanguage = true;
        mIgnoreAPISelection = true;
    }

    public boolean isWorking() {
        return isWorking;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_preferences_general, container, false);
        return view;
    }

    /**
     * The order matters: every view field must be found before initListeners attaches handlers to
     * it, and setSelection runs last because it works by performing clicks on rows whose listeners
     * must already be in place.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        resetAllSettings = getView().findViewById(R.id.preference_general_reset_all_settings);
        contactUs = getView().findViewById(R.id.pref_contact_us);
        myAccountInfo = getView().findViewById(R.id.preference_my_account_info);
        logoutBtn = (CREAResourceButton) getView().findViewById(R.id.preference_logout);
        // This only sets the first visibility; setupUI in onResume sets the logout button again
        // from the login state.
        Consumer consumer = DatabaseUtils.getCurrentConsumer(getActivity());
        if (consumer.isGuest()) {
            logoutBtn.setVisibility(View.GONE);
        } else {
            logoutBtn.setVisibility(View.VISIBLE);
        }
        loadingView = getView().findViewById(R.id.loading_view);
        communicationsView = getView().findViewById(R.id.my_account_communication);
        legalView = getView().findViewById(R.id.legal_view);
        faqView = getView().findViewById(R.id.faq_view);
        shareApp = getView().findViewById(R.id.preference_general_share_app);
        firstLastName = (TextView) getView().findViewById(R.id.preferences_user_name_string_heading);
        appIntro = (TextView) getView().findViewById(R.id.app_intro);
        appVersion = (TextView) getView().findViewById(R.id.app_version);
        versionView = getView().findViewById(R.id.version_layout);
        developerView = getView().findViewById(R.id.developer_layout);
        developerSectionView = getView().findViewById(R.id.developer_section_layout);
        if (getArguments() != null) {
            // A missing argument bundle leaves the flag false.
            mJumpMortgage = getArguments().getBoolean("extra_preferences_open_mortgage");
        }

        initListeners();

        initPhoneViews();
        initPhoneListeners();

        // Casts the activity, so this fragment can only be hosted by PreferencesActivity; a null
        // section leaves every row unselected.
        mSectionSelected = ((PreferencesActivity) getActivity()).getSelection();
        if (mSectionSelected != null)
            setSelection(mSectionSelected);

    }

    @Override
    public void onResume() {
        super.onResume();
        setupUI();
    }

    /**
     * Called from onResume and after every LogoutEvent, so the name, account rows and logout
     * button follow the current login state each time the screen returns or a logout finishes.
     */
    private void setupUI() {
        Consumer currentConsumer = DatabaseUtils.getCurrentConsumer(getContext());
        if (CreaLoginManager.getInstance(getContext()).isLoggedIn() == false) {
            firstLastName.setVisibility(View.GONE);
            myAccountInfo.setVisibility(View.GONE);
            communicationsView.setVisibility(View.GONE);
            logoutBtn.setVisibility(View.GONE);
        } else {
            firstLastName.setVisibility(View.VISIBLE);
            // Only reached when logged in, where the current consumer is expected to carry a user
            // with a display name.
            firstLastName.setText(currentConsumer.user.DisplayName);
            myAccountInfo.setVisibility(View.VISIBLE);
            communicationsView.setVisibility(View.VISIBLE);
            logoutBtn.setVisibility(View.VISIBLE);
        }
        // The version text is refreshed on every call, even though it does not depend on login
        // state.
        appVersion.setText(Utils.getVersionName(getContext()));
    }

    /**
     * Shows or hides the developer rows, then fills both spinners and selects the saved positions.
     * Listeners are attached afterwards in initPhoneListeners, so the spinner's first report of
     * this initial position is absorbed by the first-call flags.
     */
    private void initPhoneViews() {
        toogleDeveloperMode();
        languageSpinner = (Spinner) getView().findViewById(R.id.preferences_general_language);
        languageSpinner.setAdapter(new CreaSpinnerAdapter(getActivity(), CREAUtils.getLookupItemsFromLookupType(
                getActivity(), "Cultures")));
        // The stored language is a position in the "Cultures" lookup list, not a code, so the list
        // order must stay stable.
        languageSpinner.setSelection(CREAPreference.getInstance(getActivity()).getDefaultLanguage());

        measurementsSpinner = (Spinner) getView().findViewById(R.id.preference_general_measurements);
        measurementsSpinner.setAdapter(new CreaSpinnerSimpleAdapter(getActivity(), Arrays.asList(getResources()
                .getStringArray(R.array.preference_general_measurements)), true));
        // The stored measurement is likewise a position in the measurements string array.
        measurementsSpinner.setSelection(CREAPreference.getInstance(getActivity()).getDefaultMeasurement());
    }

    private void initListeners() {
        versionView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Ten taps on the version row toggle developer mode
                developerCount++;
                // Read before the count check. For example, taps 1 to 9 do nothing, and tap 10
                // flips the current mode, updates the developer rows and resets the count.
                boolean developerMode = Configuration.getInstance().isDeveloperMode();
                if (developerCount == 10) {
                    Configuration.getInstance().setDeveloperMode(!developerMode);
                    toogleDeveloperMode();
                    developerCount = 0;
                }
            }
        });
        developerView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), DeveloperActivity.class);
                startActivity(intent);
            }
        });

        // Turns every tooltip and intro flag back on, marks first run, and clears the last
        // login-promo date, then opens HomeActivity so the intro sequence plays again.
        appIntro.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                CREAPreference preference = CREAPreference.getInstance(getContext());
                preference.setDetailSwipeTooltipNeeded(true);
                preference.setHomeTooltipNeeded(true);
                preference.setNoteTooltipNeeded(true);
                preference.setPropertyFavouriteTooltipNeede(true);
                preference.introShown(false);
                preference.setQuickFilterIntroNeede(true);
                preference.setFirstRun(true);
                preference.setSecondRun(false);
                preference.setLastDisplayLoginPromoDate(0L);

                Intent intent = new Intent(getContext(), HomeActivity.class);
                startActivity(intent);
            }
        });

        // Each navigation row follows the same pattern: the host callback is posted 100 ms later,
        // while the highlight and analytics happen at once.
        communicationsView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Change fragment
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        // The listener may have been cleared in onDetach during the 100 ms delay,
                        // hence the null check.
                        if (mPreferenceViewListener != null) {
                            mPreferenceViewListener.startCommunicationsSettings();
                        }
                    }
                }, 100);
                // Update view
                if (CREAUtils.isTabletLandscape(getActivity())) {
                    // Clearing every row first keeps a single highlighted row on the tablet
                    // two-pane layout.
                    unselectAll();
                    v.setSelected(true);
                }

                // track the event
                CREAAnalytics.getInstance(getActivity()).event("login",
                                                               "consumer login", "click",
                                                               "Profile - Communication");
            }

        });

        myAccountInfo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Change fragment
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        if (mPreferenceViewListener != null) {
                            mPreferenceViewListener.startMyAccountInfoSettings();
                        }
                    }
                }, 100);

                // Update view
                if (CREAUtils.isTabletLandscape(getActivity())) {
                    unselectAll();
                    v.setSelected(true);
                }

                // track the event
                CREAAnalytics.getInstance(getActivity()).event("login",
                                                               "consumer login", "click",
                                                               "Profile - Account Information");
            }
        });

        legalView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Change fragment
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        if (mPreferenceViewListener != null) {
                            mPreferenceViewListener.startLegalView();
                        }
                    }
                }, 100);

                // Update view
                if (CREAUtils.isTabletLandscape(getActivity())) {
                    unselectAll();
                    v.setSelected(true);
                }

                // track the event
                CREAAnalytics.getInstance(getActivity()).event("login",
                                                               "consumer login", "click",
                                                               "Profile - Legal");
            }
        });

        faqView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Change fragment
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        if (mPreferenceViewListener != null) {
                            mPreferenceViewListener.startFaqView();
                        }
                    }
                }, 100);

                // Update view
                if (CREAUtils.isTabletLandscape(getActivity())) {
                    unselectAll();
                    v.setSelected(true);
                }

                // track the event
                CREAAnalytics.getInstance(getActivity()).event("login",
                                                               "consumer login", "click",
                                                               "Profile - FAQ");
            }
        });

        shareApp.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // track the event
                CREAAnalytics.getInstance(getActivity()).event("login",
                                                               "consumer login", "click",
                                                               "Profile - Share this app");
                // The subject, body and chooser title are looked up by resource ID, so the shared
                // text follows the app's string tables.
                Intent share = new Intent();
                share.setAction(Intent.ACTION_SEND);
                share.putExtra(Intent.EXTRA_SUBJECT, CREAUtils.getStringByResourceID(getContext(), "2314"));
                share.putExtra(Intent.EXTRA_TEXT, CREAUtils.getStringByResourceID(getContext(), "2313"));
                share.setType("text/plain");
                startActivity(Intent.createChooser(share,
                                                   CREAUtils.getStringByResourceID(getContext(), "2111")));
            }
        });
        resetAllSettings.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Shows a yes/no confirmation; nothing is reset unless the positive button is
                // pressed. The tap itself is logged right after the dialog is shown, whatever the
                // answer.
                new MaterialDialog.Builder(getActivity()).title(CREAUtils.getStringByResourceID(getActivity(), "1690", R.string.preferences_reset_all_preferences_title))
                        .content(CREAUtils.getStringByResourceID(getActivity(), "1691", R.string.preferences_reset_all_preferences_message))
                        .positiveColorRes(R.color.colorAccent).negativeColor(Color.GRAY).itemColor(Color.GRAY)
                        .positiveText(CREAUtils.getStringByResourceID(getActivity(), "1011", R.string.yes)).negativeText(CREAUtils.getStringByResourceID(getActivity(), "512", R.string.no))
                        .callback(new MaterialDialog.ButtonCallback() {

                            @Override
                            public void onPositive(MaterialDialog dialog) {

                                super.onPositive(dialog);

                                // The first delay is 50 ms. Inside it, the host's resetAllSettings
                                // is posted 100 ms later, about 150 ms after confirmation, while
                                // the phone-only measurement reset runs at the 50 ms mark.
                                new Handler().postDelayed(new Runnable() {

                                    @Override
                                    public void run() {
                                        new Handler().postDelayed(new Runnable() {

                                            @Override
                                            public void run() {
                                                if (mPreferenceViewListener != null) {
                                                    mPreferenceViewListener.resetAllSettings();
                                                }
                                            }
                                        }, 100);
                                        // On phones the measurement spinner is put back to
                                        // position 0. If that changes the selection, the
                                        // measurement listener saves 0 and logs the metric
                                        // default.
                                        if (!CREAUtils.isTabletLandscape(getActivity())) {
                                            measurementsSpinner.setSelection(0);
                                        }
                                    }
                                }, 50);

                                // track the event
                                CREAAnalytics.getInstance(getActivity()).screen("Settings Reset");
                            }

                        }).show();

                // track the event
                CREAAnalytics.getInstance(getActivity()).event("login",
                                                               "consumer login", "click",
                                                               "Profile - Reset All Settings");
            }
        });

        contactUs.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Change fragment
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        if (mPreferenceViewListener != null) {
                            mPreferenceViewListener.startContactUs();
                        }
                    }
                }, 100);
                // Update view
                if (CREAUtils.isTabletLandscape(getActivity())) {
                    unselectAll();
                    v.setSelected(true);
                }
                // track the event
                CREAAnalytics.getInstance(getActivity()).event("login",
                                                               "consumer login", "click",
                                                               "Profile - Contact Us");
            }
        });

        // Only starts the logout: it shows the loading view and sets the flags. Completion,
        // success or failure, comes back through onEvent.
        logoutBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                logoutBtnPress = true;
                loadingView.setVisibility(View.VISIBLE);
                isWorking = true;
                CreaLoginManager.getInstance(getContext()).logout();
            }
        });

    }

    /**
     * Covers the five rows that can be highlighted by the navigation handlers and setSelection.
     */
    private void unselectAll() {
        myAccountInfo.setSelected(false);
        communicationsView.setSelected(false);
        legalView.setSelected(false);
        faqView.setSelected(false);
        contactUs.setSelected(false);
    }

    private void initPhoneListeners() {

        // Saves the position on every callback, including the initial one. resetLanguage and
        // analytics run only from the second callback on.
        languageSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View itemView, int position, long id) {
                CREAPreference.getInstance(getActivity()).saveDefaultLanguage(
                        languageSpinner.getSelectedItemPosition());
                // The first callback flips mIgnoreLanguage to false, so every later selection asks
                // the host to reset the language.
                if (!mIgnoreLanguage) {
                    if (mPreferenceViewListener != null) {
                        mPreferenceViewListener.resetLanguage();
                    }
                } else {
                    mIgnoreLanguage = false;
                }
                if (isInitialLanguageTrack == true) {
                    isInitialLanguageTrack = false;
                } else {
                    CREAAnalytics.getInstance(getActivity()).event("login",
                                                                   "consumer login", "click",
                                                                   "Profile - Language");
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Saves the position on every callback. After the first, position 0 is logged as metric
        // and any other position as imperial, followed by the click event.
        measurementsSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View itemView, int position, long id) {
                CREAPreference.getInstance(getActivity()).saveDefaultMeasurement(
                        measurementsSpinner.getSelectedItemPosition());
                if (isInitialMeasurementTrack == true) {
                    isInitialMeasurementTrack = false;
                } else {
                    if (measurementsSpinner.getSelectedItemPosition() == 0) {
                        CREAAnalytics.getInstance(getActivity()).screen("Metric set as default");
                    } else {
                        CREAAnalytics.getInstance(getActivity()).screen("Imperial set as default");
                    }
                    // track the event
                    CREAAnalytics.getInstance(getActivity()).event("login",
                                                                   "consumer login", "click",
                                                                   "Profile - Default Measurement");
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * Simulates a tap, so the selected section gets the same delayed navigation, highlighting and
     * analytics as a user tap. Sections other than these three do nothing.
     */
    public void setSelection(PreferencesActivity.SECTIONS sectionSelected) {
        switch (sectionSelected) {
        case CONTACTUS:
            contactUs.performClick();
            break;
        case MYACCOUNTINFO:
            myAccountInfo.performClick();
            break;
        case COMMS:
            communicationsView.performClick();
            break;
        default:
            break;

        }

    }

    /**
     * Reads the developer flag from Configuration each time, so it also reflects a change made by
     * the ten-tap toggle.
     */
    private void toogleDeveloperMode() {
        developerView.setVisibility(Configuration.getInstance().isDeveloperMode() ? View.VISIBLE : View.GONE);
        developerSectionView.setVisibility(Configuration.getInstance().isDeveloperMode() ? View.VISIBLE : View.GONE);
    }

    /**
     * Fails fast with a clearer message when the host does not implement PreferenceViewListener.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mPreferenceViewListener = (PreferenceViewListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement PreferenceViewListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing the reference keeps delayed runnables that fire after detaching from calling
        // into the old activity.
        mPreferenceViewListener = null;

    }

    /**
     * After a sign-out: clears the signed-in user's photos, realtors and searches, and makes the
     * earlier guest consumer current again. Also used after the e-mail change's sign-out.
     */
    public static void restoreGuest(Context context) {
        PhotoUrlCache.clearAll();

        RealtorDatabaseUtil.deleteAllRelaltorsNoSync(context);

        DatabaseUtils.deleteAllSearches(context);
        Consumer oldGuest = DatabaseUtils.getOldGuest(context);
        // The guest is saved synchronously before the shared instance is replaced, so the stored
        // and in-memory current consumer match.
        oldGuest.isCurrent = true;
        oldGuest.saveAndWait(context);
        Consumer.updateInstance(oldGuest);
    }

    /**
     * Every LogoutEvent refreshes the UI. The guest is restored and the screen left only when the
     * event code is 0 and the logout came from this fragment's button. Any other case, including a
     * successful logout started elsewhere, shows the event message as a toast.
     */
    @Override
    public void onEvent(CreaEvent event) {
        super.onEvent(event);
        if (event instanceof CreaLoginManager.LogoutEvent) {
            setupUI();

            // The flag is captured and cleared before handling, so a later event is not treated as
            // started here.
            boolean startedHere = logoutBtnPress;
            logoutBtnPress = false;
            if (((CreaLoginManager.LogoutEvent) event).getCode() == 0 && startedHere == true) {
                try {
                    restoreGuest(getContext());
                    isWorking = false;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The event can arrive after the fragment has lost its activity, hence the null
                // check before going back.
                if (getActivity() != null)
                    getActivity().onBackPressed();
            } else {
                Toast.makeText(getContext(), event.getMessage(), Toast.LENGTH_SHORT).show();
            }
            // Hidden in every branch, so the loading view never stays up after a logout result.
            loadingView.setVisibility(View.GONE);
        }
    }
}
