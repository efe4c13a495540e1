/*
 * Runs the sign-in, sign-up, terms and email-verification flow as fragments swapped into one
 * container and kept on the back stack. Fragments ask for the next screen through presentScreen,
 * which dispatches to a show method. Every show method except a successful return to login ends in
 * displayFragment, which resizes the container and pushes an entry named after the fragment class.
 * Each back-stack change reaches onBackStackChanged, which resizes the container again, hides the
 * footer for unmapped fragments and relabels the toolbar button. Back presses and the terms
 * callbacks decide whether to return to login, move on, or close the activity.
 */
package ca.solredor.realtor.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import ca.solredor.creaservice.core.CreaLoginManager;
import ca.solredor.creaservice.core.Database.ResourceDatabaseUtils;
import ca.solredor.creaservice.core.model.database.Resource;
import ca.solredor.creaservice.core.model.events.CreaEvent;
import ca.solredor.creaservice.core.model.social.Consumer;
import ca.solredor.creaservice.core.utils.CreaServiceUtils;
import ca.solredor.realtor.CreaApplication;
import ca.solredor.realtor.R;
import ca.solredor.realtor.analytics.CREAAnalytics;
import ca.solredor.realtor.common.IScreen;
import ca.solredor.realtor.common.SocialFooterInterface;
import ca.solredor.realtor.common.SocialPresenter;
import ca.solredor.realtor.fragments.EmailNotVerifiedFragment;
import ca.solredor.realtor.fragments.EmailVerificationConfirmationFragment;
import ca.solredor.realtor.fragments.EmailVerificationFragment;
import ca.solredor.realtor.fragments.ForgotPasswordFragment;
import ca.solredor.realtor.fragments.LinkSocialAccountsFragment;
import ca.solredor.realtor.fragments.LoginFragment;
import ca.solredor.realtor.fragments.MandatoryInfoFragment;
import ca.solredor.realtor.fragments.MoreAboutYouFragment;
import ca.solredor.realtor.fragments.SignUpFragment;
import ca.solredor.realtor.fragments.TermsUseIntroFragment;
import ca.solredor.realtor.fragments.WebViewFragment;
import ca.solredor.realtor.utils.CREAUtils;
import ca.solredor.realtor.views.CREAResourceButton;
import ca.solredor.realtor.views.CREAResourceTextView;

