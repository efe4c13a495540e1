package ca.solredor.realtor.activities;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import ca.solredor.realtor.R;
import ca.solredor.realtor.fragments.CommunicationFragment;
import ca.solredor.realtor.fragments.LegalFragment;
import ca.solredor.realtor.fragments.MyAccountInformationFragment;
import ca.solredor.realtor.fragments.PreferenceContactUsFragment;
import ca.solredor.realtor.fragments.PreferenceResultViewFragment;
import ca.solredor.realtor.fragments.PreferencesMortgageFragment;
import ca.solredor.realtor.fragments.PreferencesPagerFragment;
import ca.solredor.realtor.fragments.PreferencesPropertyTourFragment;
import ca.solredor.realtor.fragments.PrivacyPolicyFragment;
import ca.solredor.realtor.fragments.TermsOfUseFragment;
import ca.solredor.realtor.fragments.WebViewFragment;
import ca.solredor.realtor.interfaces.PreferenceViewListener;
import ca.solredor.realtor.utils.CREAPreference;
import ca.solredor.realtor.utils.CREAUtils;
import ca.solredor.realtor.utils.CreaConstants;

import java.util.Locale;

/**
 * The settings screen. PreferencesPagerFragment shows the general and the support sections; a
 * tapped row opens its detail in PreferencesDetailsActivity, or in the pane beside the list when
 * the layout has one (tablet landscape). Opened from the drawer it shows the drawer button; opened
 * with EXTRA_BACK_BUTTON_STRING (account button, My Stuff) it shows a back arrow instead.
 */
public class PreferencesActivity extends NavigationActivity implements PreferenceViewListener {

    /**
     * A section to open at once, passed as EXTRA_SECTION. The general section opens CONTACTUS,
     * MYACCOUNTINFO and COMMS, the support section TERMS and PRIVACY.
     */
    public enum SECTIONS {
        MYACCOUNTINFO, COMMS, CONTACTUS, TERMS, PRIVACY
    }

    public static final String EXTRA_SECTION = "extra_preferences_section";

    private static final String FAQ_URL = "http://www.listings.example/Residential/Answers-to-your-questions.aspx";

