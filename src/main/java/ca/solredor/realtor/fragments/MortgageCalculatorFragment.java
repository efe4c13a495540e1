/*
 * Runs an interactive mortgage payment calculator screen. Four text fields (price, down payment
 * amount, down payment percentage, interest rate), a payment frequency spinner and two wheels for
 * term and amortization feed the numeric fields of the fragment, and accepted changes generally
 * end in estimateMortgage, which recomputes the payment. Each text field has a focus listener and
 * an IME Done listener that parse the typed text, clamp it to a range and write it back formatted;
 * price and percentage edits recompute the down payment amount, while down payment edits recompute
 * the percentage. Starting values come from the saved instance state, or else from initialState,
 * which uses stored calculator defaults or built-in ones plus an optional price passed in the
 * arguments. Results go to the layout's output views, or to the host activity when those views are
 * absent, and the Details button hands the current numbers to MortgageAmortizationActivity.
 */
package ca.solredor.realtor.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import antistatic.spinnerwheel.AbstractWheel;
import antistatic.spinnerwheel.OnWheelChangedListener;
import antistatic.spinnerwheel.WheelHorizontalView;
import antistatic.spinnerwheel.adapters.ArrayWheelAdapter;

import ca.solredor.realtor.R;
import ca.solredor.realtor.activities.MortgageAmortizationActivity;
import ca.solredor.realtor.interfaces.CalculatorClearListener;
import ca.solredor.realtor.interfaces.CalculatorListener;
import ca.solredor.realtor.model.MortgageCalculatorDefault;
import ca.solredor.realtor.utils.CREAPreference;
import ca.solredor.realtor.utils.CREAUtils;
import ca.solredor.realtor.utils.CalculatorUtils;

import com.afollestad.materialdialogs.MaterialDialog;
import com.crittercism.app.Crittercism;
import com.lanneto.joomo.utils.Utils;

import java.util.Locale;

public class MortgageCalculatorFragment extends Fragment {

    private static String TAG =  MortgageCalculatorFragment.class.getSimpleName();

    private EditText mPercentageValue;
    private EditText mInterestValue;
    private EditText mPropertyValue;
    private EditText mDownPaymentValue;
    private TextView mToolTipViewPhone;
    private TextView mEstimatedMortgage;
    private TextView mEstimatedPeriod;
    private TextView mMortgageRequired;
    private TextView mMortgageTermTitle;
    private TextView mMortgageAmortizationTermTitle;

    private Spinner mFrequencyValueSpinner;

    private Button mClearAll, mDetails;

    /**
     * Display labels for the payment frequencies, used both as spinner items and as the period
     * label shown with the estimate; mFrequencySelected indexes into this array.
     */
    private String[] periods;

    //data
    private double mPrice;
    /**
     * Annual interest rate in percent; 0 means no rate has been entered, and while it is 0 no
     * estimate is shown and isValid returns false.
     */
    private double mInterest;
    /**
     * Down payment as an absolute amount, kept consistent with mPercentage by whichever listener
     * changed last.
     */
    private double mDownPayment;
    /**
     * Down payment as a percentage of the price; after any edit it lies between 5 and 100.
     */
    private double mPercentage;
    /**
     * Zero-based spinner position, passed as position + 1 to the payment calculation but as the
     * raw position to the amortization screen.
     */
    private int mFrequencySelected = 0;
    /**
     * Mortgage term, one-based: wheel index 0 is stored as 1, so the wheel is positioned with
     * mMortTerm - 1.
     */
    private int mMortTerm;
    /**
     * Amortization period, one-based in the same way as mMortTerm.
     */
    private int mMortAmort;
    private CalculatorListener mPriceListener;
    private CalculatorClearListener mClearListener;
    /**
     * Price supplied through the "calculator_defined_price" argument; 0 means none was given and
     * initialState leaves the price field empty.
     */
    private double mDefinedPrice;
    /**
     * Read from the "calculator_defaults" argument, defaulting to false when absent.
     */
    private boolean mDefaultsMode;

    private WheelHorizontalView mAmortizationValue;
    private ArrayWheelAdapter mMortAmortAdapter;
    private ArrayWheelAdapter mMortTermAdapter;
    private WheelHorizontalView mMortgageTermValue;

    private ImageView mMortgageTermHelp;
    private ImageView mMortgageAmortHelp;

    private boolean mIsFrench;
    /**
     * Passed to every CalculatorUtils.getStringPrice call to choose the price format.
     */
    private boolean isFrenchFormat;


    private ScrollView mScrollView;


