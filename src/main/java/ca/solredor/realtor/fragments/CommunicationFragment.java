/*
 * Shows and saves a consumer's communication preferences: a language spinner, a checkbox for
 * including notes in emails, and the account email. Saving, from either the button or onSaveClick,
 * copies the spinner and checkbox into the current consumer's user record and starts a
 * communication sync. The resulting sync event changes the button label to a "saved" text, stores
 * the consumer locally and hides the loading overlay. isSavedFlag links the event to the checkbox
 * listener: after a save, the next checkbox change restores the original "save changes" label.
 */
package ca.solredor.realtor.fragments;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import ca.solredor.creaservice.core.Database.ResourceDatabaseUtils;
import ca.solredor.creaservice.core.model.database.Resource;
import ca.solredor.creaservice.core.model.events.CreaEvent;
import ca.solredor.creaservice.core.model.social.Consumer;
import ca.solredor.creaservice.core.requests.SyncModel;
import ca.solredor.realtor.R;
import ca.solredor.realtor.adapters.CreaSpinnerAdapter;
import ca.solredor.realtor.analytics.CREAAnalytics;
import ca.solredor.realtor.interfaces.PreferencesListener;
import ca.solredor.realtor.interfaces.ValidationListener;
import ca.solredor.realtor.utils.CREAUtils;
import ca.solredor.realtor.views.CREAResourceButton;
import ca.solredor.realtor.views.CREAResourceCheckBox;
import ca.solredor.realtor.views.CREAResourceTextView;
import ca.solredor.realtor.views.CreaSpinner;

public class CommunicationFragment extends BaseFragment implements CompoundButton.OnCheckedChangeListener, PreferencesListener, ValidationListener {

