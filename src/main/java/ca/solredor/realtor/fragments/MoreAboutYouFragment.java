/*
 * Collects a new account's answers about what they are and what listings they want, stores them on
 * the current Consumer, and syncs them before opening HomeActivity. setupUI fills three spinners
 * from lookup lists and tries to restore the stored Interested and Buyer values. The continue
 * button writes the selected positions and the opt-in timestamps onto the Consumer and calls
 * syncField. onEvent then hides the loader, saves the Consumer after a successful SyncEvent, and
 * leaves for HomeActivity when the saved field name includes "More_About_You". The host activity
 * is the SocialPresenter, and it also receives a cancel callback that syncs only the
 * "More_About_You" marker.
 */
package ca.solredor.realtor.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.Toast;

import ca.solredor.creaservice.core.CreaLoginManager;
import ca.solredor.creaservice.core.Database.ResourceDatabaseUtils;
import ca.solredor.creaservice.core.model.database.LookupItem;
import ca.solredor.creaservice.core.model.database.Resource;
import ca.solredor.creaservice.core.model.events.CreaEvent;
import ca.solredor.creaservice.core.model.social.Consumer;
import ca.solredor.creaservice.core.model.social.OptInOut;
import ca.solredor.creaservice.core.requests.SyncModel;
import ca.solredor.creaservice.core.utils.CreaServiceUtils;
import ca.solredor.realtor.R;
import ca.solredor.realtor.activities.HomeActivity;
import ca.solredor.realtor.activities.LoginActivity;
import ca.solredor.realtor.adapters.CreaSpinnerAdapter;
import ca.solredor.realtor.analytics.CREAAnalytics;
import ca.solredor.realtor.common.SocialFooterInterface;
import ca.solredor.realtor.common.SocialPresenter;
import ca.solredor.realtor.utils.CREAUtils;
import ca.solredor.realtor.views.CREAResourceButton;
import ca.solredor.realtor.views.CreaSpinner;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Asks the user for additional profile information after sign-up.
 */

public class MoreAboutYouFragment extends BaseFragment implements AdapterView.OnItemSelectedListener, CompoundButton.OnCheckedChangeListener {

    private CREAResourceButton continueButton;
    private CreaSpinner iAmSpinner;
    private CreaSpinner listingsTypesSpinner;
    private CreaSpinner lookingForSpinner;

    /**
     * Assigned in onAttach; it supplies the loader, footer control, navigation and the cancel
     * callback.
     */
    private SocialPresenter<LoginActivity.SCREENS> presenter;

    /**
     * Reloaded through Consumer.getCurrent in setupUI and in each click or cancel action. onEvent
     * saves whichever instance was loaded last.
     */
    private Consumer consumer;
    private CREAResourceButton toolbarButton;