    /**
     * Inflates the layout, reads arguments, wires views and listeners, then restores or
     * initialises the numbers and computes a first estimate.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.fragment_mortgage_calculator, container, false);
        // Built first because initView hands this array to the spinner adapter.
        periods = CREAUtils.getStringArrayByResourceIDArray(
                getActivity(),
                getActivity().getResources().getStringArray(R.array.calculator_payment_frequency));
        // Arguments are optional; without them the defined price stays 0 and defaults mode stays
        // false.
        Bundle args = getArguments();
        if (args != null) {
            mDefinedPrice = args.getDouble("calculator_defined_price", 0.0);
            mDefaultsMode = args.getBoolean("calculator_defaults", false);
        }

        // initView must run before initListeners, since the listeners are attached to the view
        // fields it assigns, and both before initialState, which writes into those views.
        initView(v);
        initListeners(v);
        setupUI(v.findViewById(R.id.fragment_mortgage_calculator_top_layout_id));

        // On recreation the numbers come back under the same keys onSaveInstanceState writes;
        // otherwise initialState loads defaults and fills the fields.
        if (savedInstanceState != null) {
            mPrice = savedInstanceState.getDouble("calculator_price");
            mInterest = savedInstanceState.getDouble("calculator_interest");
            mDownPayment = savedInstanceState.getDouble("calculator_payment");
            mPercentage = savedInstanceState.getDouble("calculator_percent");
            mFrequencySelected = savedInstanceState.getInt("calculator_period");
            mMortTerm = savedInstanceState.getInt("calculator_term");
            mMortAmort = savedInstanceState.getInt("calculator_amort");
        } else {
            initialState();
        }
        // Runs in both cases; it shows a result only when price, interest and down payment are all
        // non-zero.
        estimateMortgage();
        return v;
    }


    @Override
    public void onResume() {
        super.onResume();
        // Records a breadcrumb naming this screen each time it resumes, for crash reports.
        Crittercism.leaveBreadcrumb("Mortgage Calculator Screen");

    }

    /**
     * Looks up every view of the layout and attaches adapters to the frequency spinner and the
     * term and amortization wheels.
     */
    private void initView(View v) {
        mToolTipViewPhone = (TextView) v.findViewById(R.id.mortgage_list_price);
        mPropertyValue = (EditText) v.findViewById(R.id.mortgage_list_price_edit);
        mDownPaymentValue = (EditText) v.findViewById(R.id.mortgage_down_payment_edit);
        mPercentageValue = (EditText) v.findViewById(R.id.mortgage_percentage_edit);
        mInterestValue = (EditText) v.findViewById(R.id.mortgage_interest_edit);
        mEstimatedMortgage = (TextView) v.findViewById(R.id.mortgage_estimated_value);
        mEstimatedPeriod = (TextView) v.findViewById(R.id.mortgage_estimated_period);
        mMortgageRequired = (TextView) v.findViewById(R.id.mortgage_required_value);
        mClearAll = (Button) v.findViewById(R.id.mortgage_clear_btn);
        mDetails = (Button) v.findViewById(R.id.mortgage_details);
        mFrequencyValueSpinner = (Spinner) v.findViewById(R.id.mortgage_payment_freq_spinner);
        mAmortizationValue = (WheelHorizontalView) v.findViewById(R.id.mortgage_amort_wheel);
        mMortgageTermValue = (WheelHorizontalView) v.findViewById(R.id.mortgage_term_wheel);
        mMortgageTermHelp = (ImageView) v.findViewById(R.id.mortgage_term_help);
        mMortgageAmortHelp = (ImageView) v.findViewById(R.id.mortgage_amort_help);
        mScrollView = (ScrollView) v.findViewById(R.id.mortgage_scroll);
        mMortgageTermTitle = (TextView) v.findViewById(R.id.mortgage_term);
        mMortgageAmortizationTermTitle = (TextView) v.findViewById(R.id.mortgage_amort);
        //setup payment frequency spinner
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, periods);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // The spinner positions match the indexes of periods, so a position can be used directly
        // as an index into it.
        mFrequencyValueSpinner.setAdapter(adapter);


        //setup multi wheel

        mIsFrench = CREAUtils.getLocaleType(getActivity()) == Locale.CANADA_FRENCH;

        // Wheel item i stands for a value of i + 1, which the wheel listeners and initialState
        // rely on when converting between index and term.
        mMortTermAdapter = new ArrayWheelAdapter(getActivity(), getResources().getStringArray(R.array.calculator_mortgage_period));
        mMortTermAdapter.setItemResource(R.layout.wheel_text_centered);
        mMortTermAdapter.setItemTextResource(R.id.text);
        mMortgageTermValue.setViewAdapter(mMortTermAdapter);


