/*
 * Shows a dialog version of the unsubscribe form that opens directly on the reasons page and
 * offers a cancel button that dismisses it. Submitting checks that at least one of six reason
 * checkboxes is ticked, then builds a comma-joined reason string on the shared Consumer, shows a
 * loading view and starts a communication sync. The three mail checkboxes are loaded from the
 * consumer and kept mutually exclusive, but the submit handler does not copy them back, so only
 * the reasons are sent. The instance registers with the default EventBus between onStart and
 * onStop and receives sync results on the main thread, then marks the form saved and saves the
 * consumer locally.
 */
package ca.solredor.realtor.fragments;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Toast;
import android.widget.ViewFlipper;

import ca.solredor.creaservice.core.Database.ResourceDatabaseUtils;
import ca.solredor.creaservice.core.model.database.Resource;
import ca.solredor.creaservice.core.model.events.CreaEvent;
import ca.solredor.creaservice.core.model.social.Consumer;
import ca.solredor.creaservice.core.requests.SyncModel;
import ca.solredor.realtor.R;
import ca.solredor.realtor.utils.CREAUtils;
import ca.solredor.realtor.views.CREAResourceButton;
import ca.solredor.realtor.views.CREAResourceCheckBox;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class UnsubscribeTabletFragment extends DialogFragment implements CompoundButton.OnCheckedChangeListener {

    private CREAResourceCheckBox unsubscribeEmailCheckbox1;
    private CREAResourceCheckBox unsubscribeEmailCheckbox2;
    private CREAResourceCheckBox unsubscribeEmailCheckbox3;
    private CREAResourceCheckBox unsubscribeEmailCheckboxConfirmation1;
    private CREAResourceCheckBox unsubscribeEmailCheckboxConfirmation2;
    private CREAResourceCheckBox unsubscribeEmailCheckboxConfirmation3;
    private CREAResourceCheckBox unsubscribeEmailCheckboxConfirmation4;
    private CREAResourceCheckBox unsubscribeEmailCheckboxConfirmation5;
    private CREAResourceCheckBox unsubscribeEmailCheckboxConfirmation6;
    private CREAResourceButton submitButton;
    private CREAResourceButton submitButton2;
    private CREAResourceButton unsubscribeCancelButton;
    /**
     * Public, unlike the other view fields, so code holding this fragment can change the displayed
     * page.
     */
    public ViewFlipper usViewFlipper;
    /**
     * Set once a sync event has switched the submit label to its saved text, and cleared by any
     * later change to a reason checkbox.
     */
    private boolean isSavedFlag = false;
    private Consumer consumer;
    private View loadingView;
    private String unsubscriptReason;



    public UnsubscribeTabletFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_unsubscribe_email, container, false);

        // initView runs first because the listeners in initListeners use the views and the
        // consumer it assigns.
        initView(view);
        initListeners(view);
        return view;
    }


    private void initListeners(View view) {

        // submitButton is looked up in initView but gets no listener here, since the dialog
        // already starts on the reasons page.
        submitButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no reason ticked, the non-cancelable alert below is shown instead and
                // nothing is sent.
                if (unsubscribeConfirmationCheck()) {
                    // Guest consumers get no response to the click: the loading view stays hidden
                    // and no sync starts.
                    if (!consumer.isGuest()) {

                        loadingView.setVisibility(View.VISIBLE);


                        // Only the reason string is written before syncing; CREAMailUpdates and
                        // REALTORMailUpdates keep the values loaded in initView.
                        buildReason();
                        consumer.syncCommunicationData(getActivity());

                    }
                } else {
                    // show a dialog asking the user for at least one selection

                    AlertDialog alertDialog = new AlertDialog.Builder(getContext())
                            .setTitle(CREAUtils.getStringByResourceID(getContext(), "2852", "Unsubscribe"))
                            .setMessage(CREAUtils.getStringByResourceID(getContext(), "716", "Please select at least one option"))
                            .setCancelable(false)
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                // The empty handler only lets OK close the alert.
                                public void onClick(DialogInterface dialog, int whichButton) {
                                }
                            })
                            .create();

                    alertDialog.show();

                }
            }
        });



        // Box 3 is exclusive with boxes 1 and 2: ticking 1 or 2 clears 3, and ticking 3 clears
        // both 1 and 2.
        unsubscribeEmailCheckbox1.setOnClickListener( new View.OnClickListener(){
            @Override
            public  void onClick(View view){
                if ( unsubscribeEmailCheckbox1.isChecked()){
                    unsubscribeEmailCheckbox3.setChecked(false);
                }
            }});

        unsubscribeEmailCheckbox2.setOnClickListener( new View.OnClickListener(){
            @Override
            public  void onClick(View view){
                if ( unsubscribeEmailCheckbox2.isChecked()){
                    unsubscribeEmailCheckbox3.setChecked(false);
                }
            }});

        unsubscribeEmailCheckbox3.setOnClickListener( new View.OnClickListener(){
            @Override
            public  void onClick(View view){
                if ( unsubscribeEmailCheckbox3.isChecked()){
                    unsubscribeEmailCheckbox1.setChecked(false);
                    unsubscribeEmailCheckbox2.setChecked(false);
                }
            }});



        // Each reason checkbox change goes through onCheckedChanged, which restores the save label
        // after a completed save.
        unsubscribeEmailCheckboxConfirmation1.setOnCheckedChangeListener(this);
        unsubscribeEmailCheckboxConfirmation2.setOnCheckedChangeListener(this);
        unsubscribeEmailCheckboxConfirmation3.setOnCheckedChangeListener(this);
        unsubscribeEmailCheckboxConfirmation4.setOnCheckedChangeListener(this);
        unsubscribeEmailCheckboxConfirmation5.setOnCheckedChangeListener(this);
        unsubscribeEmailCheckboxConfirmation6.setOnCheckedChangeListener(this);


        unsubscribeCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the dialog without syncing; any reasons already ticked are dropped with
                // the view.
                dismiss();
            }
        });


    }



    /**
     * Returns true when any of the six reason boxes is ticked.
     */
    private boolean unsubscribeConfirmationCheck() {

        return unsubscribeEmailCheckboxConfirmation1.isChecked() || unsubscribeEmailCheckboxConfirmation2.isChecked()
                || unsubscribeEmailCheckboxConfirmation3.isChecked()
                || unsubscribeEmailCheckboxConfirmation4.isChecked()
                || unsubscribeEmailCheckboxConfirmation5.isChecked()
                || unsubscribeEmailCheckboxConfirmation6.isChecked();

    }

    /**
     * Ticked codes are joined in order, and a single leading comma is trimmed when code 1 is not
     * ticked. For example, 3 and 6 give ",3,6" and then "3,6", while 1 alone gives "1".
     */
    private void buildReason() {

        unsubscriptReason = "";
        if (unsubscribeEmailCheckboxConfirmation1.isChecked()) {
            unsubscriptReason += "1";
        }

        if (unsubscribeEmailCheckboxConfirmation2.isChecked()) {
            unsubscriptReason += ","+"2";
        }

        if (unsubscribeEmailCheckboxConfirmation3.isChecked()) {
            unsubscriptReason += ","+"3";
        }

        if (unsubscribeEmailCheckboxConfirmation4.isChecked()) {
            unsubscriptReason += ","+"4";
        }

        if (unsubscribeEmailCheckboxConfirmation5.isChecked()) {
            unsubscriptReason += ","+"5";
        }

        if (unsubscribeEmailCheckboxConfirmation6.isChecked()) {
            unsubscriptReason += ","+"6";
        }
        if (unsubscriptReason.startsWith(",")) {
            unsubscriptReason = unsubscriptReason.substring(1);
        }
        // Stored on consumer.user so the sync started right after this call carries it.
        this.consumer.user.UnsubReasons = unsubscriptReason;
        Log.d("UnsubscribeEmailFragmen", unsubscriptReason);

    }




    private void initView(View view) {
        // The Consumer fetched here is shared by the submit handler, buildReason and onEvent.
        this.consumer = Consumer.getCurrent(this.getActivity());
        loadingView = view.findViewById(R.id.loading_view);
        usViewFlipper = (ViewFlipper) view.findViewById(R.id.unsubscribe_flipper);
        unsubscribeCancelButton = (CREAResourceButton) view.findViewById(R.id.unsubscribe_cancel_button);
        submitButton = (CREAResourceButton) view.findViewById(R.id.unsubscribe_email_button);
        submitButton2 = (CREAResourceButton) view.findViewById(R.id.unsubscribe_email_button_2);
        unsubscribeEmailCheckbox1 = (CREAResourceCheckBox) view.findViewById(R.id.unsubscribe_email_checkbox_1);
        unsubscribeEmailCheckbox2 = (CREAResourceCheckBox) view.findViewById(R.id.unsubscribe_email_checkbox_2);
        unsubscribeEmailCheckbox3 = (CREAResourceCheckBox) view.findViewById(R.id.unsubscribe_email_checkbox_3);
        // Copies the stored mail flags into boxes 1 and 2; an exception is printed and the boxes
        // stay as inflated.
        try {
            unsubscribeEmailCheckbox1.setChecked( this.consumer.CREAMailUpdates);
            unsubscribeEmailCheckbox2.setChecked( this.consumer.REALTORMailUpdates);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        unsubscribeEmailCheckboxConfirmation1 = (CREAResourceCheckBox) view.findViewById(R.id.unsubscribe_email_checkbox_confirmation_1);
        unsubscribeEmailCheckboxConfirmation2 = (CREAResourceCheckBox) view.findViewById(R.id.unsubscribe_email_checkbox_confirmation_2);
        unsubscribeEmailCheckboxConfirmation3 = (CREAResourceCheckBox) view.findViewById(R.id.unsubscribe_email_checkbox_confirmation_3);
        unsubscribeEmailCheckboxConfirmation4 = (CREAResourceCheckBox) view.findViewById(R.id.unsubscribe_email_checkbox_confirmation_4);
        unsubscribeEmailCheckboxConfirmation5 = (CREAResourceCheckBox) view.findViewById(R.id.unsubscribe_email_checkbox_confirmation_5);
        unsubscribeEmailCheckboxConfirmation6 = (CREAResourceCheckBox) view.findViewById(R.id.unsubscribe_email_checkbox_confirmation_6);
        // start directly on the confirmation page
        usViewFlipper.setDisplayedChild(1);
    }


    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        resetSaveButton();
    }

    /**
     * Restores the save label only once per save, because the flag is cleared immediately
     * afterward.
     */
    private void resetSaveButton() {
        if (isSavedFlag) {
            submitButton2.setText(CREAUtils.getStringByResourceID(getActivity(), "2606", R.string.preferences_save_changes_title));
            isSavedFlag = false;
        }
    }


    /**
     * Sticky delivery means the most recent sticky CreaEvent already posted is handed over when
     * register runs in onStart, and MAIN keeps view updates on the UI thread.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(CreaEvent event) {
        if (event instanceof SyncModel.SyncEvent) {

            // For a code of -1, the text of resource "4030" is toasted if that resource exists.
            // The rest runs for any SyncEvent code.
            if (event.getCode() == -1) {
                Resource resSync = ResourceDatabaseUtils.getResourceById(getContext(), "4030");
                if (resSync != null) {
                    Toast.makeText(getContext(), resSync.Value, Toast.LENGTH_SHORT).show();
                }
            }
            // Switches the button to its saved label, saves the consumer locally and hides the
            // loading view shown at submit.
            isSavedFlag = true;
            submitButton2.setText(CREAUtils.getStringByResourceID(getActivity(), "1195", R.string.preferences_changes_saved));
            this.consumer.save(getActivity());
            loadingView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
       // Registration lasts only while the fragment is started, so sync events posted after onStop
       // are not handled by this instance.
       EventBus.getDefault().register(this);
    }



    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);

    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Window.setLayout takes pixels, so the dialog window is fixed at 300 by 300 pixels
        // whatever the screen density.
        dialog.getWindow().setLayout(300, 300);
        return dialog;
    }
}
