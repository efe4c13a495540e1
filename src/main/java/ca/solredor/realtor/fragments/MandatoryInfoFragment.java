/*
 * Collects the first name, last name and email that a social sign-up still needs, then registers
 * the account and routes the user onward. getArgs reads a response object, a registration token
 * and a provider type from the arguments, and setupUI prefills and hides any field the response's
 * "profile" already supplies. The sign-up click validates the visible fields and calls
 * registerAccount. The result comes back through onEvent: code 0 opens the link-accounts screen,
 * and code 200010 with a token asks for conflicting providers, whose event opens LoginFragment on
 * the LINK_SOCIAL screen. Every other outcome shows a dialog. The host activity, cast in onAttach,
 * is the presenter used for the loader and for navigation.
 */
package ca.solredor.realtor.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ca.solredor.creaservice.core.CreaLoginManager;
import ca.solredor.creaservice.core.model.events.CreaEvent;
import ca.solredor.creaservice.core.requests.ConflictingAccountsResponse;
import ca.solredor.realtor.R;
import ca.solredor.realtor.activities.LoginActivity;
import ca.solredor.realtor.analytics.CREAAnalytics;
import ca.solredor.realtor.common.SocialPresenter;
import ca.solredor.realtor.utils.CREAUtils;
import ca.solredor.realtor.views.CREAResourceButton;
import ca.solredor.realtor.views.CREAResourceEditText;
import ca.solredor.realtor.views.CREAResourceTextView;

