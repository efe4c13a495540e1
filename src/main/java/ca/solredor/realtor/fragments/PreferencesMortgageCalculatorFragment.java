/*
 * Provides a settings screen for the mortgage calculator's defaults: down payment as an amount or
 * a percentage, interest rate, payment frequency, mortgage term and amortization period.
 * onCreateView picks the intro or the regular layout from the "intro_mortgage" argument, and
 * onViewCreated binds the views, installs listeners and fills the fields from CREAPreference.
 * Typed text is parsed, clamped and reformatted into mDownPaymentvalue, mPercentage and mInterest
 * when a field loses focus or gets Done. onSaveClick reads those members back. onSaveClick
 * validates, stores a MortgageCalculatorDefault and, on the intro screen, lets the user continue
 * to LoginActivity.
 */
package ca.solredor.realtor.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import antistatic.spinnerwheel.AbstractWheel;
import antistatic.spinnerwheel.OnWheelChangedListener;
import antistatic.spinnerwheel.WheelHorizontalView;
import antistatic.spinnerwheel.adapters.ArrayWheelAdapter;

import ca.solredor.realtor.R;
import ca.solredor.realtor.activities.LoginActivity;
import ca.solredor.realtor.analytics.CREAAnalytics;
import ca.solredor.realtor.interfaces.PreferencesListener;
import ca.solredor.realtor.model.MortgageCalculatorDefault;
import ca.solredor.realtor.utils.CREAPreference;
import ca.solredor.realtor.utils.CREAUtils;
import ca.solredor.realtor.utils.CalculatorUtils;
import ca.solredor.realtor.views.CREAResourceButton;

import com.afollestad.materialdialogs.MaterialDialog;
import com.lanneto.joomo.utils.Utils;

/**
 * Mortgage calculator Settings screen.
 */
public class PreferencesMortgageCalculatorFragment extends Fragment implements PreferencesListener {

    /**
     * Log tag, used to log the raw down-payment percent text before it is parsed.
     */
    private final static String TAG = PreferencesMortgageCalculatorFragment.class.getSimpleName();

    private EditText mDownPaymentEdt;
    private EditText mDownPaymentPercent;

    private EditText mInterestPercent;


    /**
     * Parsed down-payment amount. 0 means the field is empty; any other value is clamped to
     * 1..1E09 before being stored here.
     */
    private double mDownPaymentvalue;

    /**
     * Set from the "intro_mortgage" argument in onCreateView. It chooses the layout and which
     * button listeners initListeners installs, so it must be set before onViewCreated runs.
     */
    private boolean mIsIntroScreen;


    private ArrayWheelAdapter mMortTermAdapter, mMortAmortAdapter;
    private ImageView mMortgageTermHelp, mMortgageAmortHelp;


    /**
     * Localized payment-frequency labels. The spinner's selected position into this array is what
     * gets saved as paymentFrequency.
     */
    private String periods[];

    private WheelHorizontalView mMortgageTermValue;

    private WheelHorizontalView mAmortizationValue;

    /**
     * Parsed down-payment percentage. 0 means the field is empty; any other value is clamped to
     * 5..100.
     */
    private double mPercentage;

    /**
     * Interest rate in percent, clamped to 1..25 when entered and set to 0 when the field is
     * cleared on focus loss.
     */
    private double mInterest;
    /**
     * Once reset has been pressed, this stays true for the life of the fragment, and isValid then
     * accepts both down-payment fields being empty.
     */
    private boolean resetButtonClicked = false;

    private Spinner paymentFrequencySpinner;

    private TextView mortgageTermTitle;
    private TextView amortTermTitle;
    private Button saveButton;
    private Button resetButton;
    /**
     * Outcome of the most recent onSaveClick. The intro save listener reads it right after calling
     * onSaveClick to decide whether to move on to login.
     */
    private boolean mContinue;
    /**
     * Switches number parsing for amounts and percentages: when true, '.' is dropped as a
     * thousands separator and ',' is read as the decimal point.
     */
    private boolean isFrenchFormat;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Arguments may be null; in that case the regular layout is used and mIsIntroScreen keeps
        // its default of false.
        Bundle bundle = getArguments();

