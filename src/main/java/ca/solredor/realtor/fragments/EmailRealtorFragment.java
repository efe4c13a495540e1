/*
 * Collects a contact form for messaging either a realtor or an office, and sends it as one of two
 * API requests. In onCreateView the arguments set the target (the "email_realtor" flag) and supply
 * the ids, address and listing. initView then fills fields from saved preferences, builds the role
 * spinner for the current app mode and writes a default message. initListener wires submission,
 * validation and the watchers that save preferences, and setupUIWithData overlays a signed-in
 * user's details. On submit, validate either collects every failing field into one dialog message,
 * or the form is copied into a reused parameter object and sent; a non-success response triggers
 * one resend with culture id "1" before a failure toast appears.
 */
package ca.solredor.realtor.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import ca.solredor.creaservice.core.model.Listing;
import ca.solredor.creaservice.core.model.database.Individual;
import ca.solredor.creaservice.core.model.database.LookupItem;
import ca.solredor.creaservice.core.model.social.Consumer;
import ca.solredor.creaservice.core.requests.EmailOfficeRequest;
import ca.solredor.creaservice.core.requests.EmailRealtorRequest;
import ca.solredor.creaservice.core.responses.BaseResponse;
import ca.solredor.realtor.R;
import ca.solredor.realtor.adapters.CreaHintSpinnerAdapter;
import ca.solredor.realtor.analytics.CREAAnalytics;
import ca.solredor.realtor.analytics.CREAListingAnalytics;
import ca.solredor.realtor.utils.CREAPreference;
import ca.solredor.realtor.utils.CREAUtils;
import ca.solredor.realtor.utils.ValidationHelper;
import ca.solredor.realtor.views.CREAResourceCheckBox;
import ca.solredor.realtor.views.CREAResourceTextView;
import ca.solredor.realtor.views.CreaSpinner;

import com.crittercism.app.Crittercism;
import com.orhanobut.logger.Logger;
import com.lanneto.joomo.api.APIResponseErrorListener;
import com.lanneto.joomo.api.APIResponseGlobalErrorListener;
import com.lanneto.joomo.api.APIResponseListener;
import com.lanneto.joomo.parser.JsonParser;
import com.lanneto.joomo.utils.Utils;

import io.michaelrocks.libphonenumber.android.NumberParseException;
import io.michaelrocks.libphonenumber.android.PhoneNumberUtil;
import io.michaelrocks.libphonenumber.android.Phonenumber;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Fragment for the email Realtor® function.
 * 
 */
public class EmailRealtorFragment extends BaseFragment {

    
    private static String TAG = "EmailRealtorFragment";
    
    /**
     * Property address from the arguments. When non-null, the showing-request row is shown and the
     * default message names the address; when null, a generic services message is used instead.
     */
    private String mAddress;

    /**
     * Listing parcel from the arguments. Only checked for null in performRealtorRequest, where a
     * non-null value triggers a listing analytics report for either target.
     */
    private Listing mListing;

    private String mRealtorName;

    /**
     * Contact id copied into both the realtor and the office request parameters.
     */
    private String mContactId;
    
    /**
     * Sent only in the realtor request, as its individual id.
     */
    private String mIndividualId;
    
    /**
     * Sent only in the office request, as its organization id.
     */
    private String mOfficeId;
    
    /**
     * Appended to the tablet title after ": " when the office is the target.
     */
    private String mOfficeName;

    private EditText mFirstName;

    private EditText mLastName;

    private EditText mEmail;

    private EditText mPhoneNumber;

    private EditText mMessage;

    private CREAResourceTextView mLearn;

    private CREAResourceTextView mLearnDetails;

    private CreaSpinner mRealtorSpinner;

    private CREAResourceTextView mRealtorSpinnerText;

    private CREAResourceCheckBox mEmailInterestShowing;

    private CREAResourceCheckBox mEmailWorkingRealtor;

    private CREAResourceCheckBox mEmailShareLocation;

    /**
     * Set from createEmail right after validation passes; both perform methods read it, so they
     * must run after createEmail, including on the automatic resend.
     */
    private String mEmailMessage;

    private Button mSubmit;

    /**
     * The realtor request includes this and the reference number only when it is non-null; the
     * office request always sends both, null or not.
     */
    private String mPropertyId;

    /**
     * A null value tells onResume that this is the "My Agent" screen rather than a listing's
     * realtor.
     */
    private String mReferenceNumber;

    /**
     * When present, its PermitFreetextEmail flag decides whether the message field can be edited;
     * without it the field keeps its layout default.
     */
    private Individual mRealtor;

    /**
     * A single parameter object per fragment, filled again on every send, so the automatic resend
     * reuses and overwrites the same values.
     */
    private EmailRealtorRequest.EmailRealtorParameters realtorParameters = new EmailRealtorRequest().new EmailRealtorParameters();

    /**
     * Reused for each office send in the same way as realtorParameters.
     */
    private EmailOfficeRequest.EmailOfficeParameters officeParameters = new EmailOfficeRequest().new EmailOfficeParameters();

    private CREAResourceTextView mTitle;

    private CREAResourceCheckBox mEmailChkboxContact;

    private CREAResourceCheckBox mPhoneChkboxContact;

    private LinearLayout mMessageLayout;