import com.gigya.socialize.GSObject;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class MandatoryInfoFragment extends BaseFragment {
    /**
     * Argument keys read in getArgs; the response object must be a Serializable GSObject and the
     * provider type a Serializable CreaAccountLoginType.
     */
    public static final String KEY_RESPONSE_OBJECT = "key_response_object";
    public static final String KEY_REG_TOKEN = "key_reg_token";
    public static final String KEY_PROVIDER_TYPE = "key_provider_type";

    private CREAResourceTextView mandatoryErrorText;
    /**
     * Set in onAttach, so it is available before onCreateView runs.
     */
    private SocialPresenter<LoginActivity.SCREENS> presenter;
    /**
     * May be null; the click handler then falls back to regtoken for the registration token.
     */
    private GSObject data;
    /**
     * Replaced by the token carried in a code-200010 RegisterAccountEvent.
     */
    private String regtoken;
    /**
     * Forwarded unchanged to the next screen, either as "account_provider" or in the
     * conflicting-providers request.
     */
    private CreaLoginManager.CreaAccountLoginType providerType;

    // views
    private CREAResourceButton signUpButton;

    private CREAResourceEditText mandatoryFirstName;
    private CREAResourceEditText mandatoryLastname;
    private CREAResourceEditText mandatoryEmail;
    private CREAResourceTextView mandatoryFirstNameLable;
    private CREAResourceTextView mandatoryLastNameLabel;
    private CREAResourceTextView mandatoryEmailLabel;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.mandatory_info_social_screen, container, false);

        CREAAnalytics.getInstance(getActivity()).screen("More Mandatory Information");

        getArgs();
        initViews(view);
        setListeners();
        setupUI();

        return view;
    }

    private void getArgs(){
        // Requires the fragment to have been created with an arguments bundle, because it is
        // dereferenced directly.
        final Bundle args = getArguments();
        data = (GSObject) args.getSerializable(KEY_RESPONSE_OBJECT);
        regtoken = args.getString(KEY_REG_TOKEN, null);
        providerType = (CreaLoginManager.CreaAccountLoginType)args.getSerializable(KEY_PROVIDER_TYPE);
    }

    private void initViews(View view){
        mandatoryErrorText = (CREAResourceTextView) view.findViewById(R.id.signup_error_message);
        mandatoryFirstName = (CREAResourceEditText)view.findViewById(R.id.social_signup_first_name);
        mandatoryLastname = (CREAResourceEditText)view.findViewById(R.id.social_signup_last_name);
        mandatoryEmail = (CREAResourceEditText)view.findViewById(R.id.social_signup_email);

        mandatoryFirstNameLable = (CREAResourceTextView)view.findViewById(R.id.social_signup_first_name_label);
        mandatoryLastNameLabel = (CREAResourceTextView)view.findViewById(R.id.social_signup_last_name_label);
        mandatoryEmailLabel = (CREAResourceTextView)view.findViewById(R.id.social_signup_email_label);

        signUpButton = (CREAResourceButton)view.findViewById(R.id.social_sign_up_next_button);
    }

    private void setListeners(){
        signUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Only hidden fields skip validation, so a prefilled field never blocks the click.
                // On failure nothing is sent and the error text is shown.
                if(validateMandatoryFields()) {
                    presenter.showLoader();
                    mandatoryErrorText.setVisibility(View.GONE);
                    // The token comes from the response object's "regToken", or from regtoken
                    // when no response object was supplied.
                    // The result arrives later as RegisterAccountEvent in onEvent, which hides the
                    // loader.
                    CreaLoginManager.getInstance(getContext()).registerAccount(mandatoryFirstName.getText().toString(), mandatoryLastname.getText().toString(), mandatoryEmail.getText().toString(), data != null ? data.getString("regToken", "") : (regtoken != null ? regtoken : ""));
                }else{
                    mandatoryErrorText.setVisibility(View.VISIBLE);
                }

            }
        });
    }

    /**
     * The error text is reset to hidden first, so a rerun from onEvent also clears a previous
     * validation error.
     */
    private void setupUI(){
        mandatoryErrorText.setVisibility(View.GONE);
        // Each profile value that is present is copied into its field, and the field and its label
        // are then hidden. For example, a profile with only "firstName" hides the first-name row
        // and leaves last name and email visible and required.
        if(data != null && data.getObject("profile", null) != null) {
            GSObject socialProfile = data.getObject("profile", null);

            // Only a missing key or a null value keeps the row visible. A present empty string
            // still hides it, and because validation skips hidden fields, the empty text is what
            // gets registered.
            if(socialProfile.getString("firstName", null) != null){
                mandatoryFirstName.setText(socialProfile.getString("firstName", null));
                mandatoryFirstName.setVisibility(View.GONE);
                mandatoryFirstNameLable.setVisibility(View.GONE);
            }

            if(socialProfile.getString("lastName", null) != null){
                mandatoryLastname.setText(socialProfile.getString("lastName", null));
                mandatoryLastname.setVisibility(View.GONE);
                mandatoryLastNameLabel.setVisibility(View.GONE);
            }

            if(socialProfile.getString("email", null) != null){
                mandatoryEmail.setText(socialProfile.getString("email", null));
                mandatoryEmail.setVisibility(View.GONE);
                mandatoryEmailLabel.setVisibility(View.GONE);
            }
        }
    }

    private void showErrorText(String errorTextResourceId) {
        mandatoryErrorText.setResourceId(errorTextResourceId);
        mandatoryErrorText.setVisibility(View.VISIBLE);
    }

    /**
     * Checks first name, then last name, then email, and stops at the first visible field whose
     * text is null or empty. With the first name hidden and the last name empty, it returns false
     * at the second check.
     */
    private boolean validateMandatoryFields(){
        boolean valid = true;
        if(mandatoryFirstName.getVisibility() == View.VISIBLE && (mandatoryFirstName.getText() == null || mandatoryFirstName.getText().toString().isEmpty())){
            valid = false;
        }else if(mandatoryLastname.getVisibility() == View.VISIBLE && (mandatoryLastname.getText() == null || mandatoryLastname.getText().toString().isEmpty())){
            valid = false;
        }else if(mandatoryEmail.getVisibility() == View.VISIBLE && (mandatoryEmail.getText() == null || mandatoryEmail.getText().toString().isEmpty())){
            valid = false;
        }

        return valid;
    }




    @Override
    public void onEvent(CreaEvent ev) {
        super.onEvent(ev);

        if(ev instanceof CreaLoginManager.RegisterAccountEvent){
            // The loader is hidden for every register result, before the code is examined.
            presenter.hideLoader();
            CreaLoginManager.RegisterAccountEvent event = (CreaLoginManager.RegisterAccountEvent) ev;

            if(event.getCode() == 0){
                Bundle args = new Bundle();
                // The only value handed to LinkSocialAccountsFragment is the provider type, under
                // "account_provider".
                args.putSerializable("account_provider", providerType);

                // go to link site/social account screen.
                presenter.presentScreen(LinkSocialAccountsFragment.class, args, LoginActivity.SCREENS.LOGIN);
            }else if(event.getCode() == 200010){
                // The new token is stored, and conflicting providers are requested with it. That
                // answer comes back as a GotConflictingProvidersEvent in this same method.
                if(event.getRegToken() != null) {
                    regtoken = event.getRegToken();
                    CreaLoginManager.getInstance(getContext()).getConflictingProviders(regtoken, providerType);
                }else{
                    CREAUtils.showDialogResSimple(getContext(), "227", "4094");
                }
                // Reapplies the profile prefill and hides the error text after either sub-branch.
                setupUI();
            }else{
                CREAUtils.showDialogResSimple(getContext(), "227", "4094");
            }
        }else if(ev instanceof CreaLoginManager.GotConflictingProvidersEvent){
            CreaLoginManager.GotConflictingProvidersEvent evt = (CreaLoginManager.GotConflictingProvidersEvent) ev;
            // Removes the sticky copy from the default EventBus, so the consumed result is not
            // delivered again to a later subscriber.
            EventBus.getDefault().removeStickyEvent(ev);

            // Navigation needs both the account data and its provider list; if either is null, the
            // dialog is shown instead.
            if(evt.getData() != null && evt.getData().loginProviders != null) {
                ConflictingAccountsResponse.ConflictingAccount account = evt.getData();
                goToLinkSocialAccountsScreen(account.loginProviders, account.loginID, evt.getRegToken(), evt.getProviderType());
            }else{
                CREAUtils.showDialogResSimple(getContext(), "227", "4094");
            }
        }
    }

    /**
     * Copies the providers into an ArrayList because Bundle.putStringArrayList only accepts that
     * type. The token and provider-type keys hold the same strings as KEY_REG_TOKEN and
     * KEY_PROVIDER_TYPE, so the target can read them under those names.
     */
    private void goToLinkSocialAccountsScreen(List<String> providers, String id, String regToken, CreaLoginManager.CreaAccountLoginType providerType){
        Bundle statusBundle = new Bundle();
        statusBundle.putStringArrayList("key_conflicting_providers", new ArrayList<String>(providers));
        statusBundle.putString("key_conflicting_login_id_site", id);
        statusBundle.putString("key_reg_token", regToken);
        statusBundle.putSerializable("key_provider_type", providerType);
        presenter.presentScreen(LoginFragment.class, statusBundle, LoginActivity.SCREENS.LINK_SOCIAL);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try{
            // The cast checks only the SocialPresenter interface at runtime, because the generic
            // type argument is erased. A host that does not implement it fails here with a message
            // naming the requirement.
            presenter = (SocialPresenter<LoginActivity.SCREENS>) context;
        }catch(ClassCastException e){
            throw new ClassCastException(context.toString() + " must implement SocialPresenter<LoginActivity.SCREENS>");
        }
    }
}