        // The flag is true only when the stored default language equals 1.
        isFrenchFormat = CREAPreference.getInstance(getContext()).getDefaultLanguage()
                == 1;

        // Filled here, before onViewCreated builds the spinner adapter from it.
        periods = CREAUtils.getStringArrayByResourceIDArray(getActivity(),
                getActivity().getResources().getStringArray(R.array.calculator_payment_frequency));
        View rootView = null;

        if (bundle != null) {
            mIsIntroScreen = bundle.getBoolean("intro_mortgage");

            // The intro layout is returned early. onViewCreated still looks up the same view ids,
            // so this layout has to provide them as well.
            if (mIsIntroScreen) {
                rootView = inflater.inflate(R.layout.fragment_intro_mortgage_defaults, container, false);
                return rootView;
            }
        }
        rootView = inflater.inflate(R.layout.fragment_preferences_mortgage_calculator,
                container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Reports a screen view to analytics each time the view is created.
        CREAAnalytics.getInstance(getActivity()).screen("Mortgage calculator - Set your mortgage");

        mDownPaymentEdt = (EditText) getView().findViewById(R.id.mortgage_down_payment_edit);
        mDownPaymentPercent = (EditText) getView().findViewById(R.id.mortgage_down_payment_percent_edit);
        // The percent hint reuses the amount hint with '$' swapped for '%', so "Set your Down
        // Payment ($)" becomes "Set your Down Payment (%)".
        mDownPaymentPercent.setHint(CREAUtils.getStringByResourceID(getActivity(),"4107", "Set your Down Payment ($)").replace("$","%"));

        mInterestPercent = (EditText) getView().findViewById(R.id.mortgage_interest_percent_edit);
        mInterestPercent.setHint(CREAUtils.getStringByResourceID(getActivity(),"4118", "Set your interest (%)"));


        paymentFrequencySpinner = (Spinner) getView().findViewById(R.id.mortgage_payment_freq_spinner);
        // Spinner positions line up with the periods array, and setValues restores the selection
        // by that same position.
        ArrayAdapter arrayAdapter = new ArrayAdapter(getActivity(), android.R.layout.simple_spinner_item, periods);
        arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        paymentFrequencySpinner.setAdapter(arrayAdapter);


        //Mortgage Term value wheel.

        mMortgageTermValue = (WheelHorizontalView) getView().findViewById(R.id.mortgage_term_wheel);
        // Only the wheel's item index is saved and compared, never the item text.
        mMortTermAdapter = new ArrayWheelAdapter<String>(getActivity(), getResources().getStringArray(R.array.calculator_mortgage_period));
        mMortTermAdapter.setItemResource(R.layout.wheel_text_centered);
        mMortTermAdapter.setItemTextResource(R.id.text);
        mMortgageTermValue.setViewAdapter(mMortTermAdapter);
        mMortgageTermHelp = (ImageView) getView().findViewById(R.id.mortgage_term_help);


        //Amortization period wheel
        mAmortizationValue = (WheelHorizontalView) getView().findViewById(R.id.mortgage_amort_wheel);
        mMortAmortAdapter = new ArrayWheelAdapter<String>(getActivity(), getResources().getStringArray(R.array.calculator_amortization_period));
        mMortAmortAdapter.setItemResource(R.layout.wheel_text_centered);
        mMortAmortAdapter.setItemTextResource(R.id.text);
        mAmortizationValue.setViewAdapter(mMortAmortAdapter);


        // Both titles are searched from the window's root view rather than from this fragment's
        // view.
        mortgageTermTitle = (TextView) getView().getRootView().findViewById(R.id.mortgage_term);
        amortTermTitle = (TextView) getView().getRootView().findViewById(R.id.mortgage_amort);
        mMortgageAmortHelp = (ImageView) getView().findViewById(R.id.mortgage_amort_help);
        saveButton = (Button) getView().findViewById(R.id.button_save);
        resetButton = (Button) getView().findViewById(R.id.button_reset);


        // Every view used by the listeners is looked up above, so this call has to stay after
        // those lookups.
        initListeners();

        // Both branches load the stored settings with the argument false; onResetClick calls the
        // same getter with true.
        if (CREAPreference.getInstance(getActivity()).hasMortgageCalculatorSettings()) {
            setValues(CREAPreference.getInstance(getActivity()).getMortgageCalculatorSettings(false));
        } else {

            setValues(CREAPreference.getInstance(getActivity()).getMortgageCalculatorSettings(false));
        }

        // The first-time info block is shown only on the intro screen, and only on non-tablet
        // devices.
        if (mIsIntroScreen) {
            if (!CREAUtils.isTablet(getContext())) {
                view.findViewById(R.id.first_time_info).setVisibility(View.VISIBLE);
            }
        }
    }


