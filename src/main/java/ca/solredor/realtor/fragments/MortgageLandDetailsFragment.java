/*
 * Shows a read-only summary of a land transfer tax result: the property price, the estimated tax
 * and the province name. updateValues stores the numbers in fields and draws them at once if the
 * view exists; otherwise hasValues makes onCreateView draw them once the layout is inflated.
 * onClearAll, from CalculatorClearListener, hides the result card and shows the empty-state
 * section instead. Province names come from one of two string arrays, picked by the stored default
 * language.
 */
package ca.solredor.realtor.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ca.solredor.creaservice.core.model.database.LookupItem;
import ca.solredor.realtor.R;
import ca.solredor.realtor.interfaces.CalculatorClearListener;
import ca.solredor.realtor.utils.CREAPreference;
import ca.solredor.realtor.utils.CalculatorUtils;

import java.util.ArrayList;

public class MortgageLandDetailsFragment extends Fragment implements CalculatorClearListener {

    private static String TAG = "MortgageLandDetailsFragment";

    private TextView mEstimatedTaxValue;
    private TextView mPriceValue;
    private TextView mProvinceValue;

    private boolean isFrenchFormat;
    private int mProvinceSelected = 0;
    private boolean hasValues;

    private CardView mCardSection;
    private RelativeLayout mNoValuesSection;

    private String[] provinces = new String[14];
    private ArrayList<LookupItem> provinceTypes = new ArrayList<>();

    private double mPrice;
    private double mEstimation;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mortgage_land_details, container, false);

        // A stored language of 0 selects calculator_provinces; any other value selects
        // calculator_provinces_fr.
        if (CREAPreference.getInstance(getActivity()).getDefaultLanguage() == 0) {
            provinces = getActivity().getResources().getStringArray(R.array.calculator_provinces);
        } else {
            provinces = getActivity().getResources().getStringArray(R.array.calculator_provinces_fr);
        }

        initView(view);
        initListeners(view);

        // Values pushed through updateValues before the view existed are drawn here, once the view
        // fields have been set by initView.
        if (hasValues) {
            updateUI();
        }

        return view;
    }

    private void initListeners(View view) {
    }

    private void initView(View view) {
        mCardSection = (CardView) view.findViewById(R.id.land_card_section);
        mNoValuesSection = (RelativeLayout) view.findViewById(R.id.land_no_values_section);

        mEstimatedTaxValue = (TextView) view.findViewById(R.id.land_estimated_value);
        mPriceValue = (TextView) view.findViewById(R.id.land_property_value);
        mProvinceValue = (TextView) view.findViewById(R.id.land_province_value);
    }

    public void updateValues(double estimation, double price, int provinceSelected) {
        mProvinceSelected = provinceSelected;
        mPrice = price;
        mEstimation = estimation;

        // Before onCreateView, getView() is null and the view fields are unset, so the values are
        // only kept and drawn later.
        if (getView() != null) {
            updateUI();
        }
        hasValues = true;
    }

    private void updateUI(){
        mCardSection.setVisibility(View.VISIBLE);
        mNoValuesSection.setVisibility(View.GONE);

        mPriceValue.setText(CalculatorUtils.getStringPrice(isFrenchFormat, mPrice));
        mEstimatedTaxValue.setText(CalculatorUtils.getStringPrice(isFrenchFormat, mEstimation));

        // mProvinceSelected indexes the array directly, so it must be below the array's length; 0
        // shows the first entry.
        String province = provinces[mProvinceSelected];
        mProvinceValue.setText(province);
    }

    @Override
    public void onClearAll() {
        // This uses the view fields without a check, so it needs the view to have been created.
        mCardSection.setVisibility(View.GONE);
        mNoValuesSection.setVisibility(View.VISIBLE);
        hasValues = false;
    }
}
