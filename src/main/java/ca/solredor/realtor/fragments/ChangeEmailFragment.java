/*
 * Lets a signed-in user replace their account email: the form sends the current and new address
 * through Consumer.syncEmail, and the outcome arrives later as events in onEvent. A failed sync
 * (code -1) shows the server's error message and details in a dialog, while a successful one (code
 * 0) stores the new address on the current Consumer and logs out. A successful logout returns the
 * app to guest state and flips to the confirmation screen, whose done button opens HomeActivity
 * and closes this activity.
 */
package ca.solredor.realtor.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;
import android.widget.ViewFlipper;

import ca.solredor.creaservice.core.CreaLoginManager;
import ca.solredor.creaservice.core.Database.ResourceDatabaseUtils;
import ca.solredor.creaservice.core.model.database.Resource;
import ca.solredor.creaservice.core.model.events.CreaEvent;
import ca.solredor.creaservice.core.model.social.Consumer;
import ca.solredor.creaservice.core.requests.SyncModel;
import ca.solredor.creaservice.core.responses.SyncResponse;
import ca.solredor.realtor.R;
import ca.solredor.realtor.activities.HomeActivity;
import ca.solredor.realtor.utils.ValidationHelper;
import ca.solredor.realtor.views.CREAResourceButton;
import ca.solredor.realtor.views.CREAResourceEditText;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

// Send the request to change the user email and provide a confirmation screen afterwards
public class ChangeEmailFragment extends BaseFragment {

    private CREAResourceButton submitButton;
    private ViewFlipper viewFlipper;
    private CREAResourceButton doneButton;
    private CREAResourceEditText newEmail;
    private CREAResourceEditText oldEmail;
    private View loadingView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_change_email, container, false);
        initViews(view);
        initListeners(view);
        return view;
    }

    private void initListeners(View view) {
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(isValid()) {
                    // Sends the stored email and the new address; the loading view stays up until
                    // onEvent receives a sync or logout result.
                    Consumer.getCurrent(getContext()).syncEmail(getContext(), Consumer.getCurrent(getContext()).user.email, newEmail.getText().toString());
                    loadingView.setVisibility(View.VISIBLE);
                }
            }
        });

        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing the hosting activity keeps the back button from returning to this
                // flow.
                Intent i = new Intent(getContext(), HomeActivity.class);
                startActivity(i);
                getActivity().finish();
            }
        });
    }

    private void initViews(View view) {
        submitButton = (CREAResourceButton) view.findViewById(R.id.change_email_submit_button);
        viewFlipper = (ViewFlipper) view.findViewById(R.id.change_email_viewflipper);
        doneButton = (CREAResourceButton) view.findViewById(R.id.change_email_done);
        // isValid requires the text in the oldEmail field to match the text in newEmail.
        oldEmail = (CREAResourceEditText) view.findViewById(R.id.change_email_text);
        newEmail = (CREAResourceEditText) view.findViewById(R.id.change__old_email_text);
        loadingView = view.findViewById(R.id.loading_view);
    }

    @Override
    public void onEvent(CreaEvent e) {
        if(e instanceof SyncModel.SyncEvent) {
            SyncModel.SyncEvent event = (SyncModel.SyncEvent) e;
            // Code -1 is the failure path and code 0 the success path; other codes are ignored and
            // the loading view keeps showing.
            if (event.getCode() == -1) {
                loadingView.setVisibility(View.GONE);
                if (event.getData() instanceof SyncResponse) {
                    SyncResponse response = (SyncResponse) event.getData();
                    // The raw response must be a JSON object with errorMessage and errorDetails
                    // members. toString() on a JSON string keeps its quotes, so they are stripped
                    // before display.
                    JsonElement jelement = new JsonParser().parse(response.response);
                    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                    builder.setCancelable(true).setTitle(jelement.getAsJsonObject().get("errorMessage").toString().replace("\"","")).setMessage(jelement.getAsJsonObject().get("errorDetails").toString().replace("\"","")).setPositiveButton("OK",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialogInterface, int i) {
                                }
                            });
                    AlertDialog alertDialog = builder.create();
                    alertDialog.show();
                }
                // Also shows a toast with the text of resource 4030 when that resource exists in
                // the local database.
                Resource r = ResourceDatabaseUtils.getResourceById(getContext(), "4030");
                if(r != null) {
                    Toast.makeText(getContext(), r.Value, Toast.LENGTH_SHORT).show();
                }
            } else if (event.getCode() == 0) {
                // The new address is saved locally before logging out, and the logout result
                // returns as a LogoutEvent handled below.
                Consumer c = Consumer.getCurrent(getContext());
                c.user.email = newEmail.getText().toString();
                c.save(getContext());
                CreaLoginManager.getInstance(getActivity().getApplicationContext()).logout();
            }
        }
        if(e instanceof CreaLoginManager.LogoutEvent) {
            loadingView.setVisibility(View.GONE);
            // Only a successful logout leads to the confirmation; otherwise the user stays on the
            // form and sees a toast.
            if(e.getCode() == 0) {
                // The app is a guest again, as after the settings' Sign Out.
                PreferencesGeneralFragment.restoreGuest(getContext());
                showConfiramtionScreen();
            } else {
                Toast.makeText(getContext(), "Could not Logout", Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void showConfiramtionScreen() {
        // Child index 1 of the ViewFlipper is the confirmation screen.
        viewFlipper.setDisplayedChild(1);
    }

    public boolean isValid() {
        // Collecting results in a list runs every validator, not stopping at the first failure as
        // && would; any false makes the form invalid.
        List<Boolean> validList = new ArrayList<Boolean>();
        validList.add(
                ValidationHelper.validate(newEmail, ValidationHelper.EMPTY_TEXT_VALIDATOR)
        );
        validList.add(
                ValidationHelper.validate(newEmail, ValidationHelper.EMPTY_EMAIL_VALIDATOR)
        );
        validList.add(
                ValidationHelper.validate(oldEmail, new ValidationHelper.MatchValidator(newEmail.getText().toString(), "2733"))
        );

        return !validList.contains(false);
    }
}
