/*
 * Realtor search form: onCreateView inflates the layout, binds the name, city, office and province
 * inputs, fills the province spinner from locally stored lookup items, and restores first and last
 * names that onPause saved to CREAPreference. Tapping Search clears those saved names, converts
 * the selected province's ID to an int and passes every field plus the toggle state to the host
 * activity through RealtorsSearchInterface. The loading layout stays visible until a caller passes
 * false to setLoadingLayoutState. onAttach must have bound the host before Search is tapped, and
 * it throws if the activity lacks that interface.
 */
package ca.solredor.realtor.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;

import ca.solredor.creaservice.core.model.database.LookupItem;
import ca.solredor.realtor.R;
import ca.solredor.realtor.adapters.CreaSpinnerAdapter;
import ca.solredor.realtor.interfaces.RealtorsSearchInterface;
import ca.solredor.realtor.utils.CREAPreference;
import ca.solredor.realtor.utils.CREAUtils;
import ca.solredor.realtor.views.CREAResourceSwitchCompat;

import com.afollestad.materialdialogs.MaterialDialog;
import com.lanneto.joomo.utils.Utils;

import java.util.ArrayList;

public class SearchRealtorsFragment extends Fragment {

    private static String TAG = "SearchRealtorsFragment";
    /**
     * Backs provinceAdapter; initView clears and refills this same list instance, so the adapter
     * and the Search handler's position lookup always read the same items.
     */
    private ArrayList<LookupItem> provinceTypes = new ArrayList<>();
    private RealtorsSearchInterface mOnSearchRealtorsListener;
    private EditText edtFN;
    private EditText edtLN;
    private EditText edtCY;
    private EditText edtON;
    private ImageView minfoButton;
    private LinearLayout mLoadingLayout;
    private Spinner spPR;
    private CreaSpinnerAdapter provinceAdapter;
    private android.widget.Button btnSearch;
    private android.widget.Button btnResetAll;
    private CREAResourceSwitchCompat ccnToggle;

    public SearchRealtorsFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        View view = inflater.inflate(R.layout.fragment_search_realtors, container, false);
        initView(view);
        initListeners(view);
        /*for tablet keyboard toggle*/
        if (CREAUtils.isTabletLandscape(getActivity())) {
            // The landscape tablet layout has its own root id, so the keyboard-dismiss walk starts
            // from whichever root this layout contains.
            setupUI(view.findViewById(R.id.fragment_search_realtors_top_layout_id_land));
        } else {
            setupUI(view.findViewById(R.id.fragment_search_realtors_top_layout_id));
        }
        return view;
    }

    private void initView(View view) {
        edtFN = (EditText) view.findViewById(R.id.edit_first_name);
        edtLN = (EditText) view.findViewById(R.id.edit_last_name);
        edtCY = (EditText) view.findViewById(R.id.edit_city);
        edtON = (EditText) view.findViewById(R.id.edit_office_name);
        minfoButton = (ImageView) view.findViewById(R.id.mortgage_term_help);
        spPR = (Spinner) view.findViewById(R.id.spinner_province);

        // A null or empty result leaves provinceTypes empty, and the spinner then shows no
        // provinces.
        ArrayList<LookupItem> locallyStored = CREAUtils.getLookupItemsFromLookupType(getActivity(), "Provinces");
        provinceTypes.clear();
        if (locallyStored != null && !locallyStored.isEmpty())
            provinceTypes.addAll(locallyStored);
        provinceAdapter = new CreaSpinnerAdapter(getActivity(), provinceTypes);
        spPR.setAdapter(provinceAdapter);
        btnSearch = (android.widget.Button) view.findViewById(R.id.btn_search);
        btnResetAll = (android.widget.Button) view.findViewById(R.id.btn_reset_all);
        mLoadingLayout = (LinearLayout) view.findViewById(R.id.loading_layout);
        ccnToggle = (CREAResourceSwitchCompat) view.findViewById(R.id.search_ccn_toggle);
        // Prefills the name fields from values that onPause saved earlier.
        if (edtFN != null && edtLN != null) {
            setFName_LName();
        }
    }

    private void initListeners(View view) {
        minfoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Shows the tooltip text looked up by resource ID, falling back to
                // R.string.ccn_tooltip_text.
                new MaterialDialog.Builder(getContext())
                            .content(CREAUtils.getStringByResourceID(getContext(), "4185", R.string.ccn_tooltip_text))
                        .positiveText(R.string.ok)
                        .show();
            }
        });
        btnSearch.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Saved names are cleared before searching; onPause writes the current non-empty
                // names back, so they reappear only if the fields still hold text when the
                // fragment pauses.
                CREAPreference.getInstance(getActivity()).setRealtor_FName("");
                CREAPreference.getInstance(getActivity()).setRealtor_LName("");
                CREAPreference.getInstance(getActivity()).setOffice_Name("");
                String provinceID;
                if (mOnSearchRealtorsListener != null) {
                    String fisrtName = edtFN.getText().toString();
                    String lastName = edtLN.getText().toString();
                    // The spinner position indexes provinceTypes directly. An empty ID becomes
                    // province 0, and an ID such as "4" becomes 4.
                    provinceID = provinceTypes.get(spPR.getSelectedItemPosition()).ID;
                    int provinceIndex = provinceID.equals("") ? 0 : Integer.parseInt(provinceID);

                    // The loading layout is shown before the search call, so a listener that
                    // finishes at once and hides it is not overridden afterwards.
                    setLoadingLayoutState(true);
                    mOnSearchRealtorsListener.performRealtorsSearch(fisrtName, lastName, edtCY.getText().toString(), provinceIndex, edtON.getText().toString(), ccnToggle.isChecked());
                }
            }
        });
    }

    /**
     * Walks the view tree depth-first. Every view except an EditText gets a touch listener that
     * hides the keyboard and returns false, so the touch still reaches the view's normal handling.
     * EditTexts are skipped so that tapping them can keep the keyboard open.
     */
    public void setupUI(View view) {

        if (!(view instanceof EditText)) {
            view.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    Utils.hideKeyboad(getActivity(), v);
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

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // Throws at attach time rather than failing later, because the Search handler depends
            // on this listener.
            mOnSearchRealtorsListener = (RealtorsSearchInterface) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement RealtorSearchInterface");
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Only non-empty names are saved. Emptying a field therefore leaves the previously stored
        // value, which setFName_LName restores on the next view creation.
        if (edtFN != null && edtLN != null) {
            if (edtFN.getText().toString().length() > 0) {
                CREAPreference.getInstance(getActivity()).setRealtor_FName(edtFN.getText().toString());
            }
            if (edtLN.getText().toString().length() > 0) {
                CREAPreference.getInstance(getActivity()).setRealtor_LName(edtLN.getText().toString());
            }
        }
    }


    /**
     * Called to set First Name & Last Name
     */
    private void setFName_LName() {
        if (CREAPreference.getInstance(getActivity()).getRealtor_FName().length() > 0) {
            edtFN.setText(CREAPreference.getInstance(getActivity()).getRealtor_FName());
        }
        if (CREAPreference.getInstance(getActivity()).getRealtor_LName().length() > 0) {
            edtLN.setText(CREAPreference.getInstance(getActivity()).getRealtor_LName());
        }
    }

    public void setLoadingLayoutState(boolean enabled) {
        // Null when called before onCreateView or when the layout has no loading_layout.
        if (mLoadingLayout != null) {
            mLoadingLayout.setVisibility(enabled ? View.VISIBLE : View.GONE);
        }
    }


}