    private View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_more_about_you, container, false);

        CREAAnalytics.getInstance(getActivity()).screen("More About You");

        initView(rootView);
        initListeners(rootView);

        setupUI();

        return rootView;
    }

    private void initListeners(View rootView) {
        iAmSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                CREAAnalytics.getInstance(getContext()).event("More About You", "consumer login", "click", "I am " + iAmSpinner.getItemAtPosition(position));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                //Nothing to do in that case    
            }
        });

        listingsTypesSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                CREAAnalytics.getInstance(getContext()).event("More About You", "consumer login", "click", "Show me listings " + listingsTypesSpinner.getItemAtPosition(position));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                //Nothing to do in that case
            }
        });

        lookingForSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                CREAAnalytics.getInstance(getContext()).event("More About You", "consumer login", "click", "I am looking for " + lookingForSpinner.getItemAtPosition(position));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                //Nothing to do in that case
            }
        });


        // On cancel, only the "More_About_You" field is synced, with no extra info. A successful
        // sync reporting that field name also reaches the HomeActivity branch in onEvent.
        presenter.setOnCancelLoginListener(new Runnable() {
            @Override
            public void run() {
                consumer = Consumer.getCurrent(getContext());
                consumer.MoreAboutYou = "Continue";
                consumer.syncField(getContext(), null, "More_About_You");
            }
        });

        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The loader shown here is hidden by onEvent when the SyncEvent arrives.
                presenter.showLoader();
                // Stores selected positions as decimal strings, not the items' Value. For example,
                // the third item gives "2", and no selection gives "-1"
                // (AdapterView.INVALID_POSITION). Buyer and BuyerCom get the same string, as do
                // Interested and InterestedCom.
                String Buyer = String.valueOf(iAmSpinner.getSelectedItemPosition());
                String Buyer_com = String.valueOf(iAmSpinner.getSelectedItemPosition());
                String Interested = String.valueOf(listingsTypesSpinner.getSelectedItemPosition());
                String Interested_com = String.valueOf(listingsTypesSpinner.getSelectedItemPosition());

                // A local time with no zone or offset, formatted with the service's locale.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", CreaServiceUtils.getLocale());
                String currentDateTimeString = sdf.format(Calendar.getInstance().getTime());

                consumer = Consumer.getCurrent(getContext());
                consumer.MoreAboutYou = "Continue";

                consumer.Buyer = Buyer;
                consumer.BuyerCom = Buyer_com;
                consumer.Interested = Interested;
                consumer.InterestedCom = Interested_com;

                // OptInOut is created when absent so the assignments below cannot fail on null.
                // Both opt-ins get the same timestamp, and both opt-outs are cleared to empty
                // strings.
                if (consumer.user.OptInOut == null)
                    consumer.user.OptInOut = new OptInOut();

                consumer.user.OptInOut.optInMarketing = currentDateTimeString;
                consumer.user.OptInOut.optInProduct = currentDateTimeString;
                consumer.user.OptInOut.optOutMarketing = "";
                consumer.user.OptInOut.optOutProduct = "";

                // Carries the "Looking" position, which has no Consumer field set here, plus
                // copies of the two "_com" values.
                Map<String, Object> extraInfo = new HashMap<>();
                extraInfo.put("Looking", String.valueOf(lookingForSpinner.getSelectedItemPosition()));
                extraInfo.put("Buyer_com", Buyer_com);
                extraInfo.put("Interested_com", Interested_com);

                // Syncs the listed field names along with extraInfo. Its result arrives as the
                // SyncEvent handled in onEvent.
                consumer.syncField(getContext(), extraInfo, "More_About_You", "Buyer", "Interested", "REALTOR_mail");
                // Reports a standard or a social sign-up by comparing socialProviders with the
                // SITE Gigya type. socialProviders is dereferenced, so it must be non-null here.
                if (consumer.socialProviders.equals(CreaLoginManager.CreaAccountLoginType.SITE.getGigyaType())) {
                    CREAAnalytics.getInstance(getActivity()).event("login", "consumer login", "click", "standard sign-up completed");
                } else {
                    CREAAnalytics.getInstance(getActivity()).event("login", "consumer login", "click", "social sign-up completed");
                }
            }
        });

        // The footer click presents this same fragment class on the SIGN_UP screen.
        presenter.setFooterOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.presentScreen(MoreAboutYouFragment.class, null, LoginActivity.SCREENS.SIGN_UP);
            }
        });

        // The fragment itself becomes each spinner's item listener. onItemSelected then tells the
        // spinners apart by view id.
        iAmSpinner.setOnItemSelectedListener(this);
        listingsTypesSpinner.setOnItemSelectedListener(this);
        lookingForSpinner.setOnItemSelectedListener(this);
    }

    private void initView(View rootView) {
        toolbarButton = (CREAResourceButton) getActivity().findViewById(R.id.skip_login_button);
        iAmSpinner = (CreaSpinner) rootView.findViewById(R.id.first_time_buyer_status);
        listingsTypesSpinner = (CreaSpinner) rootView.findViewById(R.id.first_time_buyer_listing_type);
        lookingForSpinner = (CreaSpinner) rootView.findViewById(R.id.first_time_buyer_listing_status);
        continueButton = (CREAResourceButton) rootView.findViewById(R.id.social_sign_up_more_info_button);
    }

    private void setupUI() {
        // Each adapter must be set before setSpinnerSelection runs, because that method reads the
        // items through the spinner's adapter.
        List<LookupItem> iAmLabels = CREAUtils.getLookupItemsFromLookupId(getContext(), "20");
        iAmSpinner.setAdapter(new CreaSpinnerAdapter(getActivity(), iAmLabels, false));

        List<LookupItem> listingsTypes = CREAUtils.getLookupItemsFromLookupId(getContext(), "21");
        listingsTypesSpinner.setAdapter(new CreaSpinnerAdapter(getActivity(), listingsTypes, false));

        List<LookupItem> buyerList = CREAUtils.getLookupItemsFromLookupId(getContext(), "27");
        lookingForSpinner.setAdapter(new CreaSpinnerAdapter(getActivity(), buyerList, false));

        // The footer is hidden while this screen is shown.
        presenter.setFooterState(SocialFooterInterface.FOOTER_STATE.GONE);
        // If loading the Consumer or restoring a selection throws, the stack trace is printed and
        // the spinners keep their default selections.
        try {
            consumer = Consumer.getCurrent(getContext());
            setSpinnerSelection(listingsTypesSpinner, consumer.Interested);
            setSpinnerSelection(iAmSpinner, consumer.Buyer);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Scans every item and selects any whose LookupItem.Value equals the stored string, or any
     * String item equal to it ignoring case. The loop does not break, so with two matches the
     * later index wins. A null stored value leaves the selection unchanged.
     */
    private void setSpinnerSelection(Spinner spinner, String interested) {
        if (interested != null) {
            for (int d = 0; d < spinner.getAdapter().getCount(); ++d) {
                Object object = spinner.getAdapter().getItem(d);

                if ((object instanceof LookupItem && ((LookupItem) object).Value.equals(interested)) ||
                        (object instanceof String && ((String) object).equalsIgnoreCase(interested))) {
                    spinner.setSelection(d);

                }
            }
        }
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        initListeners(this.getView());
    }


    @Override
    public void onEvent(CreaEvent ev) {
        super.onEvent(ev);

        if (ev instanceof SyncModel.SyncEvent) {
            // The loader is hidden for every sync result, before the code is checked.
            presenter.hideLoader();
            SyncModel.SyncEvent event = (SyncModel.SyncEvent) ev;

            // Code -1 only shows a toast with the text of resource "4030", and only if that
            // resource is found. The user stays on this screen.
            if (ev.getCode() == -1) {
                Resource res = ResourceDatabaseUtils.getResourceById(getContext(), "4030");
                if (res != null)
                    Toast.makeText(getContext(), res.Value, Toast.LENGTH_SHORT).show();

            } else if (ev.getCode() == 0) {
                if (consumer != null) {
                    // The Consumer is persisted locally only after the server reports code 0.
                    consumer.save(getContext());
                }

                // Only syncs whose field name includes "More_About_You" end the flow. The activity
                // is finished and HomeActivity is started while the fragment is still attached.
                if (event.getSavedFieldName() != null && event.getSavedFieldName().contains("More_About_You")) {
                    getActivity().finish();
                    startActivity(new Intent(getActivity(), HomeActivity.class));
                }

            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            presenter = (SocialPresenter<LoginActivity.SCREENS>) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement SocialPresenter<LoginActivity.SCREENS>");
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        switch (parent.getId()) {
            case R.id.first_time_buyer_listing_type:
                CREAAnalytics.getInstance(getActivity()).event("login", "consumer login", "click", "Show me listings " + ((LookupItem) listingsTypesSpinner.getItemAtPosition(position)).Value);
                break;
            case R.id.first_time_buyer_status:
                CREAAnalytics.getInstance(getActivity()).event("login", "consumer login", "click", "I am " + ((LookupItem) iAmSpinner.getItemAtPosition(position)).Value);
                break;
            case R.id.first_time_buyer_listing_status:
                CREAAnalytics.getInstance(getActivity()).event("login", "consumer login", "click", "I am looking for " + ((LookupItem) lookingForSpinner.getItemAtPosition(position)).Value);
                break;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        //nothing to do in that case
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.first_time_buyer_email_info_checkbox:
                CREAAnalytics.getInstance(getActivity()).event("login", "consumer login", "click", "Marketing benefits - CREA");
                break;
            case R.id.first_time_buyer_email_feature_checbox:
                CREAAnalytics.getInstance(getActivity()).event("login", "consumer login", "click", "Marketing benefits - Product");
                break;
        }
    }
}
