/*
 * A dialog form that emails a listing to a friend. onCreateView reads the listing ids from the
 * arguments, then initView binds the views and pre-fills the sender fields from preferences.
 * initListener wires submit, cancel, the sender-field watchers and the detail toggle, and setupUI
 * hides the keyboard on touches outside text boxes. On submit, validate builds the error text. A
 * signed-in user who checks "include notes" without having it enabled first confirms it in a
 * dialog, and then performFriendRequest fills friendParameters and sends the request.
 * EmailResponseListener handles the reply, and the submit button stays disabled while a request is
 * pending.
 */
package ca.solredor.realtor.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.SwitchCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import ca.solredor.creaservice.core.model.Listing;
import ca.solredor.creaservice.core.model.social.Consumer;
import ca.solredor.creaservice.core.requests.EmailFriendRequest;
import ca.solredor.creaservice.core.responses.BaseResponse;
import ca.solredor.realtor.R;
import ca.solredor.realtor.analytics.CREAAnalytics;
import ca.solredor.realtor.analytics.CREAListingAnalytics;
import ca.solredor.realtor.utils.CREAPreference;
import ca.solredor.realtor.utils.CREAUtils;
import ca.solredor.realtor.views.CREAResourceTextView;

import com.crittercism.app.Crittercism;
import com.orhanobut.logger.Logger;
import com.lanneto.joomo.api.APIResponseErrorListener;
import com.lanneto.joomo.api.APIResponseGlobalErrorListener;
import com.lanneto.joomo.api.APIResponseListener;
import com.lanneto.joomo.parser.JsonParser;
import com.lanneto.joomo.utils.Utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class EmailFriendFragment extends DialogFragment {
    private static String TAG = EmailFriendFragment.class.getSimpleName();
    /**
     * True when opened from favourites: the subject uses a resource id and cancel dismisses the
     * dialog instead of going back.
     */
    private boolean fromFav;

    private Button mSubmit;
    private Button mCancel;
    private EditText mName;
    private EditText mEmail;
    private EditText mReceiver;
    private SwitchCompat mCC;
    private SwitchCompat mShareIncludeNotes;
    private TextView mTitle;
    private TextView mLearn;
    private TextView mLearnDetails;
    private View includeNoteslayout;
    /**
     * One parameters object is reused for every send, so values set by an earlier send stay until
     * overwritten.
     */
    private EmailFriendRequest.EmailFriendParameters friendParameters = new EmailFriendRequest.EmailFriendParameters();

    private String mPropertyId;
    private String mAddress;
    private String mReferenceNumber;
    /**
     * Filled by validate and shown in the error dialog when the form is incomplete.
     */
    private String mValidationMsg;

    private CREAResourceTextView mSubject;
    private Listing mListing;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_email_friend, container, false);

        // Reset first so that missing arguments mean non-favourite mode.
        fromFav = false;

        Bundle extras = getArguments();
        if (extras != null) {
            mPropertyId = extras.getString("email_property_id");
            mAddress = extras.getString("email_property_address");
            mReferenceNumber = extras.getString("email_reference_number");
            fromFav = extras.getBoolean("favourite_mode");
            // The analytics event is recorded only in favourite mode.
            if (extras.getBoolean("favourite_mode"))
                CREAAnalytics.getInstance(getActivity()).event("email friend", "other", "click", "My Favourites - Share");
        }

        initView(v);
        initListener();

        // Set up touch listener for non-text box views to hide keyboard.
        setupUI(v.findViewById(R.id.fragment_email_friend_top_layout_id));

        setViewData();

        return v;
    }

    /**
     * Guests never see the notes switch and it is forced off, so shareNotes is sent as false.
     * Signed-in users get the stored NotesInclude flag, with null read as off.
     */
    private void setViewData() {
        if (Consumer.getCurrent(getContext()).isGuest()) {
            includeNoteslayout.setVisibility(View.GONE);
            mShareIncludeNotes.setChecked(false);
        } else {
            Consumer consumer = Consumer.getCurrent(getContext());
            includeNoteslayout.setVisibility(View.VISIBLE);
            mShareIncludeNotes.setChecked(consumer.user.NotesInclude != null && consumer.user.NotesInclude);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Crittercism.leaveBreadcrumb("Email Friend screen");
    }

    /**
     * Setting up views and initial values
     *
     * @param v parent view
     */
    private void initView(View v) {
        mSubmit = (Button) v.findViewById(R.id.email_submit);
        mCancel = (Button) v.findViewById(R.id.email_cancel);
        mName = (EditText) v.findViewById(R.id.email_name);
        mEmail = (EditText) v.findViewById(R.id.email_address);
        mReceiver = (EditText) v.findViewById(R.id.email_destination);
        mCC = (SwitchCompat) v.findViewById(R.id.email_cc);
        mShareIncludeNotes = (SwitchCompat) v.findViewById(R.id.share_include_notes);
        includeNoteslayout = v.findViewById(R.id.share_include_notes_layout);
        mSubject = (CREAResourceTextView) v.findViewById(R.id.email_subject);
        mTitle = (TextView) v.findViewById(R.id.email_title);
        mLearn = (TextView) v.findViewById(R.id.email_learn);
        mLearnDetails = (TextView) v.findViewById(R.id.email_learn_details);

        // The title is set here only on tablets; other layouts keep their own title text.
        if (CREAUtils.isTablet(getActivity())) {
            String title = CREAUtils.getStringByResourceID(getActivity(),
                    "2212", R.string.email_friend_title);
            mTitle.setText(title);
        }

        // Outside favourite mode the subject is built as subject text, then the reference label
        // and number in parentheses.
        if (fromFav) {
            mSubject.setResourceId("4076");
        } else {
            mSubject.setText(CREAUtils.getStringByResourceID(getActivity(),
                    "2213",
                    R.string.email_friend_subject) +
                    " (" + CREAUtils.getStringByResourceID(getActivity(),
                    "1944") + ": " +
                    mReferenceNumber + ")");
        }

        // Pre-fills the sender fields with the last saved values; empty saved values leave the
        // fields as they are.
        CREAPreference pref = CREAPreference.getInstance(getActivity());

        String name = pref.getEmailSenderName();
        if (!TextUtils.isEmpty(name)) mName.setText(name);

        String email = pref.getEmailSenderAddress();

        if (!TextUtils.isEmpty(email)) mEmail.setText(email);

    }

    private void initListener() {

        mSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // This event is recorded on each tap, before validation.
                CREAAnalytics.getInstance(getActivity()).event("Email a Friend sent (by page of origin)", "conversions", "email", "email a friend sent");

                // A signed-in user who checks the switch while the stored flag is not true is
                // asked first; every other valid case sends at once.
                if (validate()) {
                    if (!Consumer.getCurrent(getContext()).isGuest()) {
                        if (!Boolean.TRUE.equals(Consumer.getCurrent(getContext()).user.NotesInclude) && mShareIncludeNotes.isChecked()) {
                            AlertDialog dialog = new AlertDialog.Builder(getActivity())
                                    .setPositiveButton(CREAUtils.getStringByResourceID(getActivity(),
                                            "1202",
                                            R.string.ok),
                                            new DialogInterface.OnClickListener() {

                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    // Confirming stores NotesInclude on the user and
                                                    // syncs it before sending, so the switch is checked
                                                    // by default next time.
                                                    Consumer consumer = Consumer.getCurrent(getContext());
                                                    consumer.user.NotesInclude = true;
                                                    consumer.syncCommunicationData(getActivity());
                                                    performFriendRequest();
                                                    dialog.dismiss();
                                                }

                                            })
                                    .setNegativeButton(CREAUtils.getStringByResourceID(getActivity(),
                                            "103",
                                            R.string.cancel),
                                            new DialogInterface.OnClickListener() {

                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    // Cancelling only skips saving the preference; the
                                                    // email is still sent with the switch state as it
                                                    // is.
                                                    performFriendRequest();
                                                    dialog.dismiss();
                                                }

                                            })
                                    .create();

                            dialog.setTitle(CREAUtils.getStringByResourceID(getActivity(),
                                    "4221",
                                    R.string.email_validate_dialog_title));

                            dialog.setMessage(CREAUtils.getStringByResourceID(getActivity(),
                                    "4222",
                                    R.string.email_validate_dialog_title));
                            dialog.show();
                        } else
                            performFriendRequest();
                    } else
                        performFriendRequest();
                } else {
                    // Shows the text built by validate, listing the missing fields.
                    AlertDialog dialog = new AlertDialog.Builder(getActivity()).create();

                    dialog.setTitle(CREAUtils.getStringByResourceID(getActivity(),
                            "2295",
                            R.string.email_validate_dialog_title));

                    dialog.setMessage(mValidationMsg);

                    dialog.setButton(AlertDialog.BUTTON_NEUTRAL, CREAUtils.getStringByResourceID(getActivity(),
                                    "1202",
                                    R.string.ok),
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }

                            });
                    dialog.show();
                }
            }
        });

        // The cancel button gets a handler only on tablets.
        if (CREAUtils.isTablet(getActivity()))
            mCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (fromFav)
                        dismiss();
                    else
                        getActivity().onBackPressed();
                }
            });

        mName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The name is saved on every change, so preferences hold the typed value even when
                // nothing is sent.
                CREAPreference.getInstance(getActivity()).saveEmailSenderName(mName.getText().toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        mEmail.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The address is saved untrimmed on each change; a successful send saves it again
                // trimmed.
                CREAPreference.getInstance(getActivity()).saveEmailSenderAddress(mEmail.getText().toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Toggles the detail text and flips the arrow drawable to match; the event is recorded
        // only when the details open.
        mLearn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mLearnDetails.getVisibility() == View.VISIBLE) {
                    mLearnDetails.setVisibility(View.GONE);
                    mLearn.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_grey_bottom, 0);

                } else {
                    mLearnDetails.setVisibility(View.VISIBLE);
                    mLearn.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_grey_top, 0);
                    CREAAnalytics.getInstance(getActivity()).event("Saved Search Executed", "navigation", "click", "Saved Search Executed");
                }
            }
        });
        // Records an analytics event on each toggle; the switch state itself is read only at send
        // time.
        mCC.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                CREAAnalytics.getInstance(getActivity()).event("Email a Friend send copy clicked", "conversions", "email", "email a friend send copy clicked");
            }
        });
    }

    /*
     * Setting up touch listener for non-text box views to hide keyboard
     */
    public void setupUI(View view) {

        // Walks the view tree recursively from the given root. Every view that is not an EditText
        // gets a listener that hides the keyboard.
        if (!(view instanceof EditText)) {
            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    Utils.hideKeyboad(getActivity(), v);
                    // Returning false leaves the touch unconsumed, so the views still handle their
                    // own clicks.
                    return false;
                }
            });
        }

        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {

                View innerView = ((ViewGroup) view).getChildAt(i);

                setupUI(innerView);
            }
        }

    }

    /**
     * validate form value before submitting
     *
     * @return true if all fields are filled, else false
     */
    private boolean validate() {

        // Checks only that the three fields are not empty; address format is not checked here.
        boolean valid = true;

        // Literal backslash-n sequences are removed from the header text before field names are
        // appended.
        mValidationMsg = CREAUtils.getStringByResourceID(getActivity(),
                "2303",
                R.string.email_validate_dialog_content).replace("\\n", "");

        if (TextUtils.isEmpty(mName.getText())) {
            valid = false;
            mValidationMsg += CREAUtils.getStringByResourceID(getActivity(),
                    "501",
                    R.string.email_validate_dialog_name);
        }
        if (TextUtils.isEmpty(mEmail.getText())) {
            // Names after the first are joined with " , ". For example, with name and recipient
            // empty the text is header + name label + " , " + recipient label; with only email and
            // recipient empty, the email label follows the header with no separator.
            mValidationMsg += (valid ? "" : " , ") + CREAUtils.getStringByResourceID(getActivity(),
                    "2304",
                    R.string.email_validate_dialog_email);
            valid = false;
        }
        if (TextUtils.isEmpty(mReceiver.getText())) {
            mValidationMsg += (valid ? "" : " , ") + CREAUtils.getStringByResourceID(getActivity(),
                    "2305",
                    R.string.email_validate_dialog_dest_email);
            valid = false;
        }

        return valid;

    }

    /**
     * set values from views and perform request to the API
     */
    public void performFriendRequest() {

        // The sender name goes as typed, while both addresses are trimmed and URL-encoded as
        // UTF-8. UTF-8 is a charset every Java platform must support.
        friendParameters.setSenderName(mName.getText().toString());
        try {
            friendParameters.setSenderEmailAddress(URLEncoder.encode(mEmail.getText().toString().trim(), "UTF-8"));
            friendParameters.setRecipientEmailAddress(URLEncoder.encode(mReceiver.getText().toString().trim(), "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        friendParameters.setCCSender(mCC.isChecked());
        friendParameters.setPropertyId(mPropertyId);
        friendParameters.setReferenceNumber(mReferenceNumber);
        friendParameters.setShareNotes(mShareIncludeNotes.isChecked());

        // The stored default language index is sent plus one, so index 0 is sent as "1".
        int cultureID = CREAPreference.getInstance(getContext()).getDefaultLanguage() + 1;

        friendParameters.setCultureId(String.valueOf(cultureID));


        // Expects the email_property_id argument to be present. A comma in it selects the
        // multi-agent form of the request.
        boolean isMultiAgentAgency = mPropertyId.contains(",");
        EmailFriendRequest request = new EmailFriendRequest(isMultiAgentAgency);


        // Only signed-in users get the signed-in flag, application mode, uid and a display name
        // with spaces removed.
        if (!Consumer.getCurrent(getContext()).isGuest()) {
            friendParameters.setSignedIn(!Consumer.getCurrent(getContext()).isGuest());
            friendParameters.setApplicationMode(CREAPreference.getInstance(getContext()).getMode() == CREAPreference.MODE.RESIDENTIAL ? "Residential" : "Commercial");
            friendParameters.setUid(Consumer.getCurrent(getContext()).gigyaUID);
            friendParameters.setDisplayName(mName.getText().toString().replace(" ", ""));
        }

        // Multi-agent requests set the same mode, uid and display name even for guests.
        if (isMultiAgentAgency) {
            friendParameters.setApplicationMode(CREAPreference.getInstance(getContext()).getMode() == CREAPreference.MODE.RESIDENTIAL ? "Residential" : "Commercial");
            friendParameters.setUid(Consumer.getCurrent(getContext()).gigyaUID);
            friendParameters.setDisplayName(mName.getText().toString().replace(" ", ""));
        }

        // Listing analytics are reported only when mListing is set.
        if (mListing != null) {
            String userID = Consumer.getCurrent(getContext()).isGuest() ? Consumer.getCurrent(getContext()).UID : Consumer.getCurrent(getContext()).gigyaUID;
            CREAListingAnalytics.getInstance(getContext()).reportAnalytics(mListing, "email_friend");
        }
        request.setEmailFriendParameters(friendParameters);

        // Disabled until a response or an error arrives, so repeated taps cannot send duplicates.
        mSubmit.setEnabled(false);
        // The host activity is cast to the global error listener, so it must implement
        // APIResponseGlobalErrorListener.
        request.request(getActivity(), new EmailResponseListener(), new APIResponseErrorListener() {
            @Override
            public void onError(boolean isHandledGlobally, String msg, int errorCode, String response) {
                Log.d(TAG, msg);
                mSubmit.setEnabled(true);
            }
        }, (APIResponseGlobalErrorListener) getActivity());
    }

    /**
     * Handles the response of the email request
     */
    private class EmailResponseListener implements APIResponseListener {

        @Override
        public void onResponse(String response) {

            // Skips all handling once the activity is gone or finishing, since the code below
            // needs it for resources, preferences and toasts.
            if (getActivity() != null && !getActivity().isFinishing()) {

                BaseResponse baseResponse = new JsonParser<>(BaseResponse.class, CREAUtils.getDateFormat(getActivity())).parse(response);
                Logger.json(response);
                // Only a parsed reply whose ErrorCode Id is 200 counts as sent; a parse failure or
                // any other code shows the failure toast.
                if (baseResponse != null && baseResponse.ErrorCode != null && baseResponse.ErrorCode.Id == 200) {
                    CREAPreference pref = CREAPreference.getInstance(getActivity());
                    pref.saveEmailSenderName(mName.getText().toString());
                    pref.saveEmailSenderAddress(mEmail.getText().toString().trim());

                    Toast
                            .makeText(getActivity(),
                                    CREAUtils.getStringByResourceID(getActivity(),
                                            "1235",
                                            R.string.email_sent_succeed),
                                    Toast.LENGTH_SHORT)
                            .show();
                    // Success closes the whole host activity, not just this dialog; the analytics
                    // calls after it still use the same activity.
                    getActivity().finish();
                    if (mCC.isChecked()) {
                        CREAAnalytics.getInstance(getActivity()).event("Email a Friend send copy sent", "conversions", "email", "email a friend send copy sent");
                    }
                    CREAAnalytics.getInstance(getActivity()).event("Email a Friend sent (by page of origin)", "conversions", "email", "email a friend sent");
                } else
                    Toast.makeText(getActivity(),
                            CREAUtils.getStringByResourceID(getActivity(),
                                    "2397",
                                    R.string.email_sent_failed),
                            Toast.LENGTH_SHORT)
                            .show();

                // Re-enabled on both outcomes, so the user can retry after a failure.
                mSubmit.setEnabled(true);

            }
        }
    }

}
