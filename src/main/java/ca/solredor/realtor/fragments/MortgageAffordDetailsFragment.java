/*
 * Shows the results of a mortgage affordability calculation as eight formatted amounts on a card,
 * with a placeholder section shown instead when there are no results. A caller passes the amounts
 * to updateValues, which stores them in fields and renders them at once if the view exists. If the
 * view does not exist yet, onCreateView renders them later. onClearAll swaps back to the
 * placeholder and turns off that replay.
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

import ca.solredor.realtor.R;
import ca.solredor.realtor.interfaces.CalculatorClearListener;
import ca.solredor.realtor.utils.CalculatorUtils;

public class MortgageAffordDetailsFragment extends Fragment implements CalculatorClearListener {

    private static String TAG = "MortgageAffordDetailsFragment";

    private RelativeLayout mNoValuesSection;
    private TextView mEstimatedTaxValue;
    private TextView mMonthlyValue;
    private TextView mIncomeValue;
    private TextView mPaymentValue;
    private TextView mTaxesValue;
    private TextView mInterestValue;
    private TextView mUtilitiesValue;
    private TextView mFeesValue;
    private CardView mCardSection;

    private boolean isFrenchFormat;

    /**
     * The eight amounts are cached here so they can be drawn whenever a view exists. onClearAll
     * does not reset them.
     */
    private double mEstimation, mMonthly, mIncome, mPayment, mTaxes, mInterest, mUtilities, mFees;

    /**
     * Set by updateValues and reset by onClearAll. onCreateView checks it to decide whether the
     * cached amounts should be drawn into a freshly inflated layout.
     */
    private boolean hasValues;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_mortgage_affordability_details, container, false);

        initView(rootView);
        initListeners(rootView);

        // updateValues may run before the layout is inflated or while it is destroyed. Replaying
        // the cached amounts here makes them appear once the views exist.
        if(hasValues) {
            updateUI();
        }

        return rootView;
    }

    private void initView(View rootView) {
        mCardSection = (CardView) rootView.findViewById(R.id.afford_card_section);
        mNoValuesSection = (RelativeLayout) rootView.findViewById(R.id.afford_no_values_section);

        mEstimatedTaxValue = (TextView) rootView.findViewById(R.id.afford_estimated_value);
        mMonthlyValue = (TextView) rootView.findViewById(R.id.afford_monthly_value);
        mIncomeValue = (TextView) rootView.findViewById(R.id.afford_income_value);
        mPaymentValue = (TextView) rootView.findViewById(R.id.afford_payment_value);
        mTaxesValue = (TextView) rootView.findViewById(R.id.afford_tax_value);
        mInterestValue = (TextView) rootView.findViewById(R.id.afford_interest_value);
        mUtilitiesValue = (TextView) rootView.findViewById(R.id.afford_utilities_value);
        mFeesValue = (TextView) rootView.findViewById(R.id.afford_fee_value);
    }

    /**
     * The order of the arguments must match the order of the fields they fill. For example, the
     * third argument becomes the income amount and the last becomes the fees.
     */
    public void updateValues(double estimation, double monthly, double income, double payment, double taxes,
                             double interest, double utilities, double fees) {
        this.mEstimation = estimation;
        this.mMonthly = monthly;
        this.mIncome = income;
        this.mPayment = payment;
        this.mTaxes = taxes;
        this.mInterest = interest;
        this.mUtilities = utilities;
        this.mFees = fees;

        // getView() is null before onCreateView or after the view is destroyed. In that case only
        // the fields are stored, and drawing is deferred to onCreateView through hasValues.
        if(getView() != null) {
            updateUI();
        }

        hasValues = true;
    }

    private void updateUI() {
        // Every view field is dereferenced here, so initView must have run first. Each amount is
        // formatted through CalculatorUtils.getStringPrice using the same isFrenchFormat flag.
        mCardSection.setVisibility(View.VISIBLE);
        mNoValuesSection.setVisibility(View.GONE);

        mEstimatedTaxValue.setText(CalculatorUtils.getStringPrice(isFrenchFormat, mEstimation));
        mMonthlyValue.setText(CalculatorUtils.getStringPrice(isFrenchFormat, mMonthly));
        mIncomeValue.setText(CalculatorUtils.getStringPrice(isFrenchFormat, mIncome));
        mPaymentValue.setText(CalculatorUtils.getStringPrice(isFrenchFormat, mPayment));
        mTaxesValue.setText(CalculatorUtils.getStringPrice(isFrenchFormat, mTaxes));
        mInterestValue.setText(CalculatorUtils.getStringPrice(isFrenchFormat, mInterest));
        mUtilitiesValue.setText(CalculatorUtils.getStringPrice(isFrenchFormat, mUtilities));
        mFeesValue.setText(CalculatorUtils.getStringPrice(isFrenchFormat, mFees));
    }

    @Override
    public void onClearAll() {
        // The cached amounts stay in their fields. Clearing hasValues means a recreated view
        // starts in the placeholder state until updateValues is called again.
        mCardSection.setVisibility(View.GONE);
        mNoValuesSection.setVisibility(View.VISIBLE);

        hasValues = false;
    }

    private void initListeners(View rootView) {
    }
}
