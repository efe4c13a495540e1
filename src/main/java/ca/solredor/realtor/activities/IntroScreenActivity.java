/*
 * Hosts the intro flow in one fragment container, showing either the terms-of-use fragment or the
 * new intro fragment. setupUI picks the first screen from an intent extra and from the first-run
 * and second-run flags in CREAPreference. termsAccepted then sends the user on to login, the intro
 * fragment or HomeActivity. activeScreen is saved in the instance state so the terms screen can be
 * shown again after the activity is recreated.
 */
package ca.solredor.realtor.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.widget.FrameLayout;

import ca.solredor.creaservice.core.model.social.Consumer;
import ca.solredor.realtor.R;
import ca.solredor.realtor.common.IScreen;
import ca.solredor.realtor.fragments.NewIntroScreenFragment;
import ca.solredor.realtor.fragments.PreferencesMortgageCalculatorFragment;
import ca.solredor.realtor.fragments.TermsUseIntroFragment;
import ca.solredor.realtor.interfaces.IntroScreenPresenter;
import ca.solredor.realtor.utils.CREAPreference;
import ca.solredor.realtor.utils.CREAUtils;

public class IntroScreenActivity extends BaseActivity implements IntroScreenPresenter<IntroScreenActivity.INTRO_SCREENS>, TermsUseIntroFragment.TermsAcceptDeclineListener {
    private static final String TAG = IntroScreenActivity.class.getSimpleName();
    private FrameLayout fragmentContainer;


    public enum INTRO_SCREENS implements IScreen {
        TERMS_OF_USE_SCREEN,
        NEW_COMMERCIAL_SCREEN,
        LOGIN_SCREEN,
        HOME
    }