        mMortAmortAdapter = new ArrayWheelAdapter(getActivity(), getResources().getStringArray(R.array.calculator_amortization_period));
        mMortAmortAdapter.setItemResource(R.layout.wheel_text_centered);
        mMortAmortAdapter.setItemTextResource(R.id.text);
        mAmortizationValue.setViewAdapter(mMortAmortAdapter);

    }

    /**
     * Attaches all interaction handlers; every handler reads and writes the shared numeric fields
     * and most finish by calling estimateMortgage and notifying mPriceListener.
     */
    private void initListeners(View v) {

        // Changing frequency only changes the divisor of the payment, so the estimate is redone at
        // once with the new position.
        mFrequencyValueSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(final AdapterView<?> parentView, View childView, int position, long id) {
                mFrequencySelected = position;
                estimateMortgage();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }

        });

        // On focus the field shows the bare number for editing; on blur the typed text is parsed,
        // clamped and reformatted, and the down payment follows the current percentage.
        mPropertyValue.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    if (!mPropertyValue.getText().toString().isEmpty()) {
                        // Shows the stored value with two decimals, for example 350000.0 as
                        // "350000.00"; a comma that the default locale uses as decimal separator
                        // is turned into a period.
                        String price = String.format("%.2f", mPrice);
                        price = price.replace(",", ".");
                        mPropertyValue.setText(price);
                    }
                } else {
                    if (!mPropertyValue.getText().toString().isEmpty()) {
                        // Currency signs, thousands commas and spaces are stripped so formatted
                        // text such as "$350,000" becomes "350000" before parsing.
                        String price = mPropertyValue.getText().toString().replace("$", "");
                        price = price.replace(",", "");
                        price = price.replace(" ", "");
                        float value = TextUtils.isEmpty(price) ? 0 : (float) CalculatorUtils.parseValue(price, mPrice);
                        // Prices are kept between 10,000 and 10,000,000, so typing 5000 stores
                        // 10,000.
                        if (value < 10000.0F) {
                            value = 10000.0F;
                        }
                        if (value > 1E07F) {
                            value = 1E07F;
                        }
                        mPrice = value;
                        mPropertyValue.setText(CalculatorUtils.getStringPrice(isFrenchFormat, mPrice));
                        // The percentage is kept and the amount follows it: at 5% a 10,000 price
                        // gives a 500 down payment.
                        mDownPayment = mPrice * mPercentage / 100.0;
                        mDownPaymentValue.setText(CalculatorUtils.getStringPrice(isFrenchFormat, mDownPayment));
                        estimateMortgage();
                        if (mPriceListener != null) {
                            mPriceListener.onPropertyPriceChanged(mPrice, true);
                        }
                    }
                }
            }
        });

        // The Done key does the same work as losing focus, and also clears focus and hides the
        // keyboard; other actions return false so default handling runs.
        mPropertyValue.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if ((actionId == EditorInfo.IME_ACTION_DONE)) {
                    // An empty field is refilled with the previous price instead of being treated
                    // as zero.
                    if (TextUtils.isEmpty(mPropertyValue.getText().toString())) {
                        mPropertyValue.setText(CalculatorUtils.getStringPrice(isFrenchFormat, mPrice));
                        mPropertyValue.clearFocus();
                        Utils.hideKeyboad(getActivity(), mPropertyValue);
                    } else {
                        // On this path commas are turned into periods before parsing, so a comma
                        // typed as a decimal separator is read as one.
                        final String price = mPropertyValue.getText().toString().replace(",", ".");
                        float value = (float) CalculatorUtils.parseValue(price, mPrice);
                        if (value < 10000.0F) {
                            value = 10000.0F;
                        }
                        if (value > 1E07F) {
                            value = 1E07F;
                        }
                        mPrice = value;
                        mPropertyValue.setText(CalculatorUtils.getStringPrice(isFrenchFormat, mPrice));
                        mPropertyValue.clearFocus();
                        Utils.hideKeyboad(getActivity(), mPropertyValue);
                    }
                    // Runs for both branches, so even a restored price recomputes the down payment
                    // and the estimate.
                    mDownPayment = mPrice * mPercentage / 100.0;
                    mDownPaymentValue.setText(CalculatorUtils.getStringPrice(isFrenchFormat, mDownPayment));
                    estimateMortgage();
                    if (mPriceListener != null) {
                        mPriceListener.onPropertyPriceChanged(mPrice, true);
                    }
                    return true;
                }
                return false;
            }
        });

        // The amount field keeps the percentage in step: on blur the amount typed sets the
        // percentage, both clamped to the 5 to 100 percent band.
        mDownPaymentValue.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    if (!mDownPaymentValue.getText().toString().isEmpty()) {
                        String price = String.format("%.2f", mDownPayment);
                        price = price.replace(",", ".");
                        mDownPaymentValue.setText(price);
                    }
                } else {
                    if (!mDownPaymentValue.getText().toString().isEmpty()) {
                        String perc = mPercentageValue.getText().toString().replace("%", "");
                        perc = perc.replace(",", ".");
                        String down = mDownPaymentValue.getText().toString().replace("$", "");
                        down = down.replace(",", "");
                        double value = CalculatorUtils.parseValue(down, mDownPayment);

                        float percentage = TextUtils.isEmpty(perc) ? 0 : Float.parseFloat(perc);

                        // Without a price no percentage can be derived, so the entry is left as
                        // typed and nothing is recomputed.
                        if (mPrice > 0) {
                            // e.g. 40,000 down on 400,000 gives 10%. The percentage is clamped to
                            // 5–100 and the amount to the same 5–100% of the price.
                            float newPercentage = (float) ((value / mPrice) * (100.0));

                            if (newPercentage < 5.0F) {
                                newPercentage = 5.0F;
                            }

                            if (newPercentage > 100.0F) {
                                newPercentage = 100.0F;
                            }

                            mPercentage = newPercentage;
                            // The amount is held between 5% of the price and the price itself: on
                            // a 300,000 price, 9,000 becomes 15,000 and 400,000 becomes 300,000.
                            mDownPayment = Math.min(Math.max(value, mPrice * 5.0 / 100.0), mPrice);
                            mPercentageValue.setText(CalculatorUtils.getStringPercentage(mPercentage, getContext()));
                            mDownPaymentValue.setText(CalculatorUtils.getStringPrice(isFrenchFormat, mDownPayment));
                            estimateMortgage();
                            if (mPriceListener != null) {
                                mPriceListener.onPropertyPriceChanged(mPrice, true);
                            }
                        }
                    }
                }
            }
        });

        // Done on the amount field clamps the amount, then derives the percentage from it when a
        // price exists.
        mDownPaymentValue.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if ((actionId == EditorInfo.IME_ACTION_DONE)) {
                    // An empty field restores the previous amount and returns without recomputing
                    // anything.
                    if (TextUtils.isEmpty(mDownPaymentValue.getText().toString())) {
                        mDownPaymentValue.setText(CalculatorUtils.getStringPrice(isFrenchFormat, mDownPayment));
                        mDownPaymentValue.clearFocus();
                        Utils.hideKeyboad(getActivity(), mDownPaymentValue);
                        return true;
                    }
                    double value = CalculatorUtils.parseValue(mDownPaymentValue.getText().toString().replace(",", "."), mDownPayment);
                    // The lower bound is 5% of the price; with no price it is 0.
                    double valueMin = mPrice * 5.0 / 100.0;

                    // With a price of 0, any positive entry exceeds the price and is cut to 0, so
                    // no down payment is kept until a price is set.
                    if (value > mPrice) {
                        value = mPrice;
                    } else {
                        if (value < valueMin) {
                            value = valueMin;
                        }
                        if (value > 1E07) {
                            value = 1E07;
                        }
                    }
                    mDownPayment = value;
                    mDownPaymentValue.setText(CalculatorUtils.getStringPrice(isFrenchFormat, mDownPayment));
                    mDownPaymentValue.clearFocus();
                    Utils.hideKeyboad(getActivity(), mDownPaymentValue);
                    // Guards the division; with a price of 400,000 and 60,000 down the percentage
                    // becomes 15.
                    if (mPrice != 0) {
                        mPercentage = (mDownPayment * 100) / mPrice;
                        mPercentageValue.setText(CalculatorUtils.getStringPercentage(mPercentage, getContext()));
                        estimateMortgage();
                    }
                    return true;
                }
                return false;
            }
        });

        // The percentage field drives the amount: on blur the percentage is clamped to 5 to 100
        // and the amount is recomputed from the price.
        mPercentageValue.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    if (!mPercentageValue.getText().toString().isEmpty()) {
                        String price = String.format("%.2f", mPercentage);
                        price = price.replace(",", ".");
                        mPercentageValue.setText(price);
                    }
                } else {
                    if (!mPercentageValue.getText().toString().isEmpty()) {
                        String perc = mPercentageValue.getText().toString().replace("%", "");
                        perc = perc.replace(",", ".");
                        // The parsed text has its percent sign removed and commas turned into
                        // periods, so "12,5%" reads as 12.5.
                        float value = TextUtils.isEmpty(perc) ? 0 : (float) CalculatorUtils.parseValue(perc, mPercentage);
                        if (value < 5.0F) {
                            value = 5.0F;
                        }
                        if (value > 100.0F) {
                            value = 100.0F;
                        }
                        mPercentage = value;
                        mPercentageValue.setText(CalculatorUtils.getStringPercentage(mPercentage, getContext()));
                        // For example 20% of a 500,000 price gives a 100,000 down payment.
                        mDownPayment = mPrice * mPercentage / 100.0;
                        mDownPaymentValue.setText(CalculatorUtils.getStringPrice(isFrenchFormat, mDownPayment));
                        estimateMortgage();
                        if (mPriceListener != null) {
                            mPriceListener.onPropertyPriceChanged(mPrice, true);
                        }
                    }
                }
            }
        });

        // Done on the percentage field; unlike the amount field, an empty entry restores the old
        // percentage but still recomputes the amount and estimate.
        mPercentageValue.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if ((actionId == EditorInfo.IME_ACTION_DONE)) {
                    if (TextUtils.isEmpty(mPercentageValue.getText().toString())) {
                        mPercentageValue.setText(CalculatorUtils.getStringPercentage(mPercentage, getContext()));
                        mPercentageValue.clearFocus();
                        Utils.hideKeyboad(getActivity(), mPercentageValue);
                    } else {
                        final String perc = mPercentageValue.getText().toString().replace(",", ".");
                        float value = (float) CalculatorUtils.parseValue(perc, mPercentage);
                        if (value < 5.0F) {
                            value = 5.0F;
                        }
                        if (value > 100.0F) {
                            value = 100.0F;
                        }
                        mPercentage = value;
                        mPercentageValue.setText(CalculatorUtils.getStringPercentage(mPercentage, getContext()));
                        mPercentageValue.clearFocus();
                        Utils.hideKeyboad(getActivity(), mPercentageValue);
                    }
                    // Done on an unchanged or restored percentage still rewrites the amount,
                    // keeping both fields consistent with the price.
                    mDownPayment = mPrice * mPercentage / 100.0;
                    mDownPaymentValue.setText(CalculatorUtils.getStringPrice(isFrenchFormat, mDownPayment));
                    estimateMortgage();
                    if (mPriceListener != null) {
                        mPriceListener.onPropertyPriceChanged(mPrice, true);
                    }
                    return true;
                }
                return false;
            }
        });

        // On focus the raw rate is shown with two decimals; on blur it is parsed, clamped and
        // reformatted, then the estimate is redone.
        mInterestValue.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    if (!mInterestValue.getText().toString().isEmpty()) {
                        String price = String.format("%.2f", mInterest);
                        price = price.replace(",", ".");
                        mInterestValue.setText(price);
                    }
                } else {
                    if (!mInterestValue.getText().toString().isEmpty()) {
                        String perc = mInterestValue.getText().toString().replace("%", "");
                        perc = perc.replace(",", ".");
                        float value = TextUtils.isEmpty(perc) ? 0 : (float) CalculatorUtils.parseValue(perc, mInterest);
                        // The rate is clamped to the 1–25 range, as on the Done path below.
                        if (value < 1.0F) {
                            value = 1.0F;
                        }
                        if (value > 25.0F) {
                            value = 25.0F;
                        }
                        mInterest = value;
                        mInterestValue.setText(CalculatorUtils.getStringPercentage(mInterest, getContext()));
                        estimateMortgage();
                        if (mPriceListener != null) {
                            mPriceListener.onPropertyPriceChanged(mPrice, true);
                        }
                    }
                }
            }
        });

        // Done on the rate field; an empty field restores the previous rate and returns without
        // recomputing.
        mInterestValue.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if ((actionId == EditorInfo.IME_ACTION_DONE)) {
                    if (TextUtils.isEmpty(mInterestValue.getText().toString())) {
                        mInterestValue.setText(CalculatorUtils.getStringPercentage(mInterest, getContext()));
                        mInterestValue.clearFocus();
                        Utils.hideKeyboad(getActivity(), mInterestValue);
                        return true;
                    }
                    float value = (float) CalculatorUtils.parseValue(mInterestValue.getText().toString().replace(",", "."), mInterest);
                    // A typed rate of 0.5 becomes 1 and 30 becomes 25, so a rate entered here is
                    // never 0.
                    if (value < 1.0F) {
                        value = 1.0F;
                    }
                    if (value > 25.0F) {
                        value = 25.0F;
                    }
                    mInterest = value;
                    mInterestValue.setText(CalculatorUtils.getStringPercentage(mInterest, getContext()));
                    mInterestValue.clearFocus();
                    Utils.hideKeyboad(getActivity(), mInterestValue);
                    estimateMortgage();
                    if (mPriceListener != null) {
                        mPriceListener.onPropertyPriceChanged(mPrice, true);
                    }
                    return true;
                }
                return false;
            }
        });

        // Shows a dialog explaining the mortgage term; each text is resolved by
        // CREAUtils.getStringByResourceID from a key and a string resource.
        mMortgageTermHelp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new MaterialDialog.Builder(getActivity())
                        .title(CREAUtils.getStringByResourceID(
                                getActivity(), "1722", R.string.calculator_mortgage_term))
                        .content(CREAUtils.getStringByResourceID(
                                getActivity(), "1796", R.string.calculator_mortgage_term_help))
                        .positiveText(CREAUtils.getStringByResourceID(
                                getActivity(), "1202", R.string.ok))
                        .show();
            }
        });

        // Same kind of dialog for the amortization period.
        mMortgageAmortHelp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new MaterialDialog.Builder(getActivity())
                        .title(CREAUtils.getStringByResourceID(
                                getActivity(), "1724", R.string.calculator_mortgage_amortization))
                        .content(CREAUtils.getStringByResourceID(
                                getActivity(), "1797", R.string.calculator_mortgage_amortization_help))
                        .positiveText(CREAUtils.getStringByResourceID(
                                getActivity(), "1202", R.string.ok))
                        .show();
            }
        });

        // Resets the inputs, then recomputes, which shows a result again only if the reset values
        // already give non-zero price, rate and down payment.
        mClearAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initialState();
                estimateMortgage();
                // The clear listener is told only in tablet landscape.
                if (CREAUtils.isTabletLandscape(getActivity())) {
                    mClearListener.onClearAll();
                }
            }
        });

        // The term wheel stores its one-based term and checks it against the amortization; the
        // estimate is redone and the listener told in both outcomes.
        mMortgageTermValue.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(final AbstractWheel w, final int oldValue, final int newValue) {
                mMortTerm = newValue + 1;
                // Valid means amortization is at least the term; then both error markers are
                // cleared, since either wheel may have caused the earlier error.
                if (validateMortgageAndAmortizationTerm()) {
                    mMortgageTermTitle.setError(null);
                    mMortgageAmortizationTermTitle.setError(null);
                    estimateMortgage();
                    if (mPriceListener != null) {
                        mPriceListener.onPropertyPriceChanged(mPrice, true);
                    }
                } else {
                    // For example a term of 10 with amortization 5 marks the term title with an
                    // error, but the numbers are still used.
                    mMortgageTermTitle.requestFocus();
                    mMortgageTermTitle.setError(CREAUtils.getStringByResourceID(
                            getActivity(), "1914", R.string.calculator_mortgage_term_error));
                    estimateMortgage();
                    if (mPriceListener != null) {
                        mPriceListener.onPropertyPriceChanged(mPrice, true);
                    }
                }
            }
        });

        // Mirror of the term wheel listener; an invalid pair marks the amortization title instead.
        mAmortizationValue.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(final AbstractWheel w, final int oldValue, final int newValue) {
                mMortAmort = newValue + 1;
                if (validateMortgageAndAmortizationTerm()) {
                    mMortgageTermTitle.setError(null);
                    mMortgageAmortizationTermTitle.setError(null);
                    estimateMortgage();
                    if (mPriceListener != null) {
                        mPriceListener.onPropertyPriceChanged(mPrice, true);
                    }
                } else {
                    mMortgageAmortizationTermTitle.requestFocus();
                    mMortgageAmortizationTermTitle.setError(CREAUtils.getStringByResourceID(
                            getActivity(), "1914", R.string.calculator_mortgage_term_error));
                    estimateMortgage();
                    if (mPriceListener != null) {
                        mPriceListener.onPropertyPriceChanged(mPrice, true);
                    }
                }
            }
        });

        // Opens the amortization screen with the current numbers; the button is only visible once
        // estimateMortgage has shown a result.
        mDetails.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), MortgageAmortizationActivity.class);
                Bundle args = new Bundle();
                args.putDouble("amortization_price", mPrice);
                // The mortgage amount is derived from the percentage: 400,000 at 10% gives
                // 360,000.
                args.putDouble("amortization_mortgage", mPrice - (mPercentage / 100.0 * mPrice));
                args.putDouble("amortization_payment", mDownPayment);
                args.putInt("amortization_period", mMortAmort);
                args.putDouble("amortization_rate", mInterest);
                args.putInt("amortization_term", mMortTerm);
                // Sent as the zero-based spinner position, unlike the one-based value used for the
                // payment calculation.
                args.putInt("amortization_freq", mFrequencySelected);
                intent.putExtras(args);
                getActivity().startActivity(intent);
            }
        });

    }



    /**
     * Walks the view tree from the given root so that touching anywhere outside a text field hides
     * the soft keyboard.
     */
    public void setupUI(View view) {

        // Set up touch listener for non-text box views to hide keyboard.
        if (!(view instanceof EditText)) {
            // EditText views are skipped so that tapping a field does not hide the keyboard it
            // needs.
            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    Utils.hideKeyboad(getActivity(),v);
                    // Returning false leaves the touch unconsumed, so the view's normal click and
                    // scroll handling still runs.
                    return false;
                }

            });
        }

        //If a layout container, iterate over children and seed recursion.
        if (view instanceof ViewGroup) {
            // Recursion stops at leaf views; each child of a container is handled the same way.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View innerView = ((ViewGroup) view).getChildAt(i);
                setupUI(innerView);
            }
        }
    }

    /**
     * Sets all numbers and field texts to their starting values, from stored calculator settings
     * when present, otherwise from fixed defaults, and clears the result views.
     */
    private void initialState() {
        if (CREAPreference.getInstance(getActivity()).hasMortgageCalculatorSettings()) {
            //get defaults
            MortgageCalculatorDefault df = CREAPreference.getInstance(getActivity()).getMortgageCalculatorSettings(false);
            mFrequencySelected = df.paymentFrequency;
            mPercentage = df.downPaymentpercent;
            mInterest = df.mortgageInterestpercent;
            mMortTerm = df.mortgageTerm + 1;
            mMortAmort = df.amortizationPeriod + 1;
            if (mDefinedPrice != 0) {
                mPrice = mDefinedPrice;
                // A stored amount of 0 means the percentage governs: 5% of a 200,000 price gives
                // 10,000.
                if (df.downPaymentValue == 0) {
                    mDownPayment = mPrice * mPercentage / 100.0;
                }
                // A stored amount with no percentage governs instead: 30,000 on a 200,000 price
                // gives 15%, while 250,000 is capped to 200,000 and 100%.
                if ((df.downPaymentpercent == 0) && (df.downPaymentValue != 0)) {
                    if (df.downPaymentValue > mPrice) {
                        mDownPayment = mPrice;
                        mPercentage = 100.0;
                    } else {
                        mDownPayment = df.downPaymentValue;
                        mPercentage = (mDownPayment / mPrice) * 100.0;
                    }
                }
                mPropertyValue.setText(CalculatorUtils.getStringPrice(isFrenchFormat, mPrice));
            } else {
                // Without a defined price the stored amount is shown as is and the price field is
                // left empty.
                mPrice = 0;
                mDownPayment = df.downPaymentValue;
                mPropertyValue.setText("");
            }
            mDownPaymentValue.setText(CalculatorUtils.getStringPrice(isFrenchFormat, mDownPayment));
            mPercentageValue.setText(CalculatorUtils.getStringPercentage(mPercentage, getContext()));
            mFrequencyValueSpinner.setSelection(mFrequencySelected);

            // A rate of 0 means none, so the field is left empty rather than showing 0%.
            if (mInterest == 0) {
                mInterestValue.setText("");
            } else {
                mInterestValue.setText(CalculatorUtils.getStringPercentage(mInterest, getContext()));
            }
            // Animation and listener-free positioning are requested by the false flags; the stored
            // values are converted back to indexes.
            mMortgageTermValue.setCurrentItem(mMortTerm - 1, false, false);
            mAmortizationValue.setCurrentItem(mMortAmort - 1, false, false);
        } else {
            //set default defaults
            mFrequencySelected = 0;
            // Built-in defaults: 5% down, no rate, a 5-year term and 25-year amortization, which
            // sit at wheel indexes 4 and 24.
            mPercentage = 5.0;
            mInterest = 0.0;
            mMortTerm = 5;
            mMortAmort = 25;
            // With a defined price of 300,000 the 5% default gives a 15,000 down payment.
            if (mDefinedPrice != 0) {
                mPrice = mDefinedPrice;
                mDownPayment = mPercentage * mPrice / 100.0;
                mPropertyValue.setText(CalculatorUtils.getStringPrice(isFrenchFormat, mPrice));
                mDownPaymentValue.setText(CalculatorUtils.getStringPrice(isFrenchFormat, mDownPayment));
            } else {
                mPrice = 0;
                mDownPayment = 0;
                mPropertyValue.setText("");
                mDownPaymentValue.setText("");
            }
            mPercentageValue.setText(CalculatorUtils.getStringPercentage(mPercentage, getContext()));
            mFrequencyValueSpinner.setSelection(mFrequencySelected);
            mInterestValue.setText("");

            mMortgageTermValue.setCurrentItem(mMortTerm - 1, false, false);
            mAmortizationValue.setCurrentItem(mMortAmort - 1, false, false);
        }
        // The result area is emptied and Details hidden; estimateMortgage shows them again once a
        // result can be computed.
        mEstimatedPeriod.setText("");
        mEstimatedMortgage.setText("");
        mMortgageRequired.setText("");
        mDetails.setVisibility(View.GONE);
    }

    /**
     * The rate starts at 0 and both rate edit paths clamp it to at least 1, so this is true once a
     * rate has been entered or loaded.
     */
    public boolean isValid() {
        return (mInterest != 0);
    }

    /**
     * Stores the current inputs as calculator defaults; term, amortization and frequency are saved
     * as zero-based positions read from the widgets, not from the one-based fields.
     */
    public void saveDefaults() {
        // Any exception while building or saving the settings is caught and discarded, so callers
        // get no signal of failure.
        try {
            MortgageCalculatorDefault tmp = new MortgageCalculatorDefault();
            tmp.downPaymentpercent = mPercentage;
            tmp.mortgageTerm = mMortgageTermValue.getCurrentItem();
            tmp.paymentFrequency = mFrequencyValueSpinner.getSelectedItemPosition();
            tmp.mortgageInterestpercent = mInterest;
            tmp.amortizationPeriod = mAmortizationValue.getCurrentItem();
            CREAPreference.getInstance(getActivity()).saveMortgageCalculatorSettings(tmp);
        } catch (Exception e) {
        }
    }

    /**
     * Computes the periodic payment and the amount to borrow from the shared fields, and publishes
     * them only when price, rate and down payment are all non-zero.
     */
    private void estimateMortgage() {
        double value = CalculatorUtils.calculateMortgagePayment(
                mPrice,
                mDownPayment,
                mInterest,
                mFrequencySelected + 1,
                mMortAmort);
        // For a 400,000 price and 40,000 down the amount required is 360,000.
        double mortgageRequired = mPrice - mDownPayment;

        // Any of the three inputs at 0 leaves the outputs as they were, which after initialState
        // means empty.
        if ((mPrice != 0) && (mInterest != 0) && (mDownPayment != 0)) {
            // When all output views exist in this layout the result is shown here; if any is
            // absent, the host activity receives the figures instead.
            if ((mEstimatedPeriod != null) && (mEstimatedMortgage != null) &&
                    (mMortgageRequired != null) && (mDetails != null)) {
                mEstimatedPeriod.setText(periods[mFrequencySelected]);
                mEstimatedMortgage.setText(CalculatorUtils.getStringPrice(isFrenchFormat, value));
                mMortgageRequired.setText(CalculatorUtils.getStringPrice(isFrenchFormat, mortgageRequired));
                mDetails.setVisibility(View.VISIBLE);
            } else {
                // The host receives the payment, the required amount, the price, the amount
                // derived from the percentage, the down payment, amortization, rate, term and the
                // zero-based frequency.
                mPriceListener.onAmortizationChanged(
                        value,
                        mortgageRequired,
                        mPrice,
                        mPrice - (mPercentage / 100.0 * mPrice),
                        mDownPayment,
                        mMortAmort,
                        mInterest,
                        mMortTerm,
                        mFrequencySelected);
            }
        }
    }

    /**
     * Lets the host set a new price from outside; the price is taken without the 10,000 to
     * 10,000,000 clamp and the percentage is kept.
     */
    public void updatePropertyPrice(final double price) {
        // Returns early before the view exists, since the field views are only assigned in
        // onCreateView.
        if (getView() == null) return;
        mPrice = price;
        mPropertyValue.setText(CalculatorUtils.getStringPrice(isFrenchFormat, mPrice));
        // The amount follows the kept percentage, and the price listener is not called back from
        // here.
        mDownPayment = mPrice * mPercentage / 100.0;
        mDownPaymentValue.setText(CalculatorUtils.getStringPrice(isFrenchFormat, mDownPayment));
        estimateMortgage();
    }

    /**
     * Binds both listeners to the host activity; a host that does not implement both interfaces
     * fails at attach time with a ClassCastException naming the activity.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mPriceListener = (CalculatorListener) activity;
            mClearListener = (CalculatorClearListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement AmortizationListener");
        }
    }

    /**
     * Saves the numbers under the keys onCreateView reads back; both the percentage and the amount
     * are saved so neither has to be rederived.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Save all appropriate fragment state
        savedInstanceState.putDouble("calculator_price", mPrice);
        savedInstanceState.putDouble("calculator_interest", mInterest);
        savedInstanceState.putDouble("calculator_payment", mDownPayment);
        savedInstanceState.putDouble("calculator_percent", mPercentage);
        savedInstanceState.putInt("calculator_period", mFrequencySelected);
        savedInstanceState.putInt("calculator_term", mMortTerm);
        savedInstanceState.putInt("calculator_amort", mMortAmort);
    }

    /**
     * Equal values pass: a 5-year term with 5-year amortization is valid, while a 10-year term
     * with 5-year amortization is not.
     */
    public boolean validateMortgageAndAmortizationTerm() {
        // the amortization period must not be shorter than the mortgage term
        return mMortAmort >= mMortTerm ;
    }
}
