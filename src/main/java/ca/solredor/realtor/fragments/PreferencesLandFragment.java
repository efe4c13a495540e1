/*
 * Lets the user pick a default province for the mortgage land settings and saves it through
 * CREAPreference. The view is built from a language-specific province list, and a previously saved
 * province is preselected when one exists. Saving is blocked while the placeholder first entry is
 * selected.
 */
package ca.solredor.realtor.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.Toast;

import ca.solredor.realtor.R;
import ca.solredor.realtor.interfaces.PreferencesListener;
import ca.solredor.realtor.interfaces.ValidationListener;
import ca.solredor.realtor.model.MortgageLandDefault;
import ca.solredor.realtor.utils.CREAPreference;

/**
 * Fragment for mortgage default land specifications
 */
public class PreferencesLandFragment extends Fragment implements PreferencesListener, ValidationListener {

    private View    mMortgageSaveBtn;
    private Spinner mProvinceValueSpinner;
    /**
     * Holds the last positive province position loaded from saved settings.
     */
    private int     mProviceId           = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_preferences_land, container,
                                     false);

        initView(view);
        initListeners(view);
        return view;
    }

    private void initListeners(View view) {
        mMortgageSaveBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onSaveClick();

            }
        });

    }

    private void initView(View view) {

        mProvinceValueSpinner = (Spinner) view.findViewById(R.id.land_province_spinner);
        mMortgageSaveBtn = view.findViewById(R.id.mortgage_clear_btn);
        String[] provinceArray = null;
        // Default language position 0 uses the calculator_provinces array, and any other position
        // uses the _fr array. Both must keep the same order, because the saved value is a
        // position.
        if (CREAPreference.getInstance(getActivity()).getDefaultLanguage() == 0) {
            provinceArray = getActivity().getResources().getStringArray(R.array.calculator_provinces);
        } else {
            provinceArray = getActivity().getResources().getStringArray(R.array.calculator_provinces_fr);
        }
        ArrayAdapter<String> provinceAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, provinceArray);
        provinceAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mProvinceValueSpinner.setAdapter(provinceAdapter);
        if (CREAPreference.getInstance(getActivity()).hasMortgageLandSettings()) {
            setValues(CREAPreference.getInstance(getActivity()).getMortgageLandSettings(false));
        }

    }

    /**
     * Only positive ids are applied, since position 0 is the placeholder that isValid rejects.
     */
    private void setValues(MortgageLandDefault mld) {
        if (mld.provinceId > 0) {
            mProviceId = mld.provinceId;

            mProvinceValueSpinner.setSelection(mProviceId);
        }
    }

    @Override
    public void onResetClick() {

    }

    /**
     * Stores the spinner position as provinceId. For example, selecting position 3 saves 3, which
     * setValues selects again the next time the view is built.
     */
    @Override
    public void onSaveClick() {
        if (isValid()) {
            MortgageLandDefault mld = new MortgageLandDefault();
            mld.provinceId = mProvinceValueSpinner.getSelectedItemPosition();
            CREAPreference.getInstance(getActivity()).saveMortgageLandSettings(mld);
            Toast.makeText(getActivity(), "Settings Saved.", Toast.LENGTH_SHORT).show();

        }

    }

    @Override
    public boolean hasChanges() {

        return false;
    }

    /**
     * Position 0 counts as no province chosen; a toast explains why the save was refused.
     */
    @Override
    public boolean isValid() {

        if (mProvinceValueSpinner.getSelectedItemPosition() == 0) {
            Toast.makeText(getActivity(), "Must select a province", Toast.LENGTH_SHORT).show();
            return false;
        }

        return true;
    }

}
