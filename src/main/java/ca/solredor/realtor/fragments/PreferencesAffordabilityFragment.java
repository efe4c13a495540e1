/*
 * Edits the stored mortgage affordability defaults: annual income, monthly debt, annual tax, condo
 * fees, heating and mortgage interest. When the view is created, the fields are looked up and
 * filled from stored settings if there are any. The save button then validates, clamps, rewrites
 * the fields and stores them. A stored value of -1 marks a field left empty, and on load only
 * non-negative values are written into the fields. Reset reloads from storage through the same
 * path used at start-up, and hasChanges always reports false.
 */
package ca.solredor.realtor.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import ca.solredor.realtor.R;
import ca.solredor.realtor.interfaces.PreferencesListener;
import ca.solredor.realtor.interfaces.ValidationListener;
import ca.solredor.realtor.model.MortgageAffordabilityDefault;
import ca.solredor.realtor.utils.CREAPreference;
import ca.solredor.realtor.views.CREAResourceButton;
import ca.solredor.realtor.views.CREAResourceEditText;

/**
 * Preferences for the mortgage affordability defaults.
 */
public class PreferencesAffordabilityFragment extends Fragment implements PreferencesListener, ValidationListener {
    /**
     * Five fields hold whole numbers, while mortgage interest holds a decimal.
     */
    private CREAResourceEditText prefAffoAnnualTax;
    private CREAResourceEditText prefAffoIncome;
    private CREAResourceEditText prefAffoMonthPay;
    private CREAResourceEditText prefAffoMonthCondo;
    private CREAResourceEditText prefAffoMonthHeating;
    private CREAResourceEditText prefAffoMorgInterest;

    private LinearLayout tabItemContainer;
    private CREAResourceButton fragmentPreferencesSaveBtn;
    private Context mContext;

