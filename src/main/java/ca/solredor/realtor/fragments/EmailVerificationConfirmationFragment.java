/*
 * Shows the confirmation screen after sign-up. It registers the user with the details that the
 * base class reads from the arguments, displays the address used for sign-up, and lets the user go
 * on to login or resend the email from the footer. Registration and resend results are handled in
 * the base class's onEvent, which also hides the loader that this class shows.
 */
package ca.solredor.realtor.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ca.solredor.creaservice.core.CreaLoginManager;
import ca.solredor.realtor.CreaApplication;
import ca.solredor.realtor.R;
import ca.solredor.realtor.activities.LoginActivity;
import ca.solredor.realtor.common.SocialFooterInterface;
import ca.solredor.realtor.views.CREAResourceButton;
import ca.solredor.realtor.views.CREAResourceTextView;

public class EmailVerificationConfirmationFragment extends EmailVerificationFragment {

    public static final String TAG = "EmailVerificationConfirmationFragment";

    private CREAResourceTextView signUpEmailText;

    private CREAResourceButton verifyOkButton;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_email_verification_confirmation, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Must run first, because the base class fills email, names, password and regToken from
        // the arguments, and every later step here reads them.
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
        setListeners();
        setupUI();
        sendVerificationEmailFirstTime();
    }

    /**
     * Runs each time the view is created. Its RegisterSiteUserEvent is what supplies the regToken
     * that a later footer resend sends.
     */
    private void sendVerificationEmailFirstTime() {
        //first time sending email
        CreaLoginManager.getInstance(CreaApplication.getAppContext())
                .registerSite(email,
                        firstName,
                        lastName,
                        password);
        presenter.showLoader();
    }

    private void initViews(View view) { //init the views
        verifyOkButton = (CREAResourceButton) view.findViewById(R.id.verify_ok_button);
        signUpEmailText =
                (CREAResourceTextView) view.findViewById(R.id.sign_up_email_text);
    }

    private void setListeners() {
        verifyOkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Asks for the LOGIN screen with a null bundle, so none of the sign-up details are
                // passed on.
                presenter.presentScreen(EmailVerificationConfirmationFragment.class, null, LoginActivity.SCREENS.LOGIN);
            }
        });

        //resend the verification email from the footer
        presenter.setFooterOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendVerificationEmail();
            }
        });
    }

    private void setupUI() { //show the email address used for sign up
        signUpEmailText.setText(email);

        presenter.setFooterState(SocialFooterInterface.FOOTER_STATE.RESEND_VERIFICATION);
        presenter.showCancelButton(false); // hide cancel button
    }

    @Override
    protected void onEmailSent() {

    }
}
