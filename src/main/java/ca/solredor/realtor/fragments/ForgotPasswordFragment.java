/*
 * Lets a user ask for a password reset by email. The submit button shows the loader and calls
 * CreaLoginManager.resetPassword with the typed address. The reply arrives as a ResetPasswordEvent
 * in onEvent, which hides the loader and then either swaps the input panel for the output panel or
 * shows an error text. The host activity, taken as a SocialPresenter in onAttach, controls the
 * loader and the footer.
 */
package ca.solredor.realtor.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import ca.solredor.creaservice.core.CreaLoginManager;
import ca.solredor.creaservice.core.model.events.CreaEvent;
import ca.solredor.realtor.R;
import ca.solredor.realtor.activities.LoginActivity;
import ca.solredor.realtor.common.SocialFooterInterface;
import ca.solredor.realtor.common.SocialPresenter;
import ca.solredor.realtor.views.CREAResourceButton;
import ca.solredor.realtor.views.CREAResourceEditText;
import ca.solredor.realtor.views.CREAResourceTextView;

public class ForgotPasswordFragment extends BaseFragment {

    /**
     * inputLayout stays visible until a reset succeeds, and then outputLayout replaces it.
     */
    LinearLayout inputLayout, outputLayout;

    CREAResourceButton submitButton, finishButton;

    CREAResourceButton toolbarButton;

    CREAResourceEditText emailText;

    CREAResourceTextView errText;

    private SocialPresenter<LoginActivity.SCREENS> presenter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // presenter is already set here, because onAttach runs before onCreateView, and setupUI
        // depends on it.
        View v = inflater.inflate(R.layout.fragment_forgot_password, container, false);
        initView(v);
        initListeners(v);
        setupUI();
        return v;
    }

    private void setupUI() {
        presenter.setFooterState(SocialFooterInterface.FOOTER_STATE.GONE);
    }

    private void initListeners(View v) {
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                presenter.showLoader();
                // The text is sent as typed, with no trimming, and the reply is handled in
                // onEvent.
                CreaLoginManager.getInstance(getContext())
                        .resetPassword(emailText.getText().toString());
            }
        });
        finishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Leaves the screen through the activity's own back handling, not through a
                // presenter screen change.
                getActivity().onBackPressed();
            }
        });
    }

    private void initView(View v) {
        submitButton = (CREAResourceButton) v.findViewById(R.id.forgot_password_submit);
        inputLayout = (LinearLayout) v.findViewById(R.id.forgot_password_input);
        outputLayout = (LinearLayout) v.findViewById(R.id.forgot_password_output);
        finishButton = (CREAResourceButton) v.findViewById(R.id.forgot_password_ok_button);
        emailText = (CREAResourceEditText) v.findViewById(R.id.forgot_password_email_text);
        errText = (CREAResourceTextView) v.findViewById(R.id.forgot_password_error_text);


    }

    @Override
    public void onEvent(CreaEvent event) {
        super.onEvent(event);
        if (event instanceof CreaLoginManager.ResetPasswordEvent) {
            presenter.hideLoader(); //remove loader
            // A code other than the four listed leaves the screen as it was, apart from the hidden
            // loader.
            switch (event.getCode()) {
                case 0:
                    // On success the form is hidden and the output panel is shown in its place.
                    outputLayout.setVisibility(View.VISIBLE);
                    inputLayout.setVisibility(View.GONE);
                    break;
                case 403042:
                    // This case uses a fixed message id. For 403047 and -1 the event message is
                    // shown as plain text.
                    errText.setResourceId("2632");
                    errText.setVisibility(View.VISIBLE);
                    break;
                case 403047:
                    errText.setText(event.getMessage());
                    errText.setVisibility(View.VISIBLE);
                    break;
                case -1:
                    errText.setText(event.getMessage());
                    errText.setVisibility(View.VISIBLE);
                    break;
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // Attaching fails if the host activity does not implement SocialPresenter, so this
            // screen works only inside such an activity.
            presenter = (SocialPresenter<LoginActivity.SCREENS>) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement SocialPresenter<LoginActivity.SCREENS>");
        }
    }
}