    public PreferencesAffordabilityFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_preferences_affordability, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mContext = view.getContext();
        // initView must run first because initListeners uses the save button it looks up.
        initView();
        initListeners();
    }

    private void initListeners() {
        fragmentPreferencesSaveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSaveClick();
            }
        });
    }


    /**
     * Uses getView(), so it can run only once onCreateView has returned the layout. It also runs
     * on reset to put the stored values back.
     */
    private void initView() {
        prefAffoIncome = (CREAResourceEditText) getView().findViewById(R.id.pref_affo_income);
        prefAffoMonthPay = (CREAResourceEditText) getView().findViewById(R.id.pref_affo_month_pay);
        prefAffoAnnualTax = (CREAResourceEditText) getView().findViewById(R.id.pref_affo_anuual_tax);
        prefAffoMonthCondo = (CREAResourceEditText) getView().findViewById(R.id.pref_affo_month_condo);
        prefAffoMonthHeating = (CREAResourceEditText) getView().findViewById(R.id.pref_affo_month_heating);
        prefAffoMorgInterest = (CREAResourceEditText) getView().findViewById(R.id.pref_affo_income_morg_interest);

        tabItemContainer = (LinearLayout) getView().findViewById(R.id.tab_item_container);
        fragmentPreferencesSaveBtn = (CREAResourceButton) getView().findViewById(R.id.fragment_preferences_save_btn);

        // When nothing is stored, the fields are not touched and keep whatever text they already
        // hold.
        if (CREAPreference.getInstance(getActivity()).hasMortgageAffordabilitySettings())
            setValues(CREAPreference.getInstance(getActivity()).getMortgageAffordabilitySettings(false));
    }

    /**
     * A negative stored value leaves its field as it is; for example, annualIncome of -1 writes
     * nothing into the income field.
     */
    private void setValues(MortgageAffordabilityDefault mAffordabilityDefault) {
        // Setting the results an prefilling the edittext.
        if (mAffordabilityDefault.annualIncome >= 0)
            prefAffoIncome.setText(String.valueOf(mAffordabilityDefault.annualIncome));
        if (mAffordabilityDefault.monthlyDebt >= 0)
            prefAffoMonthPay.setText(String.valueOf(mAffordabilityDefault.monthlyDebt));
        if (mAffordabilityDefault.annualTax >= 0)
            prefAffoAnnualTax.setText(String.valueOf(mAffordabilityDefault.annualTax));
        if (mAffordabilityDefault.monthlyCondo >= 0)
            prefAffoMonthCondo.setText(String.valueOf(mAffordabilityDefault.monthlyCondo));
        if (mAffordabilityDefault.monthlyHeating >= 0)
            prefAffoMonthHeating.setText(String.valueOf(mAffordabilityDefault.monthlyHeating));
        if (mAffordabilityDefault.mortgageInterest >= 0)
            prefAffoMorgInterest.setText(String.valueOf(mAffordabilityDefault.mortgageInterest));
    }

    @Override
    public void onSaveClick() {
        // If validation fails, nothing is saved and no message is shown.
        if (isValid()) {
            MortgageAffordabilityDefault mAffordabilityDefault = new MortgageAffordabilityDefault();
            // isValid accepts a leading minus sign, so "-50" parses to -50, is clamped to 0, and
            // "0" is written back and stored. An empty field stores -1 instead.
            if (prefAffoIncome.getText().toString().length() > 0) {
                int currentAnnualIncome = Integer.parseInt(prefAffoIncome.getText().toString());
                if (currentAnnualIncome < 0) currentAnnualIncome = 0;
                prefAffoIncome.setText(String.valueOf(currentAnnualIncome));
                mAffordabilityDefault.annualIncome = currentAnnualIncome;
            } else mAffordabilityDefault.annualIncome = -1;
            // ===================================================================
            if (prefAffoMonthPay.getText().toString().length() > 0) {
                int currentMonthlyDebt = Integer.parseInt(prefAffoMonthPay.getText().toString());
                if (currentMonthlyDebt < 0) currentMonthlyDebt = 0;
                prefAffoMonthPay.setText(String.valueOf(currentMonthlyDebt));
                mAffordabilityDefault.monthlyDebt = currentMonthlyDebt;
            } else mAffordabilityDefault.monthlyDebt = -1;
            // ===================================================================
            if (prefAffoAnnualTax.getText().toString().length() > 0) {
                int currentAnnualTax = Integer.parseInt(prefAffoAnnualTax.getText().toString());
                if (currentAnnualTax < 0) currentAnnualTax = 0;
                prefAffoAnnualTax.setText(String.valueOf(currentAnnualTax));
                mAffordabilityDefault.annualTax = currentAnnualTax;
            } else mAffordabilityDefault.annualTax = -1;
            // ===================================================================
            if (prefAffoMonthCondo.getText().toString().length() > 0) {
                int currentMonthlyCondo = Integer.parseInt(prefAffoMonthCondo.getText().toString());
                if (currentMonthlyCondo < 0) currentMonthlyCondo = 0;
                prefAffoMonthCondo.setText(String.valueOf(currentMonthlyCondo));
                mAffordabilityDefault.monthlyCondo = currentMonthlyCondo;
            } else mAffordabilityDefault.monthlyCondo = -1;
            // ===================================================================
            if (prefAffoMonthHeating.getText().toString().length() > 0) {
                int currentMonthlyHeating = Integer.parseInt(prefAffoMonthHeating.getText().toString());
                if (currentMonthlyHeating < 0) currentMonthlyHeating = 0;
                prefAffoMonthHeating.setText(String.valueOf(currentMonthlyHeating));
                mAffordabilityDefault.monthlyHeating = currentMonthlyHeating;
            } else mAffordabilityDefault.monthlyHeating = -1;
            // ===================================================================
            if (prefAffoMorgInterest.getText().toString().length() > 0) {
                // The value is parsed as a double, so the text written back keeps the typed
                // decimal. For example, "3.1" comes back as
                // 3.1.
                double currentMorgageInterest = Double.parseDouble(prefAffoMorgInterest.getText().toString());
                // A negative rate is clamped the same way; "-0.5" becomes 0.0, and the field then
                // reads "0.0".
                if (currentMorgageInterest < 0) currentMorgageInterest = 0;
                prefAffoMorgInterest.setText(String.valueOf(currentMorgageInterest));

                mAffordabilityDefault.mortgageInterest = currentMorgageInterest;
            } else mAffordabilityDefault.mortgageInterest = -1;
            // ===================================================================
            CREAPreference.getInstance(getActivity()).saveMortgageAffordabilitySettings(mAffordabilityDefault);
            Toast.makeText(getActivity(), "Settings Saved.", Toast.LENGTH_SHORT).show();

        }
    }

    /**
     * Reloads the stored values; a field whose stored value is -1, or any field when nothing is
     * stored, keeps its current text.
     */
    @Override
    public void onResetClick() {
        initView();

    }

    @Override
    public boolean isValid() {
        // Every non-empty field must parse, so a non-numeric field throws NumberFormatException
        // and blocks saving. Empty fields are allowed. The parsed values themselves are discarded.
        try {
            // An integer field holding a decimal such as "12.5", or a number too large for an int
            // such as "99999999999", fails here and blocks saving.
            int currentindex = prefAffoIncome.getText().toString().length() > 0 ? Integer.parseInt(prefAffoIncome.getText().toString()) : 0;
            currentindex = prefAffoMonthPay.getText().toString().length() > 0 ? Integer.parseInt(prefAffoMonthPay.getText().toString()) : 0;
            currentindex = prefAffoAnnualTax.getText().toString().length() > 0 ? Integer.parseInt(prefAffoAnnualTax.getText().toString()) : 0;
            currentindex = prefAffoMonthCondo.getText().toString().length() > 0 ? Integer.parseInt(prefAffoMonthCondo.getText().toString()) : 0;
            currentindex = prefAffoMonthHeating.getText().toString().length() > 0 ? Integer.parseInt(prefAffoMonthHeating.getText().toString()) : 0;
            // The mortgage interest may be a decimal value
            double currentDualIntindex = prefAffoMorgInterest.getText().toString().length() > 0 ? Double.parseDouble(prefAffoMorgInterest.getText().toString()) : 0;
        } catch (NumberFormatException exception) {
            return false;
        }
        return true;
    }

    /**
     * Always false, so callers are never told about unsaved edits.
     */
    @Override
    public boolean hasChanges() {
        return false;
    }

}
