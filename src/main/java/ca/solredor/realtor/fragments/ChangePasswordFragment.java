/*
 * Runs a change-password form: the submit button checks the three password fields and, if all
 * pass, shows a loading overlay and asks the shared login manager to change the password. The
 * outcome comes back through onEvent, which hides the overlay and either flips to the success
 * panel or shows the event's message in the error text. onCreateView must run first, because
 * initViews sets up every view field that the listeners and onEvent use.
 */
package ca.solredor.realtor.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ViewFlipper;

import ca.solredor.creaservice.core.CreaLoginManager;
import ca.solredor.creaservice.core.model.events.CreaEvent;
import ca.solredor.realtor.R;
import ca.solredor.realtor.utils.ValidationHelper;
import ca.solredor.realtor.views.CREAResourceButton;
import ca.solredor.realtor.views.CREAResourceTextView;

import java.util.ArrayList;
import java.util.List;

public class ChangePasswordFragment extends BaseFragment {

	private EditText                 oldPassword;
	private EditText                 newPassword;
	private EditText                 passwordRepeat;
	private CREAResourceButton       submitButton;
	private CREAResourceButton       doneButton;
	private TextView                 errText;
	private ViewFlipper              viewFlipper;
	private View                     loadingView;
	private CREAResourceTextView oldPasswordTitle;
	private CREAResourceTextView newPasswordTitle;
	private CREAResourceTextView passwordRepeatTitle;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_change_password, container, false);
		initViews(rootView);
		initListeners(rootView);
		return rootView;

	}

	/**
	 * Submit starts a request only when every field passes validation, so a failing form leaves
	 * the loading overlay hidden. Done pops back through the activity's back handling.
	 */
	private void initListeners(View rootView) {

		submitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(isFieldsValid()){
					loadingView.setVisibility(View.VISIBLE);
					// The old and new passwords are sent as plain strings. The repeat field is
					// used only for local matching in isFieldsValid.
					CreaLoginManager.getInstance(getActivity().getApplicationContext()).changeUniquePassword(oldPassword.getText().toString(), newPassword.getText().toString());
				}
			}
		});


		doneButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().onBackPressed();
			}
		});

	}


	/**
	 * Each title gets a trailing "*" appended to its existing text. A fresh layout is inflated on
	 * every onCreateView, so the mark is added once per view.
	 */
	private void initViews(View view) {

		submitButton = (CREAResourceButton)view.findViewById(R.id.change_password_submit_button);
		viewFlipper = (ViewFlipper)view.findViewById(R.id.change_password_viewflipper);
		loadingView = view.findViewById(R.id.loading_view);
		oldPasswordTitle = (CREAResourceTextView)view.findViewById(R.id.change_password_old_title);
		newPasswordTitle = (CREAResourceTextView)view.findViewById(R.id.change_password_title);
		passwordRepeatTitle = (CREAResourceTextView)view.findViewById(R.id.change_password_repeat_title);
		oldPasswordTitle.setText(oldPasswordTitle.getText() + "*");
		newPasswordTitle.setText(newPasswordTitle.getText() + "*");
		passwordRepeatTitle.setText(passwordRepeatTitle.getText() + "*");
		oldPassword =  (EditText)view.findViewById(R.id.change_password_old_text);
		newPassword =  (EditText)view.findViewById(R.id.change_password_text);
		passwordRepeat = (EditText)view.findViewById(R.id.change_password_repeat_text);
		errText = (TextView)view.findViewById(R.id.forgot_password_error_text);
		doneButton = (CREAResourceButton)view.findViewById(R.id.change_password_done);
	}


	@Override
	public void onEvent(CreaEvent event) {
		super.onEvent(event);
		// The overlay is hidden for every event that reaches this fragment, before the type check,
		// so unrelated events also clear it.
		loadingView.setVisibility(View.GONE);
		if (event instanceof CreaLoginManager.ChangePasswordEvent) {
			// Code 0 moves the flipper to its second child. The listed error codes all show the
			// event's message. Any other code leaves the error text as it was.
			switch (event.getCode()){
				case 0:
					viewFlipper.setDisplayedChild(1);
					break;
				case -1:
					errText.setText(event.getMessage());
					errText.setVisibility(View.VISIBLE);
					break;
				case 401030:
					errText.setText(event.getMessage());
					errText.setVisibility(View.VISIBLE);
					break;
				case 403042:
					errText.setText(event.getMessage());
					errText.setVisibility(View.VISIBLE);
					break;
			}
		}
	}


	/**
	 * Results are collected in a list rather than combined with &&, so every validator runs even
	 * after an earlier one fails. For example, an empty old password still lets the new-password
	 * and match checks run. The form is valid only if no entry is false.
	 */
	public boolean isFieldsValid(){

		List<Boolean> fieldsStatus = new ArrayList<Boolean>();
		fieldsStatus.add(ValidationHelper.validate(oldPassword, ValidationHelper.EMPTY_TEXT_VALIDATOR));
		fieldsStatus.add(ValidationHelper.validate(newPassword, ValidationHelper.EMPTY_TEXT_VALIDATOR));
		fieldsStatus.add(ValidationHelper.validate(newPassword, ValidationHelper.PASSWORD_FIELD_VALIDATOR));
		// The match validator is built from the new password's text at call time, so the repeat
		// field is compared with whatever is currently typed.
		fieldsStatus.add(ValidationHelper.validate(passwordRepeat,new ValidationHelper.MatchValidator(newPassword.getText().toString())));
		return !fieldsStatus.contains(false);

	}


}