    /**
     * Wires the wheels, help icons, text fields and buttons. The button wiring depends on
     * mIsIntroScreen, which onCreateView has already set.
     */
    private void initListeners() {

        // Each move of the amortization wheel re-runs the term check. If the check fails, the same
        // error is put on both titles; if it passes, the errors are cleared.
        mAmortizationValue.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(AbstractWheel wheel, int oldValue, int newValue) {
                if (!validateMortgageAndAmortizationTerm()) {
                    mortgageTermTitle.requestFocus();
                    mortgageTermTitle.setError(CREAUtils.getStringByResourceID(getActivity(),"1914", R.string.calculator_mortgage_term_error));
                    amortTermTitle.requestFocus();
                    amortTermTitle.setError(CREAUtils.getStringByResourceID(getActivity(),"1914", R.string.calculator_mortgage_term_error));
                } else {
                    mortgageTermTitle.setError(null);
                    mortgageTermTitle.setError(null);
                    amortTermTitle.setError(null);
                    amortTermTitle.setError(null);
                }
            }
        });

        mMortgageTermValue.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(AbstractWheel wheel, int oldValue, int newValue) {
                // The same check runs for term-wheel moves. Example: term index 3 with
                // amortization index 2 fails, so both titles show the error.
                int current = mAmortizationValue.getCurrentItem();
                if (!validateMortgageAndAmortizationTerm()) {
                    mortgageTermTitle.requestFocus();
                    mortgageTermTitle.setError(CREAUtils.getStringByResourceID(getActivity(),"1914",R.string.calculator_mortgage_term_error));
                    amortTermTitle.requestFocus();
                    amortTermTitle.setError(CREAUtils.getStringByResourceID(getActivity(),"1914",R.string.calculator_mortgage_term_error));

                } else {
                    amortTermTitle.setError(null);
                    amortTermTitle.setError(null);
                    mortgageTermTitle.setError(null);
                    mortgageTermTitle.setError(null);
                }
            }
        });

        // Help icons only open informational dialogs and change no state.
        mMortgageTermHelp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the mortgage term help dialog
                new MaterialDialog.Builder(getActivity())
                        .title(CREAUtils.getStringByResourceID(getActivity(),"1722",R.string.calculator_mortgage_term))
                        .content(CREAUtils.getStringByResourceID(getActivity(),"1796",R.string.calculator_mortgage_term_help))
                        .positiveText(CREAUtils.getStringByResourceID(getActivity(),"1202",R.string.ok))
                        .show();
            }
        });


        mMortgageAmortHelp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the amortization help dialog
                new MaterialDialog.Builder(getActivity())
                        .title(CREAUtils.getStringByResourceID(getActivity(),"1724",R.string.calculator_mortgage_amortization))
                        .content(CREAUtils.getStringByResourceID(getActivity(),"1797",R.string.calculator_mortgage_amortization_help))
                        .positiveText(CREAUtils.getStringByResourceID(getActivity(),"1202",R.string.ok))
                        .show();
            }
        });

        // When the field gains focus, the caret moves to the end, and 50 ms later the text is
        // replaced with mDownPaymentvalue formatted as a price. When it loses focus, '$' is
        // stripped and the text is re-parsed.
        mDownPaymentEdt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean isOnFocus) {
                if (isOnFocus) {
                    final int position = mDownPaymentEdt.getText().length();
                    mDownPaymentEdt.setSelection(position);

                    // Delay value setting slightly to let the focus change finish
                    mDownPaymentEdt.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mDownPaymentEdt.setText(CalculatorUtils.getStringPrice(isFrenchFormat, mDownPaymentvalue));
                        }
                    }, 50);

                } else {
                    // If the text cannot be parsed, it is left with '$' removed and
                    // mDownPaymentvalue keeps its previous value.
                    try {
                        mDownPaymentEdt.setText(mDownPaymentEdt.getText().toString().replace("$", ""));
                        processDownPaymentValueEdt();
                    } catch (NumberFormatException nfe) {

                    }
                }
            }

        });

        mDownPaymentEdt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Done commits the value, drops focus and hides the keyboard, and returns true to
                // consume the action. Other actions return false so default handling continues.
                // Clearing focus also runs the focus-loss branch above, which re-parses the now
                // formatted text.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    processDownPaymentValueEdt();
                    mDownPaymentEdt.clearFocus();
                    Utils.hideKeyboad(getActivity(), mDownPaymentEdt);

                    return true;
                }
                return false;
            }
        });

        mDownPaymentPercent.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean isOnFocus) {
                // Mirrors the amount field: after 50 ms, focus shows mPercentage formatted, and
                // losing focus strips '%' and re-parses.
                if (isOnFocus) {
                    final int position = mDownPaymentPercent.getText().length();
                    mDownPaymentPercent.setSelection(position);

                    // Delay value setting slightly to let the focus change finish
                    mDownPaymentPercent.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mDownPaymentPercent.setText(CalculatorUtils.getStringPercentage(mPercentage, getContext()));
                        }
                    }, 50);
                } else {
                    try {
                        mDownPaymentPercent.setText(mDownPaymentPercent.getText().toString().replace("%", ""));
                        processDownPaymentPercentEdt();
                    } catch (NumberFormatException nfe) {

                    }
                }
            }

        });

        // Done on the percent field commits it the same way the amount field's Done handler does.
        mDownPaymentPercent.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    processDownPaymentPercentEdt();
                    mDownPaymentPercent.clearFocus();
                    Utils.hideKeyboad(getActivity(), mDownPaymentPercent);
                    return true;
                }
                return false;
            }
        });

        mInterestPercent.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean isOnFocus) {
                // Only a non-empty field is rewritten on focus. mInterest is shown with two
                // decimals, and any ',' from the default locale is turned into '.', so 3.5 shows
                // as "3.50".
                if (isOnFocus) {
                    if (!TextUtils.isEmpty(mInterestPercent.getText().toString())) {
                        final int position = mInterestPercent.getText().length();
                        mInterestPercent.setSelection(position);

                        // Delay value setting slightly to let the focus change finish
                        mInterestPercent.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                mInterestPercent.setText(String.format("%.2f", mInterest).replace(",", "."));
                            }
                        }, 50);
                    }
                } else {
                    if (!TextUtils.isEmpty(mInterestPercent.getText().toString())) {
                        try {
                            // '%' is removed and ',' becomes '.', then the value is clamped: "0.5"
                            // becomes 1.0 and "30" becomes 25.0. An empty field sets mInterest to
                            // 0 instead.
                            float percentage = Float.parseFloat(mInterestPercent.getText().toString().replace("%", "").replace(",","."));
                            if (percentage < 1.0F) {
                                percentage = 1.0F;
                            }
                            if (percentage > 25.0F) {
                                percentage = 25.0F;
                            }
                            mInterest = percentage;
                            mInterestPercent.setText(CalculatorUtils.getStringPercentage(mInterest, getContext()));
                        } catch (NumberFormatException nfe) {

                        }
                    } else {
                        mInterest = 0;
                    }
                }
            }

        });


        mInterestPercent.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Done parses the field the same way focus loss does, but also clears focus and
                // hides the keyboard.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    if (!TextUtils.isEmpty(mInterestPercent.getText().toString())) {
                        float percentage;
                        try {
                            percentage = Float.parseFloat(mInterestPercent.getText().toString().replace("%", "").replace(",","."));
                        } catch (NumberFormatException nfe) {
                            // Unparseable text consumes Done but keeps focus and the keyboard, and
                            // leaves the text and mInterest unchanged.
                            return true;
                        }

                        if (percentage < 1.0F) {
                            percentage = 1.0F;
                        }
                        if (percentage > 25.0F) {
                            percentage = 25.0F;
                        }
                        mInterest = percentage;
                        mInterestPercent.setText(CalculatorUtils.getStringPercentage(mInterest, getContext()));
                        mInterestPercent.clearFocus();
                        Utils.hideKeyboad(getActivity(), mInterestPercent);
                        return true;
                    } else {
                        // An empty field is refilled from the last stored mInterest rather than
                        // being left blank.
                        mInterestPercent.setText(CalculatorUtils.getStringPercentage(mInterest, getContext()));
                        mInterestPercent.clearFocus();
                        Utils.hideKeyboad(getActivity(), mInterestPercent);
                        return true;
                    }

                }
                return false;
            }
        });

        // The regular screen routes save and reset to the PreferencesListener methods.
        if (!mIsIntroScreen) {
            saveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onSaveClick();
                }
            });
            resetButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onResetClick();
                }
            });
        }

        if (mIsIntroScreen) {
            // On the intro screen, save goes to login only if onSaveClick passed validation and
            // set mContinue.
            saveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onSaveClick();
                    CREAAnalytics.getInstance(getContext()).event("Mortgage calculator - Set your mortgage", "other", "click", "user intro - set mortgage selected");
                    if (mContinue) {
                        goToLoginAcitivity();
                    }
                }
            });

            // Skip logs the choice and goes to login without saving anything.
            CREAResourceButton skip_btn = (CREAResourceButton) getView().findViewById(R.id.button_skip);
            skip_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    CREAAnalytics.getInstance(getContext()).event("Mortgage calculator - Set your mortgage", "other", "click", "user intro - set mortgage skipped");
                    goToLoginAcitivity();
                }
            });
        }


    }

    /**
     * Starts LoginActivity with the "intro_screen" extra and finishes the host activity, so back
     * navigation does not return here.
     */
    private void goToLoginAcitivity() {
        Intent loginIntent = new Intent(getContext(), LoginActivity.class);
        loginIntent.putExtra("intro_screen", true);
        startActivity(loginIntent);
        getActivity().finish();
    }


    /**
     * An empty field is first refilled from mInterest and then parsed. In French format ','
     * becomes the decimal point; otherwise commas are dropped as thousands separators. Example:
     * "3,25%" in French format gives 3.25. Failed parses return without touching mInterest.
     */
    private void processInterestPaymentPercentEdt() {
        if (TextUtils.isEmpty(mInterestPercent.getText().toString())) {
            mInterestPercent.setText(CalculatorUtils.getStringPercentage(mInterest, getContext()));
            mInterestPercent.clearFocus();
            Utils.hideKeyboad(getActivity(), mInterestPercent);
        }
        float percentage;
        try {
            if (isFrenchFormat) {
                // While editing the field shows '.' as the decimal separator, so ',' is mapped to '.'.
                percentage = Float.parseFloat(mInterestPercent.getText().toString().replace("%", "").replace(",", "."));
            } else {
                percentage = Float.parseFloat(mInterestPercent.getText().toString().replace(",", "").replace("%", ""));
            }
        } catch (NumberFormatException nfe) {
            return;
        }

        // Same 1..25 clamp as the listeners; the result is written back formatted, focus is
        // cleared and the keyboard hidden.
        if (percentage < 1.0F) {
            percentage = 1.0F;
        }
        if (percentage > 25.0F) {
            percentage = 25.0F;
        }
        mInterest = percentage;
        mInterestPercent.setText(CalculatorUtils.getStringPercentage(mInterest, getContext()));
        mInterestPercent.clearFocus();
        Utils.hideKeyboad(getActivity(), mInterestPercent);
    }


    /**
     * Normalizes the percent field into mPercentage. temp is used only for the emptiness check and
     * the log line; the parse itself works on the raw text.
     */
    private void processDownPaymentPercentEdt() {

        float percentage;
        String temp = mDownPaymentPercent.getText().toString().replace("%", "").replace(",", ".");

        Log.d(TAG, temp);

        if (temp.length() > 0) {
            try {
                // French format removes '.' and then maps ',' to '.', so "12,5%" gives 12.5.
                // Otherwise commas are removed, so "12.5%" gives 12.5.
                if (isFrenchFormat) {
                    percentage = Float.parseFloat(mDownPaymentPercent.getText().toString().replace(".", "").replace("%", "").replace(",", "."));
                } else {
                    percentage = Float.parseFloat(mDownPaymentPercent.getText().toString().replace(",", "").replace("%", ""));
                }
            } catch (NumberFormatException nfe) {
                return;
            }
        } else {
            percentage = 0;
        }

        // A value of 0, typed or from an empty field, clears the text. Non-zero values are
        // clamped: "2" becomes 5 and "120" becomes 100.
        if (percentage == 0) {
            mPercentage = percentage;
            mDownPaymentPercent.setText("");
        } else {

            if (percentage < 5.0F) {
                percentage = 5.0F;
            }
            if (percentage > 100.0F) {
                percentage = 100.0F;
            }
            mPercentage = percentage;
            mDownPaymentPercent.setText(CalculatorUtils.getStringPercentage(mPercentage, getContext()));
        }
    }


    /**
     * Normalizes the amount field into mDownPaymentvalue. A parse failure returns without changes,
     * and an empty field sets the value to 0.
     */
    private void processDownPaymentValueEdt() {
        if (!TextUtils.isEmpty(mDownPaymentEdt.getText())) {
            double downPaymentValue;
            try {
                String amount = mDownPaymentEdt.getText().toString().replace("$", "").trim();
                // French "25.000,50" becomes "25000.50"; otherwise "25,000.50" becomes "25000.50".
                // Both parse to 25000.5.
                downPaymentValue = Double.parseDouble(isFrenchFormat ? amount.replace(".", "").replace(",", ".") : amount.replace(",", ""));
            } catch (NumberFormatException nfe) {
                return;
            }
            // 0 clears the field. Other values are clamped, so 0.5 becomes 1.0 and anything above
            // 1E09 is capped, then shown formatted as a price.
            if (downPaymentValue == 0) {
                mDownPaymentvalue = downPaymentValue;
                mDownPaymentEdt.setText("");
            } else {
                if (downPaymentValue < 1.0) {
                    downPaymentValue = 1.0;
                }
                if (downPaymentValue > 1E09) {
                    downPaymentValue = 1E09;
                }
                mDownPaymentvalue = downPaymentValue;
                mDownPaymentEdt.setText(CalculatorUtils.getStringPrice(isFrenchFormat, mDownPaymentvalue));
            }
        } else {
            mDownPaymentvalue = 0;
        }
    }

    /**
     * Copies a stored model into the members and views. The spinner and wheels are set by index,
     * and zero values are shown as empty fields rather than as "0".
     */
    private void setValues(MortgageCalculatorDefault result) {
        mDownPaymentvalue = result.downPaymentValue;
        mPercentage = result.downPaymentpercent;
        mInterest = result.mortgageInterestpercent;
        paymentFrequencySpinner.setSelection(result.paymentFrequency);
        mMortgageTermValue.setCurrentItem(result.mortgageTerm, false, false);
        mAmortizationValue.setCurrentItem(result.amortizationPeriod, false, false);
        if (mDownPaymentvalue == 0) {
            mDownPaymentEdt.setText("");
        } else {
            mDownPaymentEdt.setText(CalculatorUtils.getStringPrice(isFrenchFormat, mDownPaymentvalue));
        }

        if (mPercentage == 0) {
            mDownPaymentPercent.setText("");
        } else {
            mDownPaymentPercent.setText(CalculatorUtils.getStringPercentage(mPercentage, getContext()));
        }

        if (mInterest == 0) {
            mInterestPercent.setText("");
        } else {
            mInterestPercent.setText(CalculatorUtils.getStringPercentage(mInterest, getContext()));
        }
    }


    /**
     * Always reports no unsaved changes.
     */
    @Override
    public boolean hasChanges() {
        return false;
    }

    /**
     * Keyboards are hidden and all three fields are parsed first, so the members match the visible
     * text before validation reads them. Clearing focus afterwards runs the focus-loss handlers on
     * the already formatted text.
     */
    @Override
    public void onSaveClick() {
        Utils.hideKeyboad(getContext(), mDownPaymentEdt);
        Utils.hideKeyboad(getContext(), mDownPaymentPercent);
        Utils.hideKeyboad(getContext(), mInterestPercent);
        processDownPaymentValueEdt();
        processDownPaymentPercentEdt();
        processInterestPaymentPercentEdt();
        mDownPaymentEdt.clearFocus();
        mDownPaymentPercent.clearFocus();
        mInterestPercent.clearFocus();
        // Only a valid form is stored. mContinue records the outcome for the intro save listener,
        // which reads it right after this call.
        if (isValid()) {
            MortgageCalculatorDefault result = new MortgageCalculatorDefault();
            result.downPaymentValue = mDownPaymentvalue;
            result.downPaymentpercent = mPercentage;
            result.mortgageTerm = mMortgageTermValue.getCurrentItem();
            result.paymentFrequency = paymentFrequencySpinner.getSelectedItemPosition();
            result.mortgageInterestpercent = mInterest;
            result.amortizationPeriod = mAmortizationValue.getCurrentItem();

            CREAPreference.getInstance(getActivity()).saveMortgageCalculatorSettings(result);
            Toast.makeText(getActivity(), "Settings Saved.", Toast.LENGTH_SHORT).show();
            mContinue = true;
        } else {
            mContinue = false;
        }
    }

    /**
     * Focus is cleared before the reset values are loaded, so any focus-loss parsing of the old
     * text runs first and setValues overwrites it. The reset values are not stored until save is
     * pressed.
     */
    @Override
    public void onResetClick() {
        mDownPaymentEdt.clearFocus();
        mDownPaymentPercent.clearFocus();
        mInterestPercent.clearFocus();
        setValues(CREAPreference.getInstance(getActivity()).getMortgageCalculatorSettings(true));
        resetButtonClicked = true;
    }

    /**
     * Exactly one of the down-payment amount and percentage must be filled. Both empty passes only
     * after a reset; both filled always fails. Errors are shown on the percent field, and the term
     * check must also pass.
     */
    public boolean isValid() {
        boolean downPaymentStatus = true;
        boolean mortgageTermStatus = true;
        if (mDownPaymentPercent.getText().length() == 0 && mDownPaymentEdt.getText().length() == 0 && resetButtonClicked == false) {
            mDownPaymentPercent.setError("Either down payment amount or down payment percentage is required.");

            downPaymentStatus = false;
        } else if (mDownPaymentPercent.getText().length() > 0 && mDownPaymentEdt.getText().length() > 0) {
            mDownPaymentPercent.setError("Can not enter both down payment amount and down payment percentage.");
            downPaymentStatus = false;
        } else {
            mDownPaymentPercent.setError(null);
            downPaymentStatus = true;
        }

        mortgageTermStatus = validateMortgageAndAmortizationTerm();

        return downPaymentStatus && mortgageTermStatus;
    }

    /**
     * Compares positions in the two wheels, not the labels' values. Example: term position 4 with
     * amortization position 4 passes, and amortization position 3 fails.
     */
    public boolean validateMortgageAndAmortizationTerm() {

        int amort_value = mAmortizationValue.getCurrentItem();
        int mortgage_value = mMortgageTermValue.getCurrentItem();

        return amort_value >= mortgage_value;
    }

}
