/*
 * Drives the login screen: email and password sign-in and four social providers all go through
 * loginWith to CreaLoginManager. Results come back as CreaEvent objects to onEvent, which hides
 * the loader and routes by result code to inline error text, dialogs, follow-up screens through
 * the SocialPresenter, or HomeActivity. The hosting context must implement SocialPresenter;
 * onAttach stores it, and onCreateView relies on it when wiring the footer and the loader. A
 * provider passed in the arguments bundle, or later through setUIArguments, starts a login
 * automatically once and is then cleared. Failed sign-in attempts are counted in CREAPreference
 * and the count is reset on code 0.
 */
package ca.solredor.realtor.fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import ca.solredor.creaservice.core.CreaLoginManager;
import ca.solredor.creaservice.core.model.events.CreaEvent;
import ca.solredor.creaservice.core.model.social.Consumer;
import ca.solredor.realtor.R;
import ca.solredor.realtor.activities.HomeActivity;
import ca.solredor.realtor.activities.LoginActivity;
import ca.solredor.realtor.analytics.CREAAnalytics;
import ca.solredor.realtor.common.SocialFooterInterface;
import ca.solredor.realtor.common.SocialPresenter;
import ca.solredor.realtor.utils.CREAPreference;
import ca.solredor.realtor.utils.CREAUtils;
import ca.solredor.realtor.utils.ValidationHelper;
import ca.solredor.realtor.views.CREAResourceButton;
import ca.solredor.realtor.views.CREAResourceEditText;
import ca.solredor.realtor.views.CREAResourceTextView;

import com.gigya.socialize.GSObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;

/**
 * Login to creaservice with various method
 */
public class LoginFragment extends BaseFragment {

    /**
     * Key under which the arguments or setUIArguments bundle carries a CreaAccountLoginType;
     * parseBundle reads it to start a login automatically.
     */
    public static final String KEY_ACCOUNT_PROVIDER = "account_provider";
    public static final String SOCIAL_SIGN_UP_FRAGMENT_TAG = "social_sign_up_fragment_tag";

    public static String TAG = "LoginFragment";

    /**
     * Hosting context cast in onAttach; it shows and hides the loader, sets the footer and
     * switches between LoginActivity screens. It must be set before onCreateView uses it, which
     * holds because onAttach runs first in the fragment lifecycle.
     */
    private SocialPresenter<LoginActivity.SCREENS> presenter;
    private View rootView;
    private ImageView facebookButton, gPlusButton, twitterButton;
    private ImageView linkedInButton;
    private CREAResourceButton signInButton;
    private CREAResourceButton learnMoreButton;
    private CREAResourceEditText emailSignIn;
    private CREAResourceEditText passwordSignIn;
    private CREAResourceTextView errorText;
    private CREAResourceButton forgotPasswordButton;

    @SuppressWarnings("FieldCanBeLocal")
    private Timer scrollViewTimer;
    private int scrollViewMax = 0;
    private int scrollPos = 0;
    private int scrollDirection = 1;
    private boolean isSearching = false;
    /**
     * Provider to log in with once the view exists; null means no login is pending.
     * checkLoginCompletion consumes it and resets it to null.
     */
    private CreaLoginManager.CreaAccountLoginType initialProviderType;
    private TimerTask scrollerSchedule;


    /**
     * Instantiate login view
     *
     * @param inflater           inflater
     * @param container          container
     * @param savedInstanceState savedInstanceState
     * @return view
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        rootView = inflater.inflate(R.layout.fragment_login, container, false);

        // Arguments are parsed before the view is built so initialProviderType is already set when
        // onViewCreated calls checkLoginCompletion.
        getArgs();
        // Init Fields
        initView(rootView);
        // Must follow initView, since the listeners go on the views it looked up; it also
        // registers the footer listener on the presenter.
        initListeners(rootView);

        setupUI();

        return rootView;
    }

    private void getArgs() {
        if (getArguments() != null) {
            parseBundle(getArguments());
        }
    }

    /**
     * Lets the host pass new arguments to a fragment that already exists; unlike getArgs it starts
     * the pending login at once instead of waiting for onViewCreated. A null bundle is ignored and
     * leaves any pending provider untouched.
     */
    public void setUIArguments(Bundle data) {
        if (data != null) {
            parseBundle(data);
            checkLoginCompletion();
        }
    }

