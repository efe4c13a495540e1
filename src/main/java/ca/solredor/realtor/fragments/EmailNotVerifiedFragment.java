package ca.solredor.realtor.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ca.solredor.creaservice.core.CreaLoginManager;
import ca.solredor.creaservice.core.model.events.CreaEvent;
import ca.solredor.realtor.R;
import ca.solredor.realtor.activities.LoginActivity;
import ca.solredor.realtor.analytics.CREAAnalytics;
import ca.solredor.realtor.analytics.ScreenType;
import ca.solredor.realtor.common.SocialFooterInterface;
import ca.solredor.realtor.views.CREAResourceButton;

/**
 * Shown when a sign-in is refused because the account's email address is not verified yet. It
 * names the address, lets the footer send the verification email again (with the regToken and
 * email from the arguments), and OK goes back to the login screen.
 */
public class EmailNotVerifiedFragment extends EmailVerificationFragment {

    public static final String TAG = "EmailNotVerifiedFragment";

    private TextView emailText;

    private TextView sentText;

    private CREAResourceButton okButton;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        CREAAnalytics.getInstance(getActivity()).screen(ScreenType.ConsumerLogin.EMAIL_NOT_VERIFIED);
        return inflater.inflate(R.layout.fragment_email_not_verified, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // super reads the email and regToken from the arguments first.
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
        setListeners();
        setupUI();
    }

    private void initViews(View view) {
        emailText = (TextView) view.findViewById(R.id.email_not_verified_email_text);
        sentText = (TextView) view.findViewById(R.id.email_not_verified_sent_text);
        okButton = (CREAResourceButton) view.findViewById(R.id.email_not_verified_ok_button);
    }

    private void setListeners() {
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                presenter.presentScreen(EmailNotVerifiedFragment.class, null, LoginActivity.SCREENS.LOGIN);
            }
        });

        // The footer reads "Didn't get the email? Resend".
        presenter.setFooterOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sentText.setVisibility(View.GONE);
                sendVerificationEmail();
                CREAAnalytics.getInstance(getActivity()).event("login", "consumer login", "click", "resend verification email");
            }
        });
    }

    private void setupUI() {
        if (email != null) {
            emailText.setText(email);
        } else {
            emailText.setVisibility(View.GONE);
        }
        presenter.setFooterState(SocialFooterInterface.FOOTER_STATE.RESEND_VERIFICATION);
    }

    @Override
    public void onEvent(CreaEvent event) {
        super.onEvent(event);
        // The base class shows the failure message but keeps the loader; hide it so the user can
        // try again.
        if (event instanceof CreaLoginManager.ResendVerificationEmailEvent && event.getCode() != 0) {
            presenter.hideLoader();
        }
    }

    @Override
    protected void onEmailSent() {
        sentText.setVisibility(View.VISIBLE);
    }
}