    private SECTIONS mSection;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preferences);

        // A recreated screen does not open the section again.
        if (savedInstanceState == null) {
            mSection = (SECTIONS) getIntent().getSerializableExtra(EXTRA_SECTION);
        }

        Toolbar toolbar = (Toolbar) findViewById(R.id.realtor_toolbar);
        toolbar.setTitle(R.string.prefs_title);
        setSupportActionBar(toolbar);

        mDrawerLayout = (DrawerLayout) findViewById(R.id.navigation_drawer);
        if (getIntent().getBooleanExtra(CreaConstants.EXTRA_BACK_BUTTON_STRING, false)) {
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } else {
            ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, mDrawerLayout, toolbar,
                    R.string.app_name, R.string.app_name);
            mDrawerLayout.addDrawerListener(toggle);
            toggle.syncState();
        }

        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.main_content, new PreferencesPagerFragment()).commit();
        }
    }

    /**
     * The section the caller asked to open, or null.
     */
    public SECTIONS getSelection() {
        return mSection;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the back arrow reaches here; the drawer button is handled by its toggle.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Opens a detail in the pane when the layout has one, else in PreferencesDetailsActivity.
     *
     * @param mode one of the PreferencesDetailsActivity modes
     */
    private void showDetail(String mode) {
        if (findViewById(R.id.preferences_detail_container) == null) {
            Intent intent = new Intent(this, PreferencesDetailsActivity.class);
            intent.putExtra(PreferencesDetailsActivity.MODE, mode);
            startActivity(intent);
            return;
        }

        Fragment fragment;
        switch (mode) {
            case PreferencesDetailsActivity.MYACCOUNT_MODE:
                fragment = new MyAccountInformationFragment();
                break;
            case PreferencesDetailsActivity.COMMS_MODE:
                fragment = new CommunicationFragment();
                break;
            case PreferencesDetailsActivity.TERMS_OF_USE_MODE:
                fragment = new TermsOfUseFragment();
                break;
            case PreferencesDetailsActivity.PRIVACY_MODE:
                fragment = new PrivacyPolicyFragment();
                break;
            case PreferencesDetailsActivity.LEGAL:
                fragment = new LegalFragment();
                break;
            case PreferencesDetailsActivity.CONTACT_MODE:
                fragment = new PreferenceContactUsFragment();
                break;
            case PreferencesDetailsActivity.TOOR_MODE:
                fragment = new PreferencesPropertyTourFragment();
                break;
            case PreferencesDetailsActivity.MORTGAGE_MODE:
                fragment = new PreferencesMortgageFragment();
                break;
            case PreferencesDetailsActivity.RESULT_VIEW_MODE:
                fragment = new PreferenceResultViewFragment();
                break;
            default:
                fragment = new WebViewFragment();
                Bundle args = new Bundle();
                args.putString(WebViewFragment.KEY_URL, FAQ_URL);
                fragment.setArguments(args);
                break;
        }
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.preferences_detail_container, fragment).commit();
    }

    @Override
    public void startMyAccountInfoSettings() {
        showDetail(PreferencesDetailsActivity.MYACCOUNT_MODE);
    }

    @Override
    public void startCommunicationsSettings() {
        showDetail(PreferencesDetailsActivity.COMMS_MODE);
    }

    @Override
    public void startTermsOfUse() {
        showDetail(PreferencesDetailsActivity.TERMS_OF_USE_MODE);
    }

    @Override
    public void startPrivacyPolicy() {
        showDetail(PreferencesDetailsActivity.PRIVACY_MODE);
    }

    @Override
    public void startLegalView() {
        showDetail(PreferencesDetailsActivity.LEGAL);
    }

    @Override
    public void startContactUs() {
        showDetail(PreferencesDetailsActivity.CONTACT_MODE);
    }

    /** The tour, calculator and results-view rows of the settings list (their android:onClick). */
    public void startPropertyTourSettings(View row) {
        showDetail(PreferencesDetailsActivity.TOOR_MODE);
    }

    public void startMortgageSettings(View row) {
        showDetail(PreferencesDetailsActivity.MORTGAGE_MODE);
    }

    public void startResultViewSettings(View row) {
        showDetail(PreferencesDetailsActivity.RESULT_VIEW_MODE);
    }

    @Override
    public void startFaqView() {
        showDetail(PreferencesDetailsActivity.FAQ);
    }

    /**
     * Replays the app introduction only, whatever the run state.
     */
    @Override
    public void startAppIntro() {
        Intent intent = new Intent(this, IntroScreenActivity.class);
        intent.putExtra(CreaConstants.EXTRA_PREFERENCES_APP_INTRO, true);
        startActivity(intent);
    }

    /**
     * The new language is already saved and is applied to the app's resources (0 is English, any
     * other French). The app starts over from its launch screen, which loads the texts and lookups
     * in that language.
     */
    @Override
    public void resetLanguage() {
        CREAPreference.getInstance(this).setAppNeedsToRestart(true);
        Configuration config = new Configuration();
        config.locale = new Locale(CREAPreference.getInstance(this).getDefaultLanguage() == 0 ? "en" : "fr");
        getResources().updateConfiguration(config, null);
        Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
        if (intent != null) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        }
    }

    /**
     * Puts the display, search, tour and calculator defaults back. The language is kept.
     */
    @Override
    public void resetAllSettings() {
        CREAPreference preference = CREAPreference.getInstance(this);
        preference.saveDefaultInitialView(0);
        preference.saveDefaultInitialSort(0);
        preference.saveDefaultInitialViewWeb(0);
        preference.saveDefaultInitialSortWebRes(0);
        preference.saveDefaultInitialSortWebCom(0);
        preference.saveDefaultInitialHomeWeb(0);
        preference.saveDefaultMeasurement(0);
        preference.saveDefaultSearchRadius(0);
        preference.saveDefaultSearchFilter(preference.getDefaultSearchFilter(true));
        preference.savePropertyTourDefualtSettings(preference.getPropertyTourDefaultSettings(true));
        preference.removeMortgageCalculatorSettings();
        preference.removeMortgageLandSettings();
        preference.removeMortgageAffordabilitySettings();

        Toast.makeText(this, CREAUtils.getStringByResourceID(this, "1195", R.string.preferences_changes_saved),
                Toast.LENGTH_SHORT).show();
    }
}