    private void parseBundle(Bundle arguments) {
        // getSerializable returns null when the key is missing, so a bundle without it also clears
        // any provider that was still pending.
        initialProviderType = (CreaLoginManager.CreaAccountLoginType) arguments.getSerializable(KEY_ACCOUNT_PROVIDER);
    }

    private void setupUI() {
        // The screen starts with the footer in its sign-in state and the loader hidden.
        presenter.setFooterState(SocialFooterInterface.FOOTER_STATE.SIGN_IN);
        presenter.hideLoader();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Runs after onCreateView, so a provider parsed by getArgs is acted on here.
        checkLoginCompletion();
    }

    private void checkLoginCompletion() {
        if (initialProviderType != null) {
            // The loader stays up until onEvent hides it when the manager's reply arrives.
            presenter.showLoader();
            CreaLoginManager.getInstance(getContext()).login(initialProviderType, getActivity());
            // Cleared so a later call from onViewCreated or setUIArguments does not start the same
            // login again.
            initialProviderType = null;
        }
    }

    /**
     * Init main view properties
     *
     * @param view view from onCreateView
     */
    private void initView(View view) {
        // Init Register fields
        facebookButton = (ImageView) view.findViewById(R.id.facebook_login_button);
        gPlusButton = (ImageView) view.findViewById(R.id.google_login_button);
        twitterButton = (ImageView) view.findViewById(R.id.twitter_login_button);
        linkedInButton = (ImageView) view.findViewById(R.id.linkedin_login_button);
        signInButton = (CREAResourceButton) view.findViewById(R.id.sign_in_button);
        learnMoreButton = (CREAResourceButton) view.findViewById(R.id.learn_more_button);

        emailSignIn = (CREAResourceEditText) view.findViewById(R.id.login_email);
        passwordSignIn = (CREAResourceEditText) view.findViewById(R.id.login_password);
        errorText = (CREAResourceTextView) view.findViewById(R.id.login_error_message);
        forgotPasswordButton = (CREAResourceButton) view.findViewById(R.id.forgot_password_button);

        // Keep the default font on the password field while masking its input
        passwordSignIn.setTypeface(Typeface.DEFAULT);
        passwordSignIn.setTransformationMethod(new PasswordTransformationMethod());


    }

    private void loginWith(CreaLoginManager.CreaAccountLoginType provider) {
        // Clears any earlier inline error before each attempt.
        errorText.setVisibility(View.GONE);
        // Site login proceeds only when validateSignup passes; social providers skip field
        // validation. When validation fails, nothing more happens here and no loader is shown.
        if (provider != CreaLoginManager.CreaAccountLoginType.SITE || validateSignup()) {
            if (provider == CreaLoginManager.CreaAccountLoginType.SITE) {
                presenter.showLoader();
                // Sends the typed email and password; the outcome arrives later in onEvent.
                CreaLoginManager.getInstance(getContext()).loginSite(emailSignIn.getText().toString(), passwordSignIn.getText().toString(), getActivity());
            } else {
                // Facebook login starts without the loader; every other social provider shows it
                // until onEvent hides it.
                if (provider != CreaLoginManager.CreaAccountLoginType.FACEBOOK) {
                    presenter.showLoader();
                }
                CreaLoginManager.getInstance(getContext()).login(provider, getActivity());
            }
        }
    }

