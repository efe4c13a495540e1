/*
 * Base for the email verification screens. It reads the sign-up details and registration token
 * from the fragment arguments and takes the host activity as a SocialPresenter. It turns
 * registration and resend results into UI: subclasses start the CreaLoginManager calls and fill in
 * onEmailSent. On a failed registration it goes back to sign-up with the same arguments plus
 * KEY_EMAIL_FAILED.
 */
package ca.solredor.realtor.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Toast;

import ca.solredor.creaservice.core.CreaLoginManager;
import ca.solredor.creaservice.core.model.events.CreaEvent;
import ca.solredor.realtor.CreaApplication;
import ca.solredor.realtor.activities.LoginActivity;
import ca.solredor.realtor.common.SocialPresenter;
import ca.solredor.realtor.utils.CREAUtils;

public abstract class EmailVerificationFragment extends BaseFragment {

    public static final String KEY_REG_TOKEN = "key_reg_token";

    public static final String KEY_EMAIL = "key_email";

    public static final String KEY_FIRST_NAME = "key_first_name";

    public static final String KEY_LAST_NAME = "key_last_name";

    public static final String KEY_PASSWORD = "key_password";

    public static final String KEY_EMAIL_FAILED = "key_email_failed";

    /**
     * Sent with every resend. It starts as the KEY_REG_TOKEN argument and is replaced when a
     * registration event succeeds.
     */
    protected String regToken;

    protected String email;

    protected String firstName;

    protected String lastName;

    protected String password;

    protected SocialPresenter<LoginActivity.SCREENS> presenter;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getArgs();
    }

    private void getArgs() {
        // Arguments must be set before the view is created. Any key that is absent leaves its
        // field null.
        Bundle b = getArguments();
        regToken = b.getString(KEY_REG_TOKEN, null);
        email = b.getString(KEY_EMAIL, null);
        firstName = b.getString(KEY_FIRST_NAME, null);
        lastName = b.getString(KEY_LAST_NAME, null);
        password = b.getString(KEY_PASSWORD, null);
    }

    protected void sendVerificationEmail() {
        presenter.showLoader();
        // The loader shown here is hidden when the matching ResendVerificationEmailEvent arrives,
        // whatever its code.
        CreaLoginManager.getInstance(CreaApplication.getAppContext()).resendVerificationCode(email, regToken);
    }

    @Override
    public void onEvent(CreaEvent event) {
        super.onEvent(event);
        if (event instanceof CreaLoginManager.ResendVerificationEmailEvent) {

            // Code 0 means success: a toast is shown, the loader is hidden and the subclass hook
            // runs. Any other code shows the event's own message instead and skips onEmailSent.
            if (event.getCode() == 0) {
                Toast.makeText(getContext(),
                        CREAUtils.getStringByResourceID(getContext(), "1235", "Email Sent"),
                        Toast.LENGTH_SHORT)
                        .show();
                presenter.hideLoader();
                onEmailSent();
            } else {
                Toast.makeText(getContext(),
                        event.getMessage(),
                        Toast.LENGTH_SHORT)
                        .show();
                presenter.hideLoader();
            }
        } else if (event instanceof CreaLoginManager.RegisterSiteUserEvent) {
            presenter.hideLoader();
            CreaLoginManager.RegisterSiteUserEvent regEvent = (CreaLoginManager.RegisterSiteUserEvent) event;

            // Besides 0, code 206001 is also accepted, and in both cases the event data becomes
            // the token for later resends.
            if (regEvent.getCode() == 0 || regEvent.getCode() == 206001) {

                regToken = ((CreaLoginManager.RegisterSiteUserEvent) event).getData();
            } else {
                //email not sent, send back to sign up
                Bundle b = getArguments();
                // This writes into this fragment's own arguments bundle, so the sign-up screen
                // receives the original email, names and password together with the flag.
                b.putBoolean(KEY_EMAIL_FAILED, true);
                presenter.presentScreen(EmailVerificationFragment.class, b, LoginActivity.SCREENS.SIGN_UP);
            }
        }
    }

    protected abstract void onEmailSent();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // At runtime the cast checks only the raw SocialPresenter type. A host that does not
            // implement it is reported through a new ClassCastException that names the context.
            presenter = (SocialPresenter<LoginActivity.SCREENS>) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement SocialPresenter<LoginActivity.SCREENS>");
        }
    }
}