    /**
     * Set only by showTermsScreen, so it is either null or TERMS_OF_USE_SCREEN.
     */
    private INTRO_SCREENS activeScreen;


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("activeScreen", activeScreen);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Only TERMS_OF_USE_SCREEN is restored, by showing the terms again with no extras. Any
        // other value is ignored.
        INTRO_SCREENS targetScreen = (INTRO_SCREENS) savedInstanceState.getSerializable("activeScreen");
        // No screen was recorded when only the intro fragment was shown
        if (targetScreen == null) {
            return;
        }
        switch (targetScreen) {
            case TERMS_OF_USE_SCREEN:
                //FIXME : Remove hard coded value & get the target activity class

                showTermsScreen(IntroScreenActivity.class, null);
                break;
        }
    }

    @Override
    public void presentScreen(Class<?> targetActivity, Bundle extras, INTRO_SCREENS targetScreen) {
        // Only LOGIN_SCREEN and HOME do anything. Both start an activity and finish this one, so
        // back does not return to the intro.
        switch (targetScreen) {

            case LOGIN_SCREEN:
                goToLoginAcitivity();
                break;

            case HOME:
                Intent intent = new Intent(this, HomeActivity.class);
                startActivity(intent);
                finish();
                break;
        }


    }


    /**
     * The intro_screen extra tells LoginActivity it was opened from the intro flow. The back
     * handler below sends the same extra.
     */
    private void goToLoginAcitivity() {
        Intent loginActivity = new Intent(this, LoginActivity.class);
        loginActivity.putExtra("intro_screen", true);
        startActivity(loginActivity);
        finish();
    }

    @Override
    public void termsAccepted(Class<?> targetAcitvity, Bundle extras) {
        // Order matters: first run goes to login, second run to the intro fragment, and otherwise
        // a terms-only visit returns home. The terms-only flag is read from the fragment's extras
        // when given, and from this activity's intent otherwise.
        if (CREAPreference.getInstance(this).isFirstRun())
            presentScreen(targetAcitvity, null, INTRO_SCREENS.LOGIN_SCREEN);
        else if (CREAPreference.getInstance(this).isSecondRun()) {
                Fragment fragment = new NewIntroScreenFragment();
                displayFragment(fragment, "NEW_INTRO_SCREEN");
        } else if (extras != null ? extras.getBoolean("SHOW ONLY TOU") : getIntent().getBooleanExtra("SHOW ONLY TOU", false)) {
            startActivity(new Intent(this, HomeActivity.class));
            finish();
        } else
            Log.w(TAG, "Should not be here!!!");
    }

    @Override
    public void termsDeclined() {

    }

    @Override
    public void hideLoader() {

    }

    @Override
    public void showLoader() {

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intro_screen);

        initViews();
        setListeners();

        setupUI();
    }


    private void setupUI() {
        Intent intent = getIntent();


        // The extra_preferences_app_intro extra skips the terms entirely and shows the intro
        // fragment.
        if (intent.getBooleanExtra("extra_preferences_app_intro", false)) {
            Fragment fragment = new NewIntroScreenFragment();
            displayFragment(fragment, "NEW_INTRO_SCREEN");
        } else {
            /* show the screen according to the scenario */
            if (CREAPreference.getInstance(getApplicationContext()).isFirstRun()) {
                /* Show Terms of Use -> LoginScreen -> Ne Intro Screen*/
                showTermsScreen(IntroScreenActivity.class, null);

            } else if (CREAPreference.getInstance(getApplicationContext()).isSecondRun() && isTermsUpdated()) {
                /* Show Terms And Services -> New Intro Screen */
                showTermsScreen(IntroScreenActivity.class, null);

            } else if (intent.getBooleanExtra("SHOW ONLY TOU", false)) {
                Bundle bundle = new Bundle();
                bundle.putBoolean("SHOW ONLY TOU", true);
                showTermsScreen(IntroScreenActivity.class, bundle);

            } else {
                /* Show New Intro Screen */
                Fragment fragment = new NewIntroScreenFragment();
                displayFragment(fragment, "NEW_INTRO_SCREEN");
            }
        }
    }

    /**
     * Guests always count as not having revised terms. Only a signed-in consumer's
     * revisedTermsCondition flag is used.
     */
    private boolean isTermsUpdated() {
        boolean isTermsUpdated = false;
        Consumer consumer = Consumer.getCurrent(this);

        if (!consumer.isGuest())
            isTermsUpdated = consumer.revisedTermsCondition;

        return isTermsUpdated;
    }

    private void showTermsScreen(Class<?> targetActivity, Bundle extras) {
        // The terms fragment receives the HTML text from getTOUText, the target class, and extras
        // that may be null.
        TermsUseIntroFragment termsUseIntroFragment = TermsUseIntroFragment.getTermsUseIntroFragment(getTOUText(), true, false, targetActivity, extras); // -> Intro Screen to Login Screen
        activeScreen = INTRO_SCREENS.TERMS_OF_USE_SCREEN;

        displayFragment(termsUseIntroFragment, "SIGN_UP_TERMS");
    }

    private String getTOUText() {
        String touAccept;
        if (CREAPreference.getInstance(this).isFirstRun()) {
            // Builds an HTML heading and body from string resources, with a different pair on
            // first run. Each literal backslash-n sequence in the body becomes a <BR> tag.
            touAccept = "<h2>" + CREAUtils.getStringByResourceID(this, "2456") + "</h2><BR>" + CREAUtils.getStringByResourceID(this, "2104").replace("\\n", "<BR>");
        } else {
            touAccept = "<h2>" + CREAUtils.getStringByResourceID(this, "2639") + "</h2><BR>" + CREAUtils.getStringByResourceID(this, "4000").replace("\\n", "<BR>");
        }

        return touAccept;
    }

    private void displayFragment(Fragment fragment, String tag) {

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // Each screen replaces the previous one and goes on the back stack under its class name.
        transaction.replace(R.id.intro_screen_fragment, fragment, tag);
        transaction.addToBackStack(fragment.getClass().getName());
        // commitAllowingStateLoss lets the commit go ahead even after the state has been saved,
        // rather than throwing. A transaction committed that late may not be restored.
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void onBackPressed() {
        Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.intro_screen_fragment);

        // Back from the mortgage calculator goes to login in intro mode. Back from the terms or
        // intro fragment closes the activity instead of popping the back stack.
        if (currentFragment instanceof PreferencesMortgageCalculatorFragment) {
            Intent loginIntent = new Intent(this, LoginActivity.class);
            loginIntent.putExtra("intro_screen", true);
            startActivity(loginIntent);
            finish();
        }
        else if (currentFragment instanceof TermsUseIntroFragment || currentFragment instanceof NewIntroScreenFragment)
            finish();
        else
            super.onBackPressed();
    }

    private void setListeners() {


    }

    private void initViews() {
        fragmentContainer = (FrameLayout) findViewById(R.id.intro_screen_fragment);

    }
}