	private CreaSpinner communicationLanguage;
	private CREAResourceTextView communicationTerm;
	private CREAResourceCheckBox checkEmail3;
	private Consumer consumer;
	private CREAResourceButton saveChangeButton;
	private boolean isSavedFlag = false;
	private View loadingView;
	private TextView emailText;
	private Boolean emailCheck1;
	private Boolean emailCheck2;
	private Boolean emailCheck3;
	private boolean isUnsubscrib = false;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_communication, container, false);
		initView(rootView);
		initListeners(rootView);
		return rootView;
	}

	private void initListeners(View rootView) {
		// Guests get no sync and no loading overlay. Spinner position 0 maps to "en" and 1 maps to
		// "fr". Any other position leaves CommLang unchanged.
		saveChangeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!consumer.isGuest()){
					loadingView.setVisibility(View.VISIBLE);
					switch (communicationLanguage.getSelectedItemPosition()) {
						case 0:
							//  english
							consumer.user.CommLang = "en";
							break;
						case 1:
							//  french
							consumer.user.CommLang = "fr";
							break;
					}
					consumer.user.NotesInclude = checkEmail3.isChecked();
					consumer.syncCommunicationData(getActivity());
				}
			}
		});
		checkEmail3.setOnCheckedChangeListener(this);
	}

	/**
	 * The label is reset only once after each save, because the flag is cleared here and is set
	 * again only by the next sync event.
	 */
	private void resetSaveButton() {
		if (isSavedFlag) {
			saveChangeButton.setText(CREAUtils.getStringByResourceID(getActivity(), "2606",R.string.preferences_save_changes_title));
			isSavedFlag = false;
		}
	}

	private void initView(View rootView) {
		consumer = Consumer.getCurrent(getActivity());
		loadingView = rootView.findViewById(R.id.loading_view);
		communicationLanguage = (CreaSpinner) rootView.findViewById(R.id.communication_language);
		CreaSpinnerAdapter culturesAdapter = new CreaSpinnerAdapter(getActivity(), CREAUtils.getLookupItemsFromLookupType(getActivity(), "Cultures"));
		communicationLanguage.setAdapter(culturesAdapter);
		//  english first, anything else selects french
		communicationLanguage.setSelection(!consumer.user.CommLang.equals("en") ? 1 : 0);
		communicationTerm = (CREAResourceTextView) rootView.findViewById(R.id.communication_term);
		checkEmail3 = (CREAResourceCheckBox) rootView.findViewById(R.id.communication_mail_3);
		// A null NotesInclude leaves the checkbox in its layout default.
		if (consumer != null && consumer.user.NotesInclude!=null) {
			checkEmail3.setChecked(consumer.user.NotesInclude);
		}
		emailCheck3 = checkEmail3.isChecked();
		saveChangeButton = (CREAResourceButton) rootView.findViewById(R.id.communication_save_changes);
		emailText = (TextView) rootView.findViewById(R.id.communication_email_text);
		emailText.setText(Consumer.getCurrent(getContext()).user.email);
	}

	@Override
	public void onEvent(CreaEvent creaEvent) {
		super.onEvent(creaEvent);
		// Every sync event, whether it succeeds or fails, marks the form saved, relabels the
		// button and saves the consumer. A code of -1 also shows a toast, but only when that
		// resource string exists.
		if (creaEvent instanceof SyncModel.SyncEvent) {
			//  DISPLAY ERR MSG ONLY IF AN ERROR IS PRESENT
			if(creaEvent.getCode() == -1){
				Resource errorMsg = ResourceDatabaseUtils.getResourceById(getContext(), "4030");
				if(errorMsg != null){
					Toast.makeText(getContext(), errorMsg.Value, Toast.LENGTH_SHORT).show();
				}
			}
			isSavedFlag = true;
			saveChangeButton.setText(CREAUtils.getStringByResourceID(getActivity(), "1195",R.string.preferences_changes_saved));
			consumer.save(getActivity());
			loadingView.setVisibility(View.GONE);
			displayUnsubscrib();

		}

	}

	/**
	 * Runs only when isUnsubscrib is true. It then clears the flag so the screen opens once. In
	 * tablet landscape the fragment is shown as a dialog. Otherwise it replaces the main content
	 * area and retitles the action bar.
	 */
	private void displayUnsubscrib() {
		if(isUnsubscrib){
			if (CREAUtils.isTabletLandscape(getActivity())) {
				FragmentManager fm = getFragmentManager();
				UnsubscribeTabletFragment unsubscrib = new UnsubscribeTabletFragment();
				unsubscrib.show(fm, "dialog");
			} else {
				((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(CREAUtils.getStringByResourceID(getActivity(), "4072", "Unsubscribe"));
				UnsubscribeTabletFragment unsubscribeTabletFragment = new UnsubscribeTabletFragment();
				FragmentManager fragmentManager = getFragmentManager();
				FragmentTransaction transaction = fragmentManager.beginTransaction();
				transaction.replace(R.id.main_content, unsubscribeTabletFragment);
				transaction.commit();
			}
			isUnsubscrib = false;
		}


	}

	@Override
	public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
		resetSaveButton();
		switch (compoundButton.getId()) {
			case R.id.communication_mail_3:
				if(isChecked){
					CREAAnalytics.getInstance(getActivity()).event("login", "consumer login", "click", "All notes in emails to friends");
				}
				break;
		}

	}

	@Override
	public boolean isValid() {
		return true;
	}

	@Override
	public void onSaveClick() {
		if(!consumer.isGuest()){
			loadingView.setVisibility(View.VISIBLE);
			switch (communicationLanguage.getSelectedItemPosition()) {
				case 0:
					//  english
					consumer.user.CommLang = "en";
					break;
				case 1:
					//  french
					consumer.user.CommLang = "fr";
					break;
			}
			consumer.user.NotesInclude = checkEmail3.isChecked();
			consumer.syncCommunicationData(getActivity());
		}
	}

	@Override
	public void onResetClick() {
	}

	@Override
	public boolean hasChanges() {
		if(checkEmail3 != null){
			//  compare local DB with UI
			Consumer c = Consumer.getCurrent(getContext());
			return (c.user.NotesInclude != null && c.user.NotesInclude) != checkEmail3.isChecked();
		}else{
			return  false;
		}

	}
}
