/*
 * First sign-up step. onAttach casts the host to SocialPresenter. onCreateView binds the fields,
 * wires listeners and then prefills from arguments, so the presenter must be attached first. Next
 * validates the form and asks the presenter for the TERMS screen, passing email, names and
 * password; the footer leads back to LOGIN. onEvent handles a RegisterSiteUserEvent by hiding the
 * loader and, on code 0 or 206001, moving to TERMS with the returned token and email.
 */
package ca.solredor.realtor.fragments;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ca.solredor.creaservice.core.CreaLoginManager;
import ca.solredor.creaservice.core.model.events.CreaEvent;
import ca.solredor.realtor.R;
import ca.solredor.realtor.activities.LoginActivity;
import ca.solredor.realtor.common.SocialFooterInterface;
import ca.solredor.realtor.common.SocialPresenter;
import ca.solredor.realtor.utils.CREAUtils;
import ca.solredor.realtor.utils.ValidationHelper;
import ca.solredor.realtor.views.CREAResourceButton;
import ca.solredor.realtor.views.CREAResourceEditText;

public class SignUpFragment extends BaseFragment {

    public static final String KEY_SCREEN = "key_show_verify_email_screen";

    private SocialPresenter<LoginActivity.SCREENS> presenter;

    /**
     * Creates the fragment with no arguments, so setUpView skips the prefill step.
     */
    public static SignUpFragment getInstance() {
        return new SignUpFragment();
    }

    private CREAResourceEditText signUpEmail, signInPassword, signInRetypePassword;
    public static String TAG = "LoginFragment";
    private CREAResourceButton signUpButton;
    private CREAResourceEditText signUpFirstName;
    private CREAResourceEditText signUpLastName;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View returnView = inflater.inflate(R.layout.fragment_sign_up, container, false);
        initView(returnView);
        initListeners(returnView);
        setUpView();
        return returnView;
    }

    private void setUpView() {
        // Sets the shared footer to its sign-up state before the footer click listener is attached
        // in initListeners.
        presenter.setFooterState(SocialFooterInterface.FOOTER_STATE.SIGN_UP);
        Bundle extras = getArguments();
        if (extras != null) {
            // Reads the same keys that the Next handler writes, so a bundle built by that handler
            // can refill this form when it is passed back as arguments.
            String pwd = extras.getString("key_password");
            signInPassword.setText(pwd);
            // getBoolean defaults to false, so the "already exists" error is shown only when
            // arguments set key_email_failed to true.
            boolean emailFailed = extras.getBoolean("key_email_failed");
            String firstName = extras.getString("key_first_name");
            String lastName = extras.getString("key_last_name");
            if (emailFailed) {
                signUpEmail.setError(CREAUtils.getStringByResourceID(getContext(), "2631", "Email address already exists.  Sign In or provide a different email."));
            }
            signUpFirstName.setText(firstName);
            signUpLastName.setText(lastName);
        }
    }

    private void initView(View view) {
        signUpButton = (CREAResourceButton) view.findViewById(R.id.sign_up_next_button);
        signInPassword = (CREAResourceEditText) view.findViewById(R.id.signup_password);
        signInPassword.setTypeface(Typeface.DEFAULT);
        signInRetypePassword = (CREAResourceEditText) view.findViewById(R.id.signup_retype_password);
        signInRetypePassword.setTypeface(Typeface.DEFAULT);
        signUpEmail = (CREAResourceEditText) view.findViewById(R.id.signup_email);
        signUpFirstName = (CREAResourceEditText) view.findViewById(R.id.signup_first_name);
        signUpLastName = (CREAResourceEditText) view.findViewById(R.id.signup_last_name);
    }

    private void initListeners(View view) {
        signUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Nothing is sent while validation fails. Any error text stays on the fields for
                // the user to fix.
                if (validateSignup()) {
                    Bundle extras = new Bundle();
                    extras.putString("key_email", signUpEmail.getText().toString());
                    extras.putString("key_first_name", signUpFirstName.getText().toString());
                    extras.putString("key_last_name", signUpLastName.getText().toString());
                    extras.putString("key_password", signInPassword.getText().toString());
                    // SignUpFragment.class identifies the caller, so the terms screen can tell
                    // that the request came from sign-up.
                    presenter.presentScreen(SignUpFragment.class, extras, LoginActivity.SCREENS.TERMS);
                }
            }
        });

        presenter.setFooterOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No extras are passed, so the login screen opens empty.
                presenter.presentScreen(SignUpFragment.class, null, LoginActivity.SCREENS.LOGIN);
            }
        });
    }

    /**
     * The mismatch error is set before the other checks run. Because || short-circuits,
     * ValidationHelper.validate is skipped for every field after the first one that fails. For
     * example, with matching passwords and an empty last name, the result is false and the
     * password validator never runs. The result is true only when every field is non-empty, passes
     * its validator, and the passwords match.
     */
    private boolean validateSignup() {
        // Two empty password fields count as matching here; the password checks below reject the
        // empty case instead.
        boolean passwordMatch = signInRetypePassword.getText().toString().equals(signInPassword.getText().toString());
        if (!passwordMatch) {
            signInRetypePassword.setError(CREAUtils.getStringByResourceID(getContext(), "2649", "(New) Password” and “Re-enter Password” fields must match."));
        }
        return !(signUpEmail.getText() == null || signUpEmail.getText().length() <= 0
                || !ValidationHelper.validate(signUpEmail, ValidationHelper.EMPTY_EMAIL_VALIDATOR)
                || (signUpFirstName.getText() == null || signUpFirstName.getText().length() <= 0
                || !ValidationHelper.validate(signUpFirstName, ValidationHelper.EMPTY_NAME_FIELD_VALIDATOR))
                || (signUpLastName.getText() == null || signUpLastName.getText().length() <= 0
                || !ValidationHelper.validate(signUpLastName, ValidationHelper.EMPTY_NAME_FIELD_VALIDATOR))
                || (signInPassword.getText() == null || signInPassword.getText().length() <= 0
                || !ValidationHelper.validate(signInPassword, ValidationHelper.PASSWORD_FIELD_VALIDATOR))) && passwordMatch;
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onEvent(CreaEvent event) {
        super.onEvent(event);
        if (event instanceof CreaLoginManager.RegisterSiteUserEvent) {
            presenter.hideLoader();
            CreaLoginManager.RegisterSiteUserEvent registerEvent = (CreaLoginManager.RegisterSiteUserEvent) event;
            // 0: registered, 206001: registered, email verification pending
            if (registerEvent.getCode() == 0 || registerEvent.getCode() == 206001) {
                // getData carries the registration token for the next screen. Any other code only
                // hides the loader and stays on this form.
                Bundle extras = new Bundle();
                extras.putString("key_reg_token", registerEvent.getData());
                extras.putString("key_email", signUpEmail.getText().toString());
                presenter.presentScreen(SignUpFragment.class, extras, LoginActivity.SCREENS.TERMS);
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // Generics are erased at runtime, so this cast checks only for SocialPresenter and not
            // its SCREENS type argument.
            presenter = (SocialPresenter<LoginActivity.SCREENS>) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() +
                    " must implement SocialPresenter<LoginActivity.SCREENS>");
        }
    }


}