import com.gigya.socialize.android.GSAPI;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class LoginActivity extends BaseActivity  implements SocialPresenter<LoginActivity.SCREENS>, TermsUseIntroFragment.TermsAcceptDeclineListener, FragmentManager.OnBackStackChangedListener {

    private CREAResourceTextView footerText;
    private CREAResourceTextView footerButton;
    private CREAResourceButton toolbarButton;
    private View footerLayout;
    private View fragmentContainer;
    private Consumer consumer;
    /**
     * Hook that a fragment sets through setOnCancelLoginListener. It runs before back navigation
     * when the toolbar button is tapped. When it is null, nothing runs before the back press.
     */
    private Runnable onCancelLoginLister;
    private View loadingView;
    /**
     * Read from EXTRA_INTRO_SCREEN in initViews and false when the extra is absent. When true and
     * login is on screen, onBackStackChanged gives the toolbar button its own label.
     */
    private Boolean isIntro  = false;


    public static final String EXTRA_INTRO_SCREEN = "intro_screen";

    /**
     * Keys a fragment passes to presentScreen. UNSUPPORTED has no case there; it is only returned
     * by getScreenTypeForFragment for fragments it does not map.
     */
    public enum SCREENS implements IScreen {
        LOGIN,
        TERMS,
        LINK_SOCIAL,
        SIGN_UP,
        EMAIL_VERIFICATION_CONFIRMATION,
        EMAIL_NOT_VERIFIED,
        MORE_ABOUT_YOU,
        UNSUPPORTED,
        FORGOT_PASSWORD,
        MANDATORY,
        MORE_INFO
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        CREAAnalytics.getInstance(this).screen("Sign-in Welcome");
        // initViews must run before setListeners, which attaches to toolbarButton. The back-stack
        // listener is registered before setupUI pushes the first login fragment, so that push also
        // reaches onBackStackChanged.
        initViews();
        setListeners();
        setupUI();
    }


    private void initViews() {
        isIntro = getIntent().getBooleanExtra(EXTRA_INTRO_SCREEN,false);
        toolbarButton = (CREAResourceButton)findViewById(R.id.skip_login_button);
        footerLayout = findViewById(R.id.login_footer);
        footerText = (CREAResourceTextView) findViewById(R.id.social_footer_text);
        footerButton = (CREAResourceTextView)findViewById(R.id.social_footer_button);
        fragmentContainer = findViewById(R.id.login_fragment);
        loadingView = findViewById(R.id.view_loading);
    }

    private void setListeners() {
        toolbarButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The hook runs before onBackPressed so the fragment can react first. With login
                // on screen, the back press then opens HomeActivity.
                if(onCancelLoginLister != null){
                    onCancelLoginLister.run();
                }
                onBackPressed();
            }
        });

        getSupportFragmentManager().addOnBackStackChangedListener(this);
    }

    private void setupUI() {
        showLoginScreen(null);
    }

    /**
     * Used only by onBackStackChanged to detect UNSUPPORTED. A null fragment (empty container)
     * fails every instanceof test, so it also maps to UNSUPPORTED.
     */
    private SCREENS getScreenTypeForFragment(Fragment fragment) {
        if (fragment instanceof LoginFragment) {
            return SCREENS.LOGIN;
        } else if (fragment instanceof LinkSocialAccountsFragment) {
            return SCREENS.LINK_SOCIAL;
        } else if (fragment instanceof MandatoryInfoFragment) {
            return SCREENS.MANDATORY;
        } else if (fragment instanceof TermsUseIntroFragment) {
            return SCREENS.TERMS;
        } else if (fragment instanceof SignUpFragment) {
            return SCREENS.SIGN_UP;
        } else if (fragment instanceof EmailVerificationConfirmationFragment) {
            return SCREENS.EMAIL_VERIFICATION_CONFIRMATION;
        } else if (fragment instanceof EmailNotVerifiedFragment) {
            return SCREENS.EMAIL_NOT_VERIFIED;
        } else if (fragment instanceof MoreAboutYouFragment) {
            return SCREENS.MORE_ABOUT_YOU;
        } else if (fragment instanceof ForgotPasswordFragment) {
            return SCREENS.FORGOT_PASSWORD;
        } else if (fragment instanceof WebViewFragment) {
            return SCREENS.MORE_ABOUT_YOU;
        } else {
            return SCREENS.UNSUPPORTED;
        }
    }

    private void showMandatoryInfoScreen(Bundle args) {
        Fragment fragment = new MandatoryInfoFragment();
        fragment.setArguments(args);
        displayFragment(fragment);
    }

    private void showLinkSocialScreen(Bundle args) {
        Fragment fragment = new LinkSocialAccountsFragment();
        fragment.setArguments(args);
        displayFragment(fragment);
    }

    /**
     * The title HTML starts with one of three headings, chosen in this order: the revised-terms
     * flag on the current consumer, then whether nextScreen is LinkSocialAccountsFragment, then a
     * default. The body resource is appended after it. When the revised flag is not set,
     * nextScreen must be non-null or the equals call throws. For example, with no consumer and
     * LoginFragment.class the result is "<h2>" + resource 874 + "</h2><BR>" + body.
     */
    private void showTermsScreen(Class<?> nextScreen, Bundle args) {

        consumer = Consumer.getCurrent(this);
        String title = "<h2>";
        // revisedTermsCondition is a boxed Boolean, so it is null-checked before it is unboxed.
        if (consumer != null && consumer.revisedTermsCondition != null && consumer.revisedTermsCondition)
            title += CREAUtils.getStringByResourceID(this, "2639");
        else if (nextScreen.equals(LinkSocialAccountsFragment.class)) {
            title += CREAUtils.getStringByResourceID(this, "2670");
        } else {
            title += CREAUtils.getStringByResourceID(this, "874");
        }
        title += "</h2><BR>";

        // The pattern is the two characters backslash and n, not a newline, so literal escapes in
        // the resource text become HTML breaks.
        title += CREAUtils.getStringByResourceID(this, "4000").replace("\\n", "<BR>");

        TermsUseIntroFragment termsFragment = TermsUseIntroFragment.getTermsUseIntroFragment(
                title, true, false, nextScreen, args);
        displayFragment(termsFragment);
    }



    /**
     * Pops to the topmost entry named after LoginFragment (flag 0 keeps that entry) so login is on
     * top again. This works only because displayFragment names each entry by class name. If no
     * such entry exists, a new login fragment is pushed instead.
     */
    private void showLoginScreen(Bundle args) {
        FragmentManager supportFragmentManager = getSupportFragmentManager();
        boolean isPopped = supportFragmentManager.popBackStackImmediate(LoginFragment.class.getName(), 0);
        if (!isPopped) {
            LoginFragment fragment = new LoginFragment();
            fragment.setArguments(args);
            displayFragment(fragment);
        } else {
            // After a successful pop the container holds the login fragment, so the cast holds.
            // The existing instance gets the new args through setUIArguments.
            LoginFragment fragment = (LoginFragment)supportFragmentManager.findFragmentById(R.id.login_fragment);
            fragment.setUIArguments(args);
        }

    }

    private void showMoreAboutYouScreen() {
        Fragment fragment = new MoreAboutYouFragment();
        displayFragment(fragment);
    }

    private void showSignUpScreen(Bundle args) {
        Fragment fragment = new SignUpFragment();
        fragment.setArguments(args);
        displayFragment(fragment);
    }

    private void showEmailVerificationScreen(Bundle args) {
        Fragment fragment = new EmailVerificationConfirmationFragment();
        fragment.setArguments(args);
        displayFragment(fragment);
    }

    private void showEmailNotVerifiedScreen(Bundle args) {
        Fragment fragment = new EmailNotVerifiedFragment();
        fragment.setArguments(args);
        displayFragment(fragment);
    }


    private void showMoreInfoScreen(Bundle args) {
        Fragment fragment = new WebViewFragment();
        fragment.setArguments(args);
        displayFragment(fragment);
    }


    private void showForgotPasswordScreen(){
        Fragment fragment = new ForgotPasswordFragment();
        displayFragment(fragment);
    }

    /**
     * On tablet landscape, login fills the width while every other screen is 500dp wide, centered
     * and kept above the footer. In other configurations the layout params are left as they are.
     */
    private void autoResizeFragmentContainer(Fragment fragment) {

        if (CREAUtils.isTabletLandscape(getApplicationContext())) {
            int width = (fragment instanceof LoginFragment) ? RelativeLayout.LayoutParams.MATCH_PARENT : CREAUtils.dpToPx(500);
            RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(width, RelativeLayout.LayoutParams.MATCH_PARENT);
            rlp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            rlp.addRule(RelativeLayout.ABOVE, R.id.login_footer);
            fragmentContainer.setLayoutParams(rlp);
            fragmentContainer.requestLayout();
        }
        // Don't resize for tablet portrait
    }

    /**
     * The resize runs before the transaction so the container has the target's width when the
     * fragment appears. Each call adds a new entry, so showing the same screen twice leaves two
     * entries. commitAllowingStateLoss lets the push run even after the activity state has been
     * saved.
     */
    private void displayFragment(Fragment fragment) {
        refreshScreen(fragment);
        if(!CREAUtils.isTabletLandscape(this))
            toolbarButton.setVisibility(View.VISIBLE);
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.login_fragment, fragment);
        fragmentTransaction.addToBackStack(fragment.getClass().getName());
        fragmentTransaction.commitAllowingStateLoss();
    }

    private void refreshScreen(Fragment fragment) {
        autoResizeFragmentContainer(fragment);
    }

    /**
     * Back from login never just closes: it opens HomeActivity and finishes. When more than one
     * entry exists, terms, email verification and sign-up jump straight to login. Leaving "more
     * about you" records and syncs the choice, and other screens pop one entry. With one entry or
     * none, and no login on screen, the activity finishes.
     */
    @Override
    public void onBackPressed() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.login_fragment);
        if(!CREAUtils.isTabletLandscape(this))
            toolbarButton.setVisibility(View.VISIBLE);
        if (fragment instanceof LoginFragment) {
            startActivity(new Intent(this,HomeActivity.class));
            finish();
        } else if (getSupportFragmentManager().getBackStackEntryCount() > 1) {

            if (fragment instanceof TermsUseIntroFragment) {
                showLoginScreen(null);
            } else if (fragment instanceof EmailVerificationFragment) {
                showLoginScreen(null);
            } else if (fragment instanceof SignUpFragment) {
                showLoginScreen(null);
            } else if (fragment instanceof MoreAboutYouFragment) {
                // Leaving "more about you" counts as choosing to continue
                consumer = Consumer.getCurrent(this);
                consumer.MoreAboutYou = "Continue";
                // Syncs only the More_About_You field. The fragment itself is not popped in this
                // branch.
                consumer.syncField(this, null, "More_About_You");
            } else {
                super.onBackPressed();
            }

        } else {
            finish();
        }
    }

    @Override
    public void termsDeclined() {
        // Declining logs the account out before closing, so no session is left behind.
        CreaLoginManager.getInstance(CreaApplication.getAppContext()).logout();
        finish();
    }

    @Override
    public void termsAccepted(Class<?> fragmentCallerType, Bundle args) {
        if (LoginFragment.class.equals(fragmentCallerType)) {
            if (consumer == null)
                consumer = Consumer.getCurrent(this);
            // Local time in the pattern yyyy-MM-dd'T'HH:mm:ss, with no zone offset and no
            // milliseconds.
            final SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", CreaServiceUtils.getLocale());
            String nowAsISO = simpleDateFormat.format(Calendar.getInstance().getTime());
            Log.d("SocialSignUpFragment", nowAsISO);

            Map<String, Object> fieldsMapping = new HashMap<>();
            fieldsMapping.put("Agreement_Date", nowAsISO);
            if (consumer != null)
                consumer.syncField(this, fieldsMapping);
          
            if (consumer != null && consumer.moreAboutYouCondition) {
                showMoreAboutYouScreen();
			  
                // The analytics label tells site accounts (a provider equal to the SITE type)
                // apart from social-media logins.
                if (consumer.socialProviders.equals(CreaLoginManager.CreaAccountLoginType.SITE.getGigyaType()))
                    CREAAnalytics.getInstance(this).event("login", "consumer login", "click", "standard terms of use/privacy policy accepted");
                else
                    CREAAnalytics.getInstance(this).event("login", "consumer login", "click", "sm terms of use/privacy policy accepted");
            } else {
                finish();
            }

        } else if (SignUpFragment.class.equals(fragmentCallerType)){
            // signup flow
			showEmailVerificationScreen(args);
            CREAAnalytics.getInstance(this).event("login", "consumer login", "click", "standard terms of use/privacy policy accepted");
        }
    }


    @Override
    public void onEvent(CreaEvent event) {
        super.onEvent(event);
    }



    @Override
    public void showLoader() {
        loadingView.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideLoader() {
        loadingView.setVisibility(View.GONE);
    }

    /**
     * MORE_ABOUT_YOU and FORGOT_PASSWORD ignore args. UNSUPPORTED matches no case, so nothing is
     * shown.
     */
    @Override
    public void presentScreen(Class fragmentCallerType, Bundle args, SCREENS screen) {
        switch (screen) {
            case LOGIN:
                showLoginScreen(args);
                break;
            case MANDATORY:
                showMandatoryInfoScreen(args);
                break;
            case TERMS:
                showTermsScreen(fragmentCallerType, args);
                break;
            case LINK_SOCIAL:
                showLinkSocialScreen(args);
                break;
            case MORE_ABOUT_YOU:
                showMoreAboutYouScreen();
                break;
            case SIGN_UP:
                showSignUpScreen(args);
                break;
            case EMAIL_VERIFICATION_CONFIRMATION:
                showEmailVerificationScreen(args);
                break;
            case EMAIL_NOT_VERIFIED:
                showEmailNotVerifiedScreen(args);
                break;
            case FORGOT_PASSWORD:
                showForgotPasswordScreen();
                break;
            case MORE_INFO:
                showMoreInfoScreen(args);
                break;
        }
    }

    @Override
    public void setFooterState(SocialFooterInterface.FOOTER_STATE state) {
        switch (state) {
            case GONE:
                footerLayout.setVisibility(View.GONE);
                break;
            case SIGN_IN:
                footerLayout.setVisibility(View.VISIBLE);
                footerText.setResourceId("2624");
                footerButton.setResourceId("2641");
                break;
            case SIGN_UP:
                footerLayout.setVisibility(View.VISIBLE);
                footerText.setResourceId("4154");
                footerButton.setResourceId("2443");
                break;
            case RETURN_TO_SIGN_UP:
                footerLayout.setVisibility(View.VISIBLE);
                footerText.setResourceId("2655");
                footerButton.setResourceId("2641");
                break;
            case RETURN_TO_SIGN_IN:
                footerLayout.setVisibility(View.VISIBLE);
                footerText.setResourceId("2655");
                footerButton.setResourceId("2443");
                break;
            case RESEND_VERIFICATION:
                footerLayout.setVisibility(View.VISIBLE);
                footerText.setResourceId("4141");
                footerButton.setResourceId("4142");
        }
        fragmentContainer.requestLayout();
    }

    @Override
    public void setFooterOnClickListener(View.OnClickListener listener) {
        // Only one listener is held, shared by all footer states; each call replaces the previous
        // one.
        footerButton.setOnClickListener(listener);
    }

    // ---------------
    // FragmentManager.OnBackStackChangedListener
    // ---------------
    @Override
    public void onBackStackChanged() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.login_fragment);
        refreshScreen(fragment);
        // Hide the footer if the screen is unsupported
        if (getScreenTypeForFragment(fragment) == SCREENS.UNSUPPORTED) {
            footerLayout.setVisibility(View.GONE);
        }
        if (fragment instanceof LoginFragment && isIntro) {
            Resource intro = ResourceDatabaseUtils.getResourceById(this, "4273");
            toolbarButton.setText(intro.Value+" >");
        } else {
            toolbarButton.setResourceId("103");
        }
    }

    @Override
    public void setOnCancelLoginListener(Runnable runnable) {
        onCancelLoginLister = runnable;
    }

    @Override
    public void showCancelButton(boolean visible) {
        int visibility = (visible) ? View.VISIBLE : View.GONE;
        // The cancel button is only toggled outside tablet landscape
        if(!CREAUtils.isTabletLandscape(this))
            toolbarButton.setVisibility(visibility);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        if (GSAPI.getInstance().handleAndroidPermissionsResult(requestCode, permissions, grantResults)) {
            return;
        }
    }
}
