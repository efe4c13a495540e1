/*
 * Lets the user settle a login conflict by linking an existing site account with a password, or by
 * linking one of the conflicting social providers. onCreateView reads the arguments bundle, binds
 * the views, wires the listeners, then shows one of two ViewFlipper pages. Clicks hand the work to
 * the CreaLoginManager singleton, and the results come back later through onEvent as CreaEvents,
 * which redraw the page or navigate through the presenter. The presenter is the host context, cast
 * in onAttach, so attachment must happen before onCreateView, where the listeners and setupUI
 * first use it.
 */
package ca.solredor.realtor.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;
import android.widget.ViewFlipper;

import ca.solredor.creaservice.core.CreaLoginManager;
import ca.solredor.creaservice.core.Database.ResourceDatabaseUtils;
import ca.solredor.creaservice.core.model.events.CreaEvent;
import ca.solredor.realtor.CreaApplication;
import ca.solredor.realtor.R;
import ca.solredor.realtor.activities.LoginActivity;
import ca.solredor.realtor.analytics.CREAAnalytics;
import ca.solredor.realtor.common.SocialFooterInterface;
import ca.solredor.realtor.common.SocialPresenter;
import ca.solredor.realtor.utils.CREAUtils;
import ca.solredor.realtor.utils.ValidationHelper;
import ca.solredor.realtor.views.CREAResourceButton;
import ca.solredor.realtor.views.CREAResourceEditText;
import ca.solredor.realtor.views.CREAResourceTextView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class LinkSocialAccountsFragment extends BaseFragment {

    private static String TAG = "SocialSignUpFragment";

    /**
     * Holds the two pages at INDEX_LINK_SITE and INDEX_LINK_SOCIAL; setupUI chooses which one is
     * displayed.
     */
    private ViewFlipper signUpFlipper;

    private CREAResourceButton verifyOkButton;

    //link site login account
    private CREAResourceButton linkAccountButton;
    private CREAResourceButton forgotPasswordButton;
    private CREAResourceTextView linkSiteEmail;
    private CREAResourceEditText linkSitePassword;

    //Views for link social accounts
    private View linkSocialFB;
    private View linkSocialGoogle;
    private View linkSocialLinkedin;
    private View linkSocialTwitter;

    /**
     * Argument keys read by getArgs; callers must put values under these exact strings.
     */
    public static final String KEY_REG_TOKEN = "key_reg_token";
    public static final String KEY_CONFLICTING_PROVIDERS = "key_conflicting_providers";
    public static final String KEY_CONFLICTING_LOGIN_ID_SITE = "key_conflicting_login_id_site";
    public static final String KEY_RESPONSE_CONSUMER = "key_response_consumer";
    public static final String KEY_PROVIDER_TYPE = "key_provider_type";

    /**
     * Child positions inside signUpFlipper, so they must follow the child order in
     * fragment_social_sign_up.
     */
    public static final int INDEX_LINK_SITE = 0;
    public static final int INDEX_LINK_SOCIAL = 1;

    /**
     * Set in onAttach and used for the footer and for every screen change made here.
     */
    private SocialPresenter<LoginActivity.SCREENS> presenter;

    /**
     * Holds only known provider types; it is null until getArgs sees a bundle or an event supplies
     * providers, and setConflictingProviders turns null input into an empty list.
     */
    private List<CreaLoginManager.CreaAccountLoginType> conflictingProviders;
    /**
     * Shown on the site page and sent along with the typed password to linkSiteAccount.
     */
    private String siteEmailLoginId; //conflict with this account
    /**
     * Passed to both linkSiteAccount and linkSocialAccount; it stays null if the argument was
     * missing.
     */
    private String regtoken;

    /**
     * Chooses the analytics label on a successful link and is forwarded to the login screen in the
     * 206001 case.
     */
    private CreaLoginManager.CreaAccountLoginType providerType;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_social_sign_up, container, false);
        CREAAnalytics.getInstance(CreaApplication.getAppContext()).screen("Link Your Account");
        // Order matters: setupUI reads the fields filled by getArgs, and initListeners needs the
        // views found by initView.
        getArgs();
        initView(view);
        initListeners(view);
        setupUI();
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

    }

    private void initView(View view) {
        signUpFlipper = (ViewFlipper) view.findViewById(R.id.social_sign_up_flipper);
        // With false, the flipper sizes itself to the shown page rather than the largest child, so
        // a short page does not keep the height of a taller one.
        signUpFlipper.setMeasureAllChildren(false);

        verifyOkButton = (CREAResourceButton) view.findViewById(R.id.verify_ok_button);
        linkAccountButton = (CREAResourceButton) view.findViewById(R.id.social_sign_up_link_account_button);
        forgotPasswordButton = (CREAResourceButton) view.findViewById(R.id.social_sign_up_forgot_password_button);
        linkSiteEmail = (CREAResourceTextView) view.findViewById(R.id.social_sign_up_email_confirmation);
        linkSitePassword = (CREAResourceEditText) view.findViewById(R.id.signup_password);

        //setup social accounts views
        linkSocialFB = view.findViewById(R.id.link_account_facebook_button);
        linkSocialGoogle = view.findViewById(R.id.link_account_google_plus_button);
        linkSocialLinkedin = view.findViewById(R.id.link_account_linkedin_button);
        linkSocialTwitter = view.findViewById(R.id.link_account_twitter_button);
    }

    private void initListeners(View view) {
        linkAccountButton.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                // If validation fails, nothing is sent and no analytics event is logged; the link
                // result is not returned here but arrives later as a LinkAccountEvent in onEvent.
                if( ValidationHelper.validate(linkSitePassword, ValidationHelper.PASSWORD_FIELD_VALIDATOR)){

                    String password = linkSitePassword.getText().toString();
                    CreaLoginManager.getInstance(getContext()).linkSiteAccount(siteEmailLoginId, password, regtoken);

                    CREAAnalytics.getInstance(getActivity()).event("login", "consumer login", "click", "link account");
                }
            }
        });

        forgotPasswordButton.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                ForgotPasswordFragment fragment = new ForgotPasswordFragment();
                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                // login_fragment is a container in the host layout; addToBackStack lets Back
                // return to this screen.
                transaction.replace(R.id.login_fragment, fragment);
                transaction.addToBackStack(null);
                transaction.commit();
            }
        });

        //Can handle all cases.
        LinkSocialOnClickListener linkSocialListener = new LinkSocialOnClickListener();
        // One shared listener serves all four buttons and tells them apart by view identity.
        linkSocialFB.setOnClickListener(linkSocialListener);
        linkSocialGoogle.setOnClickListener(linkSocialListener);
        linkSocialLinkedin.setOnClickListener(linkSocialListener);
        linkSocialTwitter.setOnClickListener(linkSocialListener);

        presenter.setFooterOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The footer leads back to the login screen and passes no arguments.
                presenter.presentScreen(LinkSocialAccountsFragment.class, null, LoginActivity.SCREENS.LOGIN);
            }
        });
    }

    private void setupUI(){
        // This also runs each time onEvent calls setupUI again, so the footer state is reapplied
        // every time.
        presenter.setFooterState(SocialFooterInterface.FOOTER_STATE.RETURN_TO_SIGN_IN);
        // With a null or empty list neither page is chosen, and the flipper keeps whatever child
        // it already shows.
        if(conflictingProviders != null && conflictingProviders.size() > 0) {
            // SITE wins over social providers: a list of FACEBOOK and SITE shows only the password
            // page.
            if (conflictingProviders.contains(CreaLoginManager.CreaAccountLoginType.SITE)) {
                setupLinkSiteAccountScreen();
            } else {
                //social accounts only.
                setupLinkAccountsScreen();
            }
        }
    }

    private void setupLinkAccountsScreen(){
        // All four are hidden first so a button from an earlier, longer list does not stay
        // visible; for GOOGLEPLUS and TWITTER only those two end up shown.
        linkSocialFB.setVisibility(View.GONE);
        linkSocialGoogle.setVisibility(View.GONE);
        linkSocialTwitter.setVisibility(View.GONE);
        linkSocialLinkedin.setVisibility(View.GONE);

        for(CreaLoginManager.CreaAccountLoginType provider: conflictingProviders){
            if(provider == CreaLoginManager.CreaAccountLoginType.FACEBOOK){
                linkSocialFB.setVisibility(View.VISIBLE);
            }
            else if(provider == CreaLoginManager.CreaAccountLoginType.GOOGLEPLUS){
                linkSocialGoogle.setVisibility(View.VISIBLE);
            }
            else if(provider == CreaLoginManager.CreaAccountLoginType.LINKEDIN){
                linkSocialLinkedin.setVisibility(View.VISIBLE);
            }
            else if(provider == CreaLoginManager.CreaAccountLoginType.TWITTER){
                linkSocialTwitter.setVisibility(View.VISIBLE);
            }
        }

        signUpFlipper.setDisplayedChild(INDEX_LINK_SOCIAL);
    }


    private void setupLinkSiteAccountScreen(){
        signUpFlipper.setDisplayedChild(INDEX_LINK_SITE);

        // Guards the text view lookup; a missing view just leaves the email unshown.
        if(linkSiteEmail != null){
            linkSiteEmail.setText(siteEmailLoginId);
        }
    }

    /**
     * A null bundle leaves every field unchanged, so setupUI then picks no page; a missing
     * provider type yields null.
     */
    public void getArgs() {
        Bundle bundle = getArguments();

        if (bundle == null) {
            return;
        }

        // getStringArrayList returns null for an absent key, and setConflictingProviders maps that
        // to an empty list.
        setConflictingProviders(bundle.getStringArrayList(KEY_CONFLICTING_PROVIDERS));
        siteEmailLoginId = bundle.getString(KEY_CONFLICTING_LOGIN_ID_SITE, null);
        regtoken = bundle.getString(KEY_REG_TOKEN, null);

        providerType = (CreaLoginManager.CreaAccountLoginType)bundle.getSerializable(KEY_PROVIDER_TYPE);
    }


    /**
     * Maps each string through fromGigyaType and drops those that give UNKNOWN, keeping order and
     * duplicates; the field is replaced, not appended to.
     */
    private void setConflictingProviders(List<String> providers){
        List<CreaLoginManager.CreaAccountLoginType> convProviders = new ArrayList<>();
        if (providers != null) {
            for (String provider : providers) {
                if(CreaLoginManager.CreaAccountLoginType.fromGigyaType(provider) != CreaLoginManager.CreaAccountLoginType.UNKNOWN) {
                    convProviders.add(CreaLoginManager.CreaAccountLoginType.fromGigyaType(provider));
                }
            }
        }
        conflictingProviders = convProviders;
    }


    @Override
    public void onEvent(CreaEvent creaEvent) {
        // The base class handles the event first; only the two login event types below are acted
        // on here.
        super.onEvent(creaEvent);
        if (creaEvent instanceof CreaLoginManager.GotConflictingProvidersEvent) {
            CreaLoginManager.GotConflictingProvidersEvent event = (CreaLoginManager.GotConflictingProvidersEvent) creaEvent;

            // The event is sticky on the default EventBus; removing it stops it from being
            // delivered again to later subscribers.
            EventBus.getDefault().removeStickyEvent(creaEvent);

            // The payload and its provider list must both be non-null; in that case the page is
            // rebuilt from the new list.
            if(event.getData() != null && event.getData().loginProviders != null) {
                setConflictingProviders(event.getData().loginProviders);
                setupUI();
            }
            else{
                //There's an event, but no reasons for the conflict stop the flow.
                CREAUtils.showDialogResSimple(getContext(), "227", "4094");
            }
        } else if (creaEvent instanceof CreaLoginManager.LinkAccountEvent) {
            // Codes not listed fall to default and are ignored.
            int code = creaEvent.getCode();

            switch (code){
                case 200009:
                    //linking successful, go to the login screen - so now they can decide to re-initiate the login.
                    presenter.presentScreen(LinkSocialAccountsFragment.class, null, LoginActivity.SCREENS.LOGIN);

                    // A null providerType counts as social here, since only SITE selects the
                    // standard label.
                    if (providerType == CreaLoginManager.CreaAccountLoginType.SITE) {
                        CREAAnalytics.getInstance(CreaApplication.getAppContext())
                                .event("login", "consumer login", "onload", "standard login");
                    } else {
                        CREAAnalytics.getInstance(CreaApplication.getAppContext())
                                .event("login", "consumer login", "onload", "social login - ");
                    }
                    break;
                case 206001:
                    // Sends providerType to the login screen under "account_provider", then
                    // redraws this page from the current conflictingProviders.
                    Bundle bundle1 = new Bundle();
                    bundle1.putSerializable("account_provider", providerType);
                    presenter.presentScreen(LinkSocialAccountsFragment.class, bundle1, LoginActivity.SCREENS.LOGIN);
                    setupUI();
                    break;
                // This code and the two below all show the same dialog: title from resource "227",
                // body from the event's message.
                case 403042:
                    CREAUtils.showDialogTextSimple(getContext(),
                            CREAUtils.getStringByResourceID(getContext(), "227"), creaEvent.getMessage());
                    break;
                case 409002:
                    CREAUtils.showDialogTextSimple(getContext(),
                            CREAUtils.getStringByResourceID(getContext(), "227"), creaEvent.getMessage());
                    break;
                case 500026:
                    CREAUtils.showDialogTextSimple(getContext(),
                            CREAUtils.getStringByResourceID(getContext(), "227"), creaEvent.getMessage());
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Shows a toast for account statuses that have a status message.
     *
     * @param accountStatus the account status, may be null.
     * @return true if a message was created for the status.
     */
    private boolean doActionForAccountStatusIfNeeded(Long accountStatus) {
        // An empty string marks "no match": statuses 2 to 6 each pick a resource code, while null
        // or any other value returns false with no toast.
        String resourceCode = "";

        if(accountStatus != null){
            switch (accountStatus.intValue()){
                case 2:
                    resourceCode = "4085";
                    break;
                case 3:
                    resourceCode = "4086";
                    break;
                case 4:
                    resourceCode = "4087";
                    break;
                case 5:
                    resourceCode = "4088";
                    break;
                case 6:
                    resourceCode = "4089";
                    break;
            }
        }

        if(!resourceCode.isEmpty()) {
            // getResourceById gets "Error" as its fallback text for the chosen code.
            Toast.makeText(getContext(),
                    ResourceDatabaseUtils.getResourceById(getContext(), resourceCode, "Error"),
                    Toast.LENGTH_SHORT).show();
            return true;
        }
        else{
            return false;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Because of generic erasure, only the raw SocialPresenter type is checked at run time,
        // not its SCREENS type argument.
        try {
            presenter = (SocialPresenter<LoginActivity.SCREENS>) context;
        } catch (ClassCastException e) {
            // The exception is rethrown with the context named, so a host that does not implement
            // the interface fails at attach time.
            throw new ClassCastException(context.toString() + " must implement SocialPresenter<LoginActivity.SCREENS>");
        }
    }

    private class LinkSocialOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {

            CreaLoginManager.CreaAccountLoginType type;

            // Any view other than the first three is treated as Twitter; only the four link
            // buttons register this listener.
            if(view == linkSocialFB){
                type = CreaLoginManager.CreaAccountLoginType.FACEBOOK;
            }
            else if(view == linkSocialGoogle){
                type = CreaLoginManager.CreaAccountLoginType.GOOGLEPLUS;
            }
            else if (view == linkSocialLinkedin) {
                type = CreaLoginManager.CreaAccountLoginType.LINKEDIN;
            } else {
                type = CreaLoginManager.CreaAccountLoginType.TWITTER;
            }

            // Passes the host activity together with the token; this call's result is not handled
            // in this method.
            CreaLoginManager.getInstance(CreaApplication.getAppContext()).linkSocialAccount(type, regtoken, getActivity());
        }
    }
}