    private CREAResourceTextView mMessageText;

    private LinearLayout mEmailInterestShowingLayout;

    private CREAResourceTextView mEmailPreferredContactText;

    /**
     * Becomes true after the one automatic resend and is never reset in this class, so each
     * fragment instance resends at most once; later failures go straight to the failure toast.
     */
    private boolean isThisSecondTry = false;

    /**
     * Rebuilt by each validate call and shown as the body of the validation dialog when a submit
     * fails.
     */
    private String mValidationMsg;
    
    /**
     * Read from the "email_realtor" argument; false when there are no arguments, which sends the
     * form through the office path. It picks the request type, the tablet title and the analytics
     * labels.
     */
    private boolean isRealtorEmail;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Tells the host that this fragment adds options-menu items.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_email_realtor_office, container, false);

        Bundle emailBundle = getArguments();
        // Without arguments every field above stays null and isRealtorEmail stays false, so the
        // screen behaves as an office email with no property.
        if (emailBundle != null) {
            mListing = emailBundle.getParcelable("property");
            mContactId = emailBundle.getString("email_id");
            isRealtorEmail = emailBundle.getBoolean("email_realtor");
            mPropertyId = emailBundle.getString("email_property_id");
            mAddress = emailBundle.getString("email_property_address");
            mReferenceNumber = emailBundle.getString("email_reference_number");
            mRealtorName = emailBundle.getString("email_name");
            mIndividualId = emailBundle.getString("email_individual_id");
            mOfficeId = emailBundle.getString("email_office_id");
            mOfficeName = emailBundle.getString("email_office_name");
            mRealtor = emailBundle.getParcelable("email_realtor_individual");
            
            // Logged each time the view is created with arguments, with the same labels for
            // realtor and office targets.
            CREAAnalytics.getInstance(getActivity()).event("Email a REALTOR® clicked (by page of origin)",
                    "property listings - property details", "click", "email realtor listing");
        }

        // Order matters. initView must find the views before initListener attaches to them, and
        // initView's own setText calls happen before any watcher exists, so they are not saved
        // back. setupUIWithData runs last so a signed-in user's values replace the preference
        // prefill and the hint selection of the spinner.
        initView(rootView);
        initListener(rootView);
        setupUI(rootView.findViewById(R.id.fragment_email_realtor_office_top_layout_id));
        setupUIWithData(Consumer.getCurrent(getContext()));

        return rootView;
    }
    
    /**
     * Fills the form for a signed-in user only; guests keep the values initView loaded from
     * preferences. Because the watchers are attached by now but save only for guests, these
     * setText calls store nothing.
     */
    private void setupUIWithData(Consumer consumer) {
    	if (!consumer.isGuest()) {
    		
    		mFirstName.setText(consumer.user.firstName);
    		mLastName.setText(consumer.user.lastName);
    		mEmail.setText(consumer.user.email);
    		
			// The spinner index comes from Buyer in residential mode and from BuyerCom otherwise.
			// The stored value must be a decimal integer string, or Integer.parseInt throws
			// NumberFormatException.
			if (CREAPreference.getInstance(getContext()).getMode() == CREAPreference.MODE.RESIDENTIAL) {
    			mRealtorSpinner.setSelection(Integer.parseInt(consumer.Buyer));
    		} else {
    			mRealtorSpinner.setSelection(Integer.parseInt(consumer.BuyerCom));
    		}
    		
    		if (consumer.user.phones != null) {
    			consumer.user.phones.size();
    		}
    	}
    }

    @Override
    public void onResume() {
    	super.onResume();
    	// Breadcrumbs are left only for realtor emails, and a missing reference number marks the
    	// realtor as the user's own agent rather than a listing contact.
    	if (isRealtorEmail) {
			if (mReferenceNumber == null) { // my agent screen   			
				Crittercism.leaveBreadcrumb("My Agent screen");
			} else {
				Crittercism.leaveBreadcrumb("Email Listing Realtor screen");
			}
    	}
    	
    }

    private void initView(View rootView) {
        // Lets the root view take focus on touch, so an edit text can lose focus, which fires the
        // phone-format and message-refill listeners.
        rootView.setFocusableInTouchMode(true);
        mSubmit = (Button) rootView.findViewById(R.id.email_submit);
        mFirstName = (EditText) rootView.findViewById(R.id.email_first_name);
        mLastName = (EditText) rootView.findViewById(R.id.email_last_name);
        mEmailChkboxContact = (CREAResourceCheckBox) rootView.findViewById(R.id.email_realtor_office_email_chkbox_contact);
        mPhoneChkboxContact = (CREAResourceCheckBox) rootView.findViewById(R.id.email_realtor_office_phone_chkbox_contact);
        mEmail = (EditText) rootView.findViewById(R.id.email_address);
        mPhoneNumber = (EditText) rootView.findViewById(R.id.email_phone);
        mMessage = (EditText) rootView.findViewById(R.id.email_comments);
        mLearn = (CREAResourceTextView) rootView.findViewById(R.id.email_learn);
        mLearnDetails = (CREAResourceTextView) rootView.findViewById(R.id.email_learn_details);
        mRealtorSpinner = (CreaSpinner) rootView.findViewById(R.id.email_realtor_office_spinner);
        mRealtorSpinnerText = (CREAResourceTextView) rootView.findViewById(R.id.email_realtor_office_spinner_text);
        mEmailInterestShowing = (CREAResourceCheckBox) rootView.findViewById(R.id.email_interest_showing_chkbox);
        mEmailWorkingRealtor = (CREAResourceCheckBox) rootView.findViewById(R.id.email_working_realtor_chkbox);
        mEmailShareLocation = (CREAResourceCheckBox) rootView.findViewById(R.id.email_share_location_chkbox);
        mMessageText = (CREAResourceTextView) rootView.findViewById(R.id.email_comments_text);
        mMessageLayout = (LinearLayout) rootView.findViewById(R.id.email_message_layout);
        mEmailInterestShowingLayout = (LinearLayout) rootView.findViewById(R.id.email_interest_showing_layout);
        mEmailPreferredContactText = (CREAResourceTextView) rootView.findViewById(R.id.email_contact_preferred_text);
        // default is share location checked.
        mEmailShareLocation.setChecked(true);

        // Only tablet layouts show a title. The realtor form uses the title text, a space and the
        // realtor name; the office form uses ": " before the office name, and a null name is
        // appended as "null".
        if (CREAUtils.isTablet(getActivity())) {
            mTitle = (CREAResourceTextView) rootView.findViewById(R.id.email_title);
            String title;
            if (isRealtorEmail) {
	            title = CREAUtils.getStringByResourceID(getActivity(),
	            		"1874",
	                    R.string.email_realtor_title)
	                    + " " + mRealtorName;
            } else {
            	title = CREAUtils.getStringByResourceID(getActivity(),
            			"2279",
	                    R.string.email_office_title)
	                    + ": " + mOfficeName;
            }
            mTitle.setText(title);

        }
			
		// Marks the required fields with the keys given here; the same helpers are called again
		// later to change the spinner label and the phone requirement.
		CREAUtils.setRequiredFieldEdtText(mFirstName, "258",
              true, getContext());
		CREAUtils.setRequiredFieldEdtText(mLastName, "362",
                true, getContext());
		
		CREAUtils.setRequiredFieldTextView(mMessageText, "2064",
                true, getContext());
		
		CREAUtils.setRequiredFieldTextView(mRealtorSpinnerText, "2673",
                true, getContext());
		
		CREAUtils.setRequiredFieldTextView(mEmailPreferredContactText, "4318",
                true, getContext());
		
        // this will fill up autofield
        CREAPreference prefs = CREAPreference.getInstance(getActivity());
        // Restores the sender details saved by the guest text watchers. No watcher is attached
        // yet, so these calls do not write the values back.
        String name = prefs.getEmailRealtorSenderFirstName();
        if (!TextUtils.isEmpty(name)) {
            mFirstName.setText(name);
        }
        name = prefs.getEmailRealtorSenderLastName();
        if (!TextUtils.isEmpty(name)) {
            mLastName.setText(name);
        }
        name = prefs.getEmailRealtorSenderAddress();
        if (!TextUtils.isEmpty(name)) {
            mEmail.setText(name);
        }

        // Residential mode lists lookup "20" and adds the hint text last. The spinner is then set
        // to adapter.getCount(), the position validate treats as "nothing chosen".
        if (CREAPreference.getInstance(getContext()).getMode() == CREAPreference.MODE.RESIDENTIAL) {
        	CREAUtils.setRequiredFieldTextView(mRealtorSpinnerText, "2673",
                    true, getContext());
            
            List<String> list = new ArrayList<String>();
            for(LookupItem item: CREAUtils.getLookupItemsFromLookupId(getContext(), "20")){
                list.add(item.Value);
            }
            list.add(CREAUtils.getStringByResourceID(getContext(), "2686", "Buying, Selling…"));
            CreaHintSpinnerAdapter adapter = new CreaHintSpinnerAdapter(getActivity(), list);
            mRealtorSpinner.setAdapter(adapter);
            mRealtorSpinner.setSelection(adapter.getCount());
        } else {
        	// Commercial mode uses another label key and text, and lookup "25" for its choices,
        	// with the same hint-last layout as the residential branch.
        	CREAUtils.setRequiredFieldTextView(mRealtorSpinnerText, "2680",
                    true, getContext());
            mRealtorSpinnerText.setText(getResources().getString(R.string.for_commercial_visits));
            
            List<String> list = new ArrayList<String>();
            for(LookupItem item: CREAUtils.getLookupItemsFromLookupId(getActivity(), "25")){
                list.add(item.Value);
            }
            list.add(CREAUtils.getStringByResourceID(getContext(), "2681", "a business investor"));
            CreaHintSpinnerAdapter adapter = new CreaHintSpinnerAdapter(getActivity(), list);
            mRealtorSpinner.setAdapter(adapter);
            mRealtorSpinner.setSelection(adapter.getCount());
        }

        // Locks the message field when the realtor does not permit free text, so the generated
        // default message is what gets sent.
        if (mRealtor != null) {
            mMessage.setEnabled(mRealtor.PermitFreetextEmail);
        }

        // With an address, the showing checkbox row is visible and the message refers to the
        // property.
        if (mAddress != null) {
            mEmailInterestShowingLayout.setVisibility(View.VISIBLE);
            // this is the message for if interested in property.
            String message = "";
            // getDefaultLanguage() + 1 is the culture id: 1 chooses the English text and 2 the
            // French one, and any other value leaves the message empty. %S upper-cases its
            // argument, so "12 main st" becomes "12 MAIN ST" in the message.
            if (CREAPreference.getInstance(getActivity()).getDefaultLanguage() + 1 == 1) {
                message = String.format("I would appreciate more information about %S.", mAddress);
            } else if (CREAPreference.getInstance(getActivity()).getDefaultLanguage() + 1 == 2) {
                message = String
                        .format("J'ai besoin de plus de renseignements au sujet de l'inscripiton %S.", mAddress);
            }
            
            // Sets the culture id early for the address case only; performRealtorRequest sets it
            // again from its argument before sending.
            realtorParameters.setCultureId(String.valueOf(CREAPreference.getInstance(getActivity()).getDefaultLanguage() + 1));
            mMessage.setText(message);
        } else {
            // Without a property there is nothing to book a showing for, so that row is hidden.
            mEmailInterestShowingLayout.setVisibility(View.GONE);
            // this is for when there is no property attached
            String message = "";
            if (CREAPreference.getInstance(getActivity()).getDefaultLanguage() + 1 == 1) {
                message = "I would appreciate more information about your services.";
            } else if (CREAPreference.getInstance(getActivity()).getDefaultLanguage() + 1 == 2) {
                message = "J’aimerais obtenir plus de renseignements sur vos services";
            }
            mMessage.setText(message);
        }
        // Email becomes the default preferred contact. The listeners are attached later, so this
        // does not clear the phone box or save a preference.
        mEmailChkboxContact.setChecked(true);
        mEmailShareLocation.setChecked(true);

        CREAUtils.setRequiredFieldEdtText(mEmail, "2304", true, getContext());

    }

    /**
     * Lets the host ask which target this form sends to.
     */
    public boolean isRealtorEmail() {
    	return isRealtorEmail;
    }

    private void initListener(View view) {

            mSubmit.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The click is logged before validation, so failed attempts are counted too.
                    if(isRealtorEmail){
                        CREAAnalytics.getInstance(getContext()).event("Email a REALTOR® sent (by page of origin)", "conversions", "email",
                                "email a realtor® clicked");
                    }else{
                        CREAAnalytics.getInstance(getActivity()).event("Email office clicked (by page of origin)", "conversions", "email",
                                "email office clicked");
                    }
                    
                    // On success the message text is captured and the culture id comes from the
                    // app language; on failure a dialog lists each field that failed.
                    if (validate()) {
                        mEmailMessage = createEmail();
                        if (isRealtorEmail) { // email realtor
                            // Stored so that the response listener knows which request type to
                            // resend.
                            currentEmailType = emailType_Realtor;
                            performRealtorRequest(String.valueOf(CREAPreference.getInstance(getActivity()).getDefaultLanguage() + 1));
                        } else {
                            currentEmailType = emailType_Office;
                            // email office
                            performOfficeRequest(String.valueOf(CREAPreference.getInstance(getActivity()).getDefaultLanguage() + 1));
                        }
                    } else {
                        // Shows the message validate built, closed by a single neutral OK button.
                        AlertDialog dialog = new AlertDialog.Builder(getActivity()).create();
                        dialog.setTitle(CREAUtils.getStringByResourceID(getActivity(), "2295",
                                R.string.email_validate_dialog_title));
                        dialog.setMessage(mValidationMsg);
                        dialog.setButton(AlertDialog.BUTTON_NEUTRAL, getText(R.string.ok),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                        dialog.show();
                    }

                }

            });
        
        // For guests each keystroke saves the first name, which initView reads back the next time
        // the form opens; signed-in users are prefilled from their account instead.
        mFirstName.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence text, int start, int before, int count) {
            	Consumer consumer = Consumer.getCurrent(getContext());
    			if (consumer.isGuest()){
            		CREAPreference.getInstance(getActivity()).saveEmailRealtorSenderFirstName(
                            mFirstName.getText().toString());
            	}
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        // Same guest-only saving for the last name.
        mLastName.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence text, int start, int before, int count) {
                Consumer consumer = Consumer.getCurrent(getContext());
    			if (consumer.isGuest()){
            		CREAPreference.getInstance(
            				getActivity()).saveEmailRealtorSenderLastName(
                            mLastName.getText().toString());

            	}
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        // Email and phone contact act as a radio pair: checking one clears the other, which fires
        // that box's listener and saves its false state. Both can be unchecked, which validate
        // rejects.
        mEmailChkboxContact.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                
                resetErrorMsg();
                
                if (isChecked && mPhoneChkboxContact.isChecked()) {
                    mPhoneChkboxContact.setChecked(false);
                }

                CREAPreference.getInstance(getActivity()).setEmailRealtorPrefferedEmail(isChecked);
            }
        });

        // Checking phone also marks the phone field as required, and unchecking removes the mark;
        // validate checks the number only while this box is checked.
        mPhoneChkboxContact.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                
                resetErrorMsg();
                
                if (isChecked) {
                    if (mEmailChkboxContact.isChecked()) {
                        mEmailChkboxContact.setChecked(false);
                    }
                    
                    CREAUtils.setRequiredFieldEdtText(
                            mPhoneNumber, "2063", true, getContext());
                } else {
                    CREAUtils.setRequiredFieldEdtText(
                            mPhoneNumber, "2063", false, getContext());
                }

                CREAPreference.getInstance(getActivity()).setEmailRealtorPrefferedPhone(isChecked);
            }
        });

        // Guest-only saving of the sender address, read back by initView.
        mEmail.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence text, int start, int before, int count) {
                Consumer consumer = Consumer.getCurrent(getContext());
    			if (consumer.isGuest()){
            		CREAPreference.getInstance(getActivity()).saveEmailRealtorSenderAddress(
                            mEmail.getText().toString());

            	}
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        // Expands or collapses the details text, with the arrow pointing down when it is open and
        // right when it is closed, and logs each tap.
        mLearn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mLearnDetails.getVisibility() == View.VISIBLE) {
                    mLearnDetails.setVisibility(View.GONE);
                    mLearn.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_grey_right, 0);
                } else {
                    mLearnDetails.setVisibility(View.VISIBLE);
                    mLearn.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_grey_bottom, 0);
                }
                if(isRealtorEmail){
                    CREAAnalytics.getInstance(getContext()).event("Email a REALTOR® sent (by page of origin)", "conversions", "click",
                            "email a realtor® link learn why");
                }else{
                    CREAAnalytics.getInstance(getContext()).event("Email office sent (by page of origin)", "conversions", "click",
                            "email office link learn why");
                }
            }

        });

        // Reformats the number when the field loses focus; see formatPhoneNumber.
        mPhoneNumber.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    formatPhoneNumber(mPhoneNumber.getText().toString());
                }
            }
        });

        // The checked state of the showing request is stored in preferences as well as being read
        // at send time.
        mEmailInterestShowing.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isRealtorEmail){
                    CREAAnalytics.getInstance(getContext()).event("Email a REALTOR® clicked (by page of origin)", "conversions", "select",
                            "email a realtor® checkbox book showing");
                }else{
                    CREAAnalytics.getInstance(getContext()).event("Email a REALTOR® clicked (by page of origin)", "conversions", "select",
                            "email office checkbox book showing");
                }
                CREAPreference.getInstance(getActivity()).setEmailRealtorShowing(isChecked);
            }
        });

        // Stores the "working with a realtor" state in preferences; the analytics label differs by
        // target.
        mEmailWorkingRealtor.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isRealtorEmail){
                    CREAAnalytics.getInstance(getContext()).event("Email a REALTOR® clicked (by page of origin)", "conversions", "select",
                            "email a realtor® checkbox working with realtor");
                }else{
                    CREAAnalytics.getInstance(getContext()).event("Email a REALTOR® clicked (by page of origin)", "conversions", "select",
                            "email office checkbox working with realtor");
                }
                CREAPreference.getInstance(getActivity()).setEmailRealtorWorking(isChecked);
            }
        });

        // Stores the location-sharing state.
        mEmailShareLocation.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                CREAPreference.getInstance(getActivity()).setEmailRealtorLocation(isChecked);

            }
        });

        // Only guests store the chosen role position; for signed-in users setupUIWithData restores
        // it from the account.
        mRealtorSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View itemView, int position, long id) {	
                Consumer consumer = Consumer.getCurrent(getContext());
    			if (consumer.isGuest()){
    				CREAPreference.getInstance(getActivity()).setEmailRealtorStatus(position);
    			}

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // When the message is left empty on losing focus, it is refilled with the default text
        // from resources, matched to whether there is an address. The field error is cleared on
        // every focus change.
        mMessage.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus && mMessage.getText().toString().equals("")) {
                    if (mAddress != null) {
                        mEmailInterestShowingLayout.setVisibility(View.VISIBLE);
                        String str = getResources().getString(R.string.email_default_msg, mAddress);
                        mMessage.setText(str);
                    } else {
                        mEmailInterestShowingLayout.setVisibility(View.GONE);
                        String str = getResources().getString(R.string.email_default_empty_msg);
                        mMessage.setText(str);
                    }
                }
                mMessage.setError(null);
            }
        });
    }

    /**
     * Clears both errors set during validation whenever the preferred contact option changes.
     */
    private void resetErrorMsg(){
        mPhoneNumber.setError(null);
        mEmail.setError(null);
    }
    
    /**
     * Parses with "US" as the default region and writes the number back in international format,
     * so "6135551234" becomes "+1 613-555-1234", then stores that text. Input that cannot be
     * parsed is left as typed and is not stored.
     */
    public void formatPhoneNumber(String phoneNumber) {
        // Reformats the entered number in international format
        PhoneNumberUtil phoneUtil = PhoneNumberUtil.createInstance(getContext());
        Phonenumber.PhoneNumber number = null;
        try {
            number = phoneUtil.parse(phoneNumber, "US");
            mPhoneNumber.setText(phoneUtil.format(number, PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL));

            CREAPreference.getInstance(getActivity()).setEmailRealtorPhoneNumber(mPhoneNumber.getText().toString());
        } catch (NumberParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * Used by validate; a preferred contact method is required.
     */
    public boolean isAnyContactOptionChecked() {
        return mPhoneChkboxContact.isChecked() || mEmailChkboxContact.isChecked();
    }
    
    public boolean isAnyChecked() {
        return mEmailInterestShowing.isChecked() || mEmailWorkingRealtor.isChecked() || mEmailShareLocation.isChecked();
    }

    /**
     * Walks the view tree from the given root. Every view that is not an EditText hides the
     * keyboard on touch, and returning false lets the touch continue to the view's normal
     * handling.
     */
    public void setupUI(View view) {
        // Set up touch listener for non-text box views to hide keyboard.
        if (!(view instanceof EditText)) {

            view.setOnTouchListener(new View.OnTouchListener() {

                public boolean onTouch(View v, MotionEvent event) {
                    Utils.hideKeyboad(getActivity(), v);
                    return false;
                }

            });
        }

        // If a layout container, iterate over children and seed recursion.
        if (view instanceof ViewGroup) {

            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {

                View innerView = ((ViewGroup) view).getChildAt(i);

                setupUI(innerView);
            }
        }
    }

    /**
     * Starts from a localized prefix with literal "\n" sequences removed, then appends the name of
     * each failing field. The " , " separator is used only after the first failure: if both names
     * fail and the lookups give their default texts, the message ends "First Name , Last Name".
     */
    private boolean validate() {
        mValidationMsg = CREAUtils.getStringByResourceID(getActivity(), "2303",
                R.string.email_validate_dialog_content).replace("\\n", "");
        String append = " , ";
		ValidationHelper.EmailTextFieldValidator firstNameValidator = new ValidationHelper.EmailTextFieldValidator(4134);
		ValidationHelper.EmailTextFieldValidator lastNameValidator = new ValidationHelper.EmailTextFieldValidator(4135);
        boolean isValid = true;
       
        if (!ValidationHelper.validate(mFirstName, firstNameValidator)) {
            mValidationMsg += CREAUtils.getStringByResourceID(getContext(), "2642",
                    "First Name");
            isValid = false;
        }

        if (!ValidationHelper.validate(mLastName, lastNameValidator)) {
            mValidationMsg += (isValid ? "" : append)
                    + CREAUtils.getStringByResourceID(getContext(), "2643",
                            "Last Name");
            isValid = false;
        }
        
    	// The first branch catches an address the email validator rejects; the second catches
    	// empty text, or text longer than 200 characters, so a valid 201-character address still
    	// fails.
    	if (mEmail.getText() != null && !ValidationHelper.validate(mEmail, ValidationHelper.EMPTY_EMAIL_VALIDATOR)) {
    		mValidationMsg += (isValid ? "" : append) + CREAUtils.getStringByResourceID(getContext(), "200", "Email");
            isValid = false;
    	} else if (mEmail.getText().toString().length()<=0 || (mEmail.getText().toString().length()>200 && ValidationHelper.validate(mEmail, ValidationHelper.EMPTY_EMAIL_VALIDATOR))) {
            mValidationMsg += (isValid ? "" : append) + CREAUtils.getStringByResourceID(getContext(), "200", "Email");
            isValid = false;
        }

    	// The phone number is checked only when phone is the preferred contact, and a failure also
    	// puts an error on the field itself.
    	if (mPhoneChkboxContact.isChecked()){
    		 if (mPhoneNumber.getText() != null && mPhoneNumber.getText().toString().length()>0 && !ValidationHelper.validate(mPhoneNumber, ValidationHelper.PHONE_FIELD_VALIDATOR)) {
    			 mValidationMsg += (isValid ? "" : append) + CREAUtils.getStringByResourceID(getContext(), "2063",
    	                    "Phone Number");
    			 mPhoneNumber.setError(CREAUtils.getStringByResourceID(getContext(), "1329", "Please enter a valid phone number."));
    	            isValid = false;
    	        } else if (mPhoneNumber.getText().toString().length()<=0 || (mPhoneNumber.getText().toString().length()>15 && ValidationHelper.validate(mEmail, ValidationHelper.PHONE_FIELD_VALIDATOR))) {
    	            mValidationMsg += (isValid ? "" : append) + CREAUtils.getStringByResourceID(getContext(), "2063",
    	                    "Phone Number");
    	            mPhoneNumber.setError(CREAUtils.getStringByResourceID(getContext(), "1329", "Please enter a valid phone number."));
    	            isValid = false;
    	        }
    	}
       
        
        // An empty message is flagged on the field as well as in the dialog text.
        if (TextUtils.isEmpty(mMessage.getText().toString())) {
            mMessage.setError(CREAUtils.getStringByResourceID(getContext(), "2064", "Message"));
            mValidationMsg += (isValid ? "" : append) + CREAUtils.getStringByResourceID(getContext(), "2064", "Message");
            isValid = false;
        }
        
        if(!isAnyContactOptionChecked()){
            mValidationMsg += (isValid ? "" : append) + CREAUtils.getStringByResourceID(getContext(), "4318", "Preferred Method of Contact");
            isValid = false;
        }
        
        // the hint item sits at the adapter's count position
        if (mRealtorSpinner.getSelectedItemPosition() == mRealtorSpinner.getAdapter().getCount()) {
            mValidationMsg += (isValid ? "" : append) + CREAUtils.getStringByResourceID(getActivity(), "2673", "Please select at least one option");
            isValid = false;
        }

        // Each check runs even after an earlier failure, so the dialog names every problem at
        // once.
        return isValid;

    }

    /**
     * The body sent is exactly the message field's text, with no added fields.
     */
    private String createEmail() {

        return mMessage.getText().toString();
    }
    
    /**
     * Labels recorded at submit so the response listener can repeat the same kind of request.
     */
    private final String emailType_Office = "Office";
    private final String emailType_Realtor = "Realtor";
    private String currentEmailType = "";

    /**
     * Copies the current form into the shared realtor parameters and sends them. The phone is sent
     * even when email is preferred; IamA is the spinner position as a string; the preferred option
     * is true for email and false for phone; the application mode is 1 for residential and 2
     * otherwise.
     */
    public void performRealtorRequest(String cultureId) {

    	realtorParameters.setContactId(mContactId);
        realtorParameters.setSenderName(mFirstName.getText().toString());
        realtorParameters.setSenderLastNa(mLastName.getText().toString());
        realtorParameters.setSenderEmailAddress(mEmail.getText().toString().trim());
        realtorParameters.setMessage(mEmailMessage);
        realtorParameters.setIndividualID(mIndividualId);
        realtorParameters.setPhone(mPhoneNumber.getText().toString());
        realtorParameters.setShowingRequested(mEmailInterestShowing.isChecked());
        realtorParameters.setHasWorkingRealtor(mEmailWorkingRealtor.isChecked());
        realtorParameters.setHasLocation(mEmailShareLocation.isChecked());
        realtorParameters.setIamA(String.valueOf(mRealtorSpinner.getSelectedItemPosition()));
        
        if (mEmailChkboxContact.isChecked()) {
        	realtorParameters.setPreferredOption(true);
        } else {
        	realtorParameters.setPreferredOption(false);
        }
        
    	Consumer consumer = Consumer.getCurrent(getContext());
		if (!consumer.isGuest()){
			realtorParameters.setSignedIn(true);
    	} else {
    		realtorParameters.setSignedIn(false);
    	}

        realtorParameters.setApplicationMode(String.valueOf(
				CREAPreference.getInstance(getContext()).getMode() != CREAPreference.MODE.RESIDENTIAL ? 2 : 1));
        String analyticsID;
          
        // Guests are identified by the device's ANDROID_ID and signed-in users by their UID, both
        // read through the static preference context.
        if(Consumer.getCurrent(CREAPreference.mContext).isGuest()){
            analyticsID = Settings.Secure.getString(CREAPreference.mContext.getContentResolver(),  Settings.Secure.ANDROID_ID);
          }else{
              analyticsID = Consumer.getCurrent(CREAPreference.mContext).UID;
          }
          
          Log.d("osm"," email analytics uid: "+analyticsID );
        realtorParameters.setAnalyticsId(analyticsID);
        

        // Listing-based emails carry the property and reference; the "My Agent" path has no
        // property id and sends neither.
        if (mPropertyId != null) {
        	realtorParameters.setPropertyId(mPropertyId);
        	realtorParameters.setReferenceNumber(mReferenceNumber);
        }

        realtorParameters.setCultureId(cultureId);

        EmailRealtorRequest request = new EmailRealtorRequest();

        request.setEmailRealtorParameters(realtorParameters);

        // With a listing, a listing analytics event is reported tagged "email_realtor" or
        // "email_office" depending on the target.
        if (mListing != null) {
        	String user_id;
        	if(!Consumer.getCurrent(getContext()).isGuest()){
        		user_id = Consumer.getCurrent(getContext()).gigyaUID;
        	}else{
        		user_id = Consumer.getCurrent(getContext()).UID;
        	}
        	
            if (isRealtorEmail)
                CREAListingAnalytics.getInstance(getContext()).reportAnalytics(mListing, "email_realtor");
            else
                CREAListingAnalytics.getInstance(getContext()).reportAnalytics(mListing, "email_office");
        }
        // Disabled to prevent duplicate sends; the response and error listeners enable it again.
        mSubmit.setEnabled(false);
        // The host activity must implement APIResponseGlobalErrorListener, or this cast throws
        // ClassCastException.
        request.request(getActivity(), new EmailResponseListener(), new EmailErrorListener(), (APIResponseGlobalErrorListener) getActivity());
    }

    /**
     * Mirrors performRealtorRequest for an office, but URL-encodes the names, address and message
     * as UTF-8, so "Jean Paul" is sent as "Jean+Paul". The phone, ids and reference are sent as
     * they are.
     */
    public void performOfficeRequest(String cultureId) {
    
    	officeParameters.setContactId(mContactId);
    	try{
    		officeParameters.setSenderName(URLEncoder.encode(mFirstName.getText().toString(),"UTF-8"));
    		officeParameters.setSenderLastName(URLEncoder.encode(mLastName.getText().toString(),"UTF-8"));
            officeParameters.setSenderEmailAddress(URLEncoder.encode(mEmail.getText().toString().trim(),"UTF-8"));
            officeParameters.setMessage(URLEncoder.encode(mEmailMessage,"UTF-8"));
    	}catch(UnsupportedEncodingException e){
    		e.printStackTrace();
    	}
    	
        officeParameters.setOrganizationID(mOfficeId);
        officeParameters.setPropertyId(mPropertyId);
        officeParameters.setReferenceNumber(mReferenceNumber);
        officeParameters.setPhone(mPhoneNumber.getText().toString());
        officeParameters.setShowingRequested(mEmailInterestShowing.isChecked());
        officeParameters.setHasWorkingRealtor(mEmailWorkingRealtor.isChecked());
        officeParameters.setHasLocation(mEmailShareLocation.isChecked());
        if (mEmailChkboxContact.isChecked()) {
        	officeParameters.setPreferredOption(true);
        } else {
        	officeParameters.setPreferredOption(false);
        }
        
    	Consumer consumer = Consumer.getCurrent(getContext());
		if (!consumer.isGuest()){
			officeParameters.setSignedIn(true);	
		} else {
			officeParameters.setSignedIn(false);
		}
		
		
		// Uses the same mode mapping as the realtor request: 1 for residential and 2 otherwise.
		officeParameters.setApplicationMode(String.valueOf(
				CREAPreference.getInstance(getContext()).getMode() != CREAPreference.MODE.RESIDENTIAL ? 2 : 1));
		
        String analyticsID;
        
        if(Consumer.getCurrent(CREAPreference.mContext).isGuest()){
            analyticsID = Settings.Secure.getString(CREAPreference.mContext.getContentResolver(),  Settings.Secure.ANDROID_ID);
          }else{
              analyticsID = Consumer.getCurrent(CREAPreference.mContext).UID;
          }
        
		officeParameters.setAnalyticsId(analyticsID);
		officeParameters.setCultureId(cultureId);
        officeParameters.setIamA(String.valueOf(mRealtorSpinner.getSelectedItemPosition()));
		
        EmailOfficeRequest request = new EmailOfficeRequest();

        request.setEmailOfficeParameters(officeParameters);
        // Blocks repeat taps until a listener responds.
        mSubmit.setEnabled(false);
        request.request(getActivity(), new EmailResponseListener(), new EmailErrorListener(), (APIResponseGlobalErrorListener) getActivity());
    }

   

    /** A failed request re-enables submit and says the e-mail was not sent. */
    private class EmailErrorListener implements APIResponseErrorListener {

        @Override
        public void onError(boolean isHandledGlobally, String msg, int errorCode, String response) {
            // Allows the user to retry by hand after a transport error; no automatic resend
            // happens on this path.
            mSubmit.setEnabled(true);
            // The toast is skipped when the fragment is detached or its activity is closing.
            if (getActivity() != null && !getActivity().isFinishing()) {
                Toast.makeText(getActivity(),
                        CREAUtils.getStringByResourceID(getActivity(), "2397", R.string.email_sent_failed),
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Handles a completed HTTP exchange. Success is judged from the body, by an error code id of
     * 200, not from the transport result.
     */
    private class EmailResponseListener implements APIResponseListener {

        @Override
        public void onResponse(String response) {

            if (getActivity() != null && !getActivity().isFinishing()) {

                // Parses the body as a BaseResponse using the app's date format; a null result or
                // a missing error code counts as failure.
                JsonParser emailResponseParser = new JsonParser(BaseResponse.class,CREAUtils.getDateFormat(getActivity()));
                BaseResponse emailResponse = (BaseResponse) emailResponseParser.parse(response);

                Logger.json(response);

                // On success the sender details are saved, a confirmation toast is shown and the
                // host activity is finished.
                if (emailResponse != null && emailResponse.ErrorCode != null && emailResponse.ErrorCode.Id==200) {
                    CREAPreference prefs = CREAPreference.getInstance(getActivity());
                    prefs.saveEmailSenderName(mFirstName.getText().toString());
                    prefs.saveEmailSenderLastName(mLastName.getText().toString());
                    prefs.saveEmailSenderAddress(mEmail.getText().toString());

                    Toast.makeText(getActivity(),
                            CREAUtils.getStringByResourceID(getActivity(), "1235", R.string.email_sent_succeed),
                            Toast.LENGTH_SHORT).show();

                    getActivity().finish();
                    if(isRealtorEmail){
                        CREAAnalytics.getInstance(getActivity()).event("Email a REALTOR® sent (by page of origin)", "conversions", "click",
                                "email a realtor® sent");
                    }else{
                        CREAAnalytics.getInstance(getActivity()).event("Email office sent (by page of origin)", "conversions", "click",
                                "email office sent");
                    }
                } else {
                  // The first failure resends the same request type with culture id "1" in place
                  // of the user's language; a second failure shows the failure toast.
                  if (!isThisSecondTry){
                	  isThisSecondTry = true;
                      if (currentEmailType.equals(emailType_Realtor)) {
                          performRealtorRequest("1");
                      }else{
                          performOfficeRequest("1");
                      }
                  }else{
                    Toast.makeText(getActivity(),
                            CREAUtils.getStringByResourceID(getActivity(), "2397", R.string.email_sent_failed),
                            Toast.LENGTH_SHORT).show();
                  }
                  
                    
                }
            }
            // Runs on every response path, including responses that arrive after the activity has
            // gone, so the button the perform methods disabled is enabled again.
            mSubmit.setEnabled(true);
        }
    }

}