    private boolean validateSignup() {
        // The checks short-circuit, so the password validator runs only once both fields are
        // non-empty. For example, an empty email returns false without calling ValidationHelper.
        return emailSignIn.getText() != null
                && emailSignIn.getText().length() > 0
                && passwordSignIn.getText() != null
                && passwordSignIn.getText().length() > 0
                && ValidationHelper.validate(passwordSignIn, ValidationHelper.PASSWORD_FIELD_VALIDATOR);
    }

    /**
     * Init listeners
     *
     * @param view view from onCreateView
     */
    private void initListeners(View view) {
        // Each social button starts that provider's login and then logs a step-one click event for
        // it.
        facebookButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loginWith(CreaLoginManager.CreaAccountLoginType.FACEBOOK);
                socialLoginStep1Analytics(CreaLoginManager.CreaAccountLoginType.FACEBOOK);
            }
        });
        gPlusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loginWith(CreaLoginManager.CreaAccountLoginType.GOOGLEPLUS);
                socialLoginStep1Analytics(CreaLoginManager.CreaAccountLoginType.GOOGLEPLUS);
            }
        });
        twitterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loginWith(CreaLoginManager.CreaAccountLoginType.TWITTER);
                socialLoginStep1Analytics(CreaLoginManager.CreaAccountLoginType.TWITTER);
            }
        });
        linkedInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loginWith(CreaLoginManager.CreaAccountLoginType.LINKEDIN);
                socialLoginStep1Analytics(CreaLoginManager.CreaAccountLoginType.LINKEDIN);
            }
        });

        // Site sign-in logs no click event here; its analytics event is sent from onEvent on code
        // 0.
        signInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                System.currentTimeMillis();
                loginWith(CreaLoginManager.CreaAccountLoginType.SITE);
            }
        });

        forgotPasswordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Forgot password and sign-up are plain screen switches through the presenter,
                // with no bundle.
                presenter.presentScreen(LoginFragment.class, null, LoginActivity.SCREENS.FORGOT_PASSWORD);
                CREAAnalytics.getInstance(getActivity()).event("login", "consumer login", "click", "forgot password");
            }
        });

        learnMoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CREAUtils.startLearnMoreWebsite(getActivity());
                CREAAnalytics.getInstance(getActivity()).event("login", "consumer login", "click", "learn more");

            }
        });

        // The sign-up link sits in the presenter's footer rather than in this fragment's layout,
        // so its listener is set through the presenter.
        presenter.setFooterOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CREAAnalytics.getInstance(getActivity()).event("login", "consumer login", "click", "standard sign-up clicked");
                presenter.presentScreen(LoginFragment.class, null, LoginActivity.SCREENS.SIGN_UP);

            }
        });
    }

    /**
     * Maps the four social providers to their click labels; SITE, UNKNOWN and any other type send
     * nothing.
     */
    private void socialLoginStep1Analytics(CreaLoginManager.CreaAccountLoginType creaAccountLoginType){
        switch (creaAccountLoginType) {
            case FACEBOOK:

                CREAAnalytics.getInstance(getActivity()).event("login", "consumer login", "click", "social login step1 -facebook");
                break;
            case LINKEDIN:

                CREAAnalytics.getInstance(getActivity()).event("login", "consumer login", "click", "social login step1 -linkedin");
                break;
            case GOOGLEPLUS:

                CREAAnalytics.getInstance(getActivity()).event("login", "consumer login", "click", "social login step1 -google");
                break;
            case TWITTER:

                CREAAnalytics.getInstance(getActivity()).event("login", "consumer login", "click", "social login step1 -twitter");
                break;
        }
    }


    @Override
    public void onEvent(CreaEvent event) {
        // Every event hides the loader first, including events that are not login results, so the
        // loader shown by loginWith or checkLoginCompletion is cleared whatever the outcome.
        presenter.hideLoader();
        if (event instanceof CreaLoginManager.LoginEvent) {
            // Codes match by value, not by position: the cases placed after default (403042,
            // 403120, 200001 and 0) still match their own codes, and default only catches codes
            // with no label.
            switch (event.getCode()) {
                // -1 and -2 show the same generic dialog; -3 only counts a failed sign-in.
                case -2:
                case -1:
                    CREAUtils.showDialogResSimple(getContext(), "227", "4094");
                    break;
                case -3:
                    failedSignIn();
                    break;
                // 206001 and 206002 lead to the email-verification screen. With no regToken the
                // email comes from the response data, falling back to the email inside its profile
                // object, and a null token is passed; with a token, the email typed on this screen
                // is used.
                case 206001:
                case 206002:

                    String token = ((CreaLoginManager.LoginEvent) event).getResponse().getData().getString("regToken", null);

                    if (token == null) {
                        goToEmailVerification(null, ((CreaLoginManager.LoginEvent) event).getResponse().getData().getString("email",
                                null) == null ? ((CreaLoginManager.LoginEvent) event).getResponse().getData().getObject
                                ("profile", null).getString("email", null) : ((CreaLoginManager.LoginEvent) event).getResponse()
                                .getData().getString("email", null));
                    } else {
                        goToEmailVerification(token, emailSignIn.getText().toString());
                    }
                    break;
                case 400002:
                    showErrorText("2448");
                    break;
                case 401020:
                    CREAUtils.showDialogResSimple(getContext(), "227", "2451");
                    break;
                case 403043:
                    // With a regToken, the conflicting providers are requested and the answer
                    // arrives later as the GotConflictingProvidersEvent handled below; without one
                    // a generic dialog is shown.
                    String regToken = ((CreaLoginManager.LoginEvent) event).getResponse().getData().getString("regToken", null);
                    if (regToken != null) {
                        CreaLoginManager.getInstance(getContext()).getConflictingProviders(((CreaLoginManager.LoginEvent) event).getResponse().getData()
                                .getString("regToken", null), ((CreaLoginManager.LoginEvent) event).getProviderType());
                    } else {
                        CREAUtils.showDialogResSimple(getContext(), "227", "4094");
                    }
                    break;
                default:
                    // Unlisted codes show the event's own message in a plain dialog.
                    CREAUtils.showDialogTextSimple(getContext(), "Error", event.getMessage());
                    break;
                // Unlike 400002, which only shows the inline error, 403042 also counts a failed
                // attempt.
                case 403042:
                    showErrorText("2448");
                    failedSignIn();
                    break;
                case 403120:
                    CREAUtils.showDialogResSimple(getContext(), "227", "2451");
                    break;
                // 200001 does nothing beyond hiding the loader.
                case 200001:
                    break;
                // Code 0 carries the Consumer and is handled in order: reset the failure counter,
                // reject account statuses above 1, require mandatory fields, then go to terms,
                // more-about-you, or home.
                case 0:
                    Consumer consumer = ((CreaLoginManager.LoginEvent) event).getData();

                    //reset the sign-in attempts counter
                    CREAPreference.getInstance(getContext()).resetSigninTries();

                    //If account status is not good (active) then we need to notify the user what is the issue and not let it proceed.
                    if (consumer != null && consumer.AccountStatus != null && consumer.AccountStatus.Status > 1) {

                        // Logs out before showing the dialog; the break also skips the analytics
                        // switch below.
                        CreaLoginManager.getInstance(getContext()).logout();
                        showAccountStatusError(consumer.AccountStatus.Status);
                        break;
                    }

                    // A null response skips this check; otherwise a missing or false
                    // hasAllRequirements sends the response data, regToken and provider to the
                    // mandatory fields screen, and the break skips analytics.
                    if (((CreaLoginManager.LoginEvent) event).getResponse() != null && !((CreaLoginManager.LoginEvent) event).getResponse().getData().getBool("hasAllRequirements", false)) {
                        goToMandatoryFieldsScreen(((CreaLoginManager.LoginEvent) event).getResponse().getData(),
                                ((CreaLoginManager.LoginEvent) event).getResponse().getData().getString("regToken", null),
                                ((CreaLoginManager.LoginEvent) event).getProviderType());
                        break;
                    }
                    // Terms take priority over more-about-you; only when neither flag is set does
                    // the account status decide between HomeActivity and logout.
                    if (consumer != null && consumer.socialTermsCondition) {
                        //Go to social terms and conditions
                        presenter.presentScreen(LoginFragment.class, null, LoginActivity.SCREENS.TERMS);
                    } else if (consumer != null && consumer.moreAboutYouCondition) {
                        //Go to more about
                        presenter.presentScreen(LoginFragment.class, null, LoginActivity.SCREENS.MORE_ABOUT_YOU);
                    } else if (!doActionForAccountStatusIfNeeded(consumer != null && consumer.AccountStatus != null ? consumer.AccountStatus.Status : null)) {
                        // Finishing this activity before starting HomeActivity removes it from the
                        // back stack, so pressing back from home does not return to login.
                        getActivity().finish();
                        startActivity(new Intent(getContext(), HomeActivity.class));
                    }else {
                        // doActionForAccountStatusIfNeeded returned true, meaning it already
                        // showed an inline error, so the session is ended here.
                        CreaLoginManager.getInstance(getContext()).logout();
                    }

                    // Reached by every code 0 path that did not break earlier, including terms,
                    // more-about-you and logout, and logs which provider was used.
                    switch (((CreaLoginManager.LoginEvent) event).getProviderType()){
                        case SITE:
                            CREAAnalytics.getInstance(getActivity()).event("login", "consumer login", "onload", "standard login");
                            break;
                        case FACEBOOK:
                            CREAAnalytics.getInstance(getContext()).event("login", "consumer login", "onload", "social login - facebook");
                            break;
                        case LINKEDIN:
                            CREAAnalytics.getInstance(getContext()).event("login", "consumer login", "onload", "social login - linkedin");
                            break;
                        case GOOGLEPLUS:
                            CREAAnalytics.getInstance(getContext()).event("login", "consumer login", "onload", "social login - googleplus");
                            break;
                        case TWITTER:
                            CREAAnalytics.getInstance(getContext()).event("login", "consumer login", "onload", "social login - twitter");
                            break;
                        case UNKNOWN:
                            CREAAnalytics.getInstance(getContext()).event("login", "consumer login", "onload", "social login - unknown");
                            break;
                    }
                    break;
            }
        } else if (event instanceof CreaLoginManager.GotConflictingProvidersEvent) {
            //This event is sticky; remove it when handling
            CreaLoginManager.GotConflictingProvidersEvent c = (CreaLoginManager.GotConflictingProvidersEvent) event;
            // Removing it first stops EventBus from delivering the same sticky result again to a
            // subscriber that registers later.
            EventBus.getDefault().removeStickyEvent(event);
            // Needs both the data and its provider list; the list is passed on together with the
            // loginID, regToken and provider type.
            if (c.getData() != null && c.getData().loginProviders != null) {
                goToLinkSocialAccountsScreen(c.getData().loginProviders,
                        c.getData().loginID, c.getRegToken(), c.getProviderType());
            } else {
                CREAUtils.showDialogResSimple(getContext(), "227", "4094");
            }
        }
    }

    /**
     * The count is kept in CREAPreference rather than in this fragment, and the dialog fires only
     * when it equals exactly 9. For example, after eight failures the next one makes 9 and shows
     * it; a tenth makes 10 and shows nothing.
     */
    private void failedSignIn(){

        CREAPreference.getInstance(getContext()).incrementSiginTries();

        if(CREAPreference.getInstance(getContext()).getSigninTries() == 9){

            CREAUtils.showDialogResSimple(getContext(), "227", "2450");
        }
    }

    /**
     * Show a dialog if the account status is not good to sign in.
     *
     * @param accountStatus accountStatus
     */
    private void showAccountStatusError(Long accountStatus) {
        // Called only when Status is non-null and above 1, so unboxing for these comparisons never
        // meets null. Statuses 2 through 6 each pick a dialog; larger values show none.
        if (accountStatus == 2) {
            CREAUtils.showDialogResSimple(getContext(), "227", "4085");
        } else if (accountStatus == 3) {
            CREAUtils.showDialogResSimple(getContext(), "227", "4086");
        } else if (accountStatus == 4) {
            CREAUtils.showDialogResSimple(getContext(), "227", "4087");
        } else if (accountStatus == 5) {
            CREAUtils.showDialogResSimple(getContext(), "227", "4088");
        } else if (accountStatus == 6) {
            CREAUtils.showDialogResSimple(getContext(), "227", "4089");
        }
    }

    /**
     * Returns true and shows the matching inline error for statuses 2 through 6. It returns false
     * for null or any other value, which the caller takes as leave to open HomeActivity.
     */
    private boolean doActionForAccountStatusIfNeeded(Long accountStatus) {
        String resourceID = "";
        if (accountStatus != null) {
            switch (accountStatus.intValue()) {
                case 2:
                    resourceID = "4085";
                    break;
                case 3:
                    resourceID = "4086";
                    break;
                case 4:
                    resourceID = "4087";
                    break;
                case 5:
                    resourceID = "4088";
                    break;
                case 6:
                    resourceID = "4089";
                    break;
            }
        }
        // resourceID stays empty when no case matched.
        if (resourceID.isEmpty()) {
            return false;
        } else {
            showErrorText(resourceID);
        }
        return true;
    }

    /**
     * Passes the raw response GSObject as a Serializable, together with the regToken and provider,
     * to the mandatory fields screen.
     */
    private void goToMandatoryFieldsScreen(GSObject response, String regToken, CreaLoginManager.CreaAccountLoginType providerType) {
        Bundle b = new Bundle();
        b.putSerializable("key_response_object", response);
        b.putString("key_reg_token", regToken);
        b.putSerializable("key_provider_type", providerType);

        presenter.presentScreen(LoginFragment.class, b, LoginActivity.SCREENS.MANDATORY);
    }

    /**
     * The text is set as a resource id on the custom view rather than as a string.
     */
    private void showErrorText(String resourceID) {
        errorText.setResourceId(resourceID);
        errorText.setVisibility(View.VISIBLE);
    }

    private void goToLinkSocialAccountsScreen(List<String> loginProviders, String loginId, String regToken, CreaLoginManager.CreaAccountLoginType type) {
        Bundle b = new Bundle();
        // Copied into a new ArrayList because Bundle.putStringArrayList accepts only an ArrayList.
        b.putStringArrayList("key_conflicting_providers", new ArrayList<String>(loginProviders));
        b.putString("key_conflicting_login_id_site", loginId);
        b.putString("key_reg_token", regToken);
        b.putSerializable("key_provider_type", type);

        presenter.presentScreen(LoginFragment.class, b, LoginActivity.SCREENS.LINK_SOCIAL);
    }

    /**
     * regToken is null when the response held none, and email may also be null.
     */
    private void goToEmailVerification(String regToken, String email) {

        Bundle b = new Bundle();
        b.putString("key_email", email);
        b.putString("key_reg_token", regToken);

        presenter.presentScreen(LoginFragment.class, b, LoginActivity.SCREENS.EMAIL_NOT_VERIFIED);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The cast checks only that the context implements SocialPresenter; the screen type
            // parameter is erased and not verified at runtime. The rethrow replaces the bare cast
            // error with one that names the required interface.
            presenter = (SocialPresenter<LoginActivity.SCREENS>) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement SocialPresenter<LoginActivity.SCREENS>");
        }
    }


}
