/*
 * Lets the user enter a property price and pick a province, then shows an estimated land transfer
 * tax computed by MortgageUtils.landTransferTax. The price and province live in mPrice and
 * mProvinceSelected. The text field's focus and editor-action listeners and the spinner listener
 * update these fields and call estimateTax, and price edits are reported to the host activity
 * through CalculatorListener. Starting values come from saved state or, if there is none, from
 * fragment arguments: a predefined price and an address used to guess the province. onAttach
 * requires the host activity to implement both listener interfaces.
 */
package ca.solredor.realtor.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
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
import android.widget.Spinner;
import android.widget.TextView;

import ca.solredor.creaservice.core.model.database.LookupItem;
import ca.solredor.realtor.CreaApplication;
import ca.solredor.realtor.R;
import ca.solredor.realtor.adapters.CreaSpinnerAdapter;
import ca.solredor.realtor.interfaces.CalculatorClearListener;
import ca.solredor.realtor.interfaces.CalculatorListener;
import ca.solredor.realtor.utils.CREAPreference;
import ca.solredor.realtor.utils.CREAUtils;
import ca.solredor.realtor.utils.CalculatorUtils;
import ca.solredor.realtor.utils.MortgageUtils;

import com.crittercism.app.Crittercism;
import com.lanneto.joomo.utils.Utils;

import java.util.ArrayList;

public class MortgageLandFragment extends Fragment {

    private static String TAG = "MortgageLandFragment";

    private CalculatorListener mPriceListener;
    private CalculatorClearListener mClearListener;


    private EditText mPropertyValue;
    private Spinner mProvinceValueSpinner;
    private TextView mEstimatedTax;

    private Button mClearAll;

    //Adapter for the provinces/territories
    private CreaSpinnerAdapter provinceAdapter;

    private boolean isFrenchFormat;
    private int mProvinceSelected = 0;
    private double mPrice = 0;
    private double mDefinedPrice = 0;

    private String mPropertyAddress;

    private String[] provinces = new String[14];
    // Names at the same positions as MortgageUtils.landTransferTax spells them, whatever the language
    private String[] provinceNames;
    private ArrayList<LookupItem> provinceTypes = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mortgage_land, container, false);

        // The spinner shows these names, so the list the user sees follows the language
        // preference.
        if (CREAPreference.getInstance(CreaApplication.getAppContext()).getDefaultLanguage() == 0) {
            provinces = getActivity().getResources().getStringArray(R.array.calculator_provinces);
        } else {
            provinces = getActivity().getResources().getStringArray(R.array.calculator_provinces_fr);
        }
        // The spinner position indexes both arrays, so the tax lookup works only if both list the
        // provinces in the same order.
        provinceNames = getActivity().getResources().getStringArray(R.array.calculator_provinces);

        Bundle args = getArguments();
        if (args != null) {
            // A missing or 0 price means no predefined price, and initialState then starts from 0.
            mDefinedPrice = args.getDouble("calculator_defined_price", 0d);
            mPropertyAddress = args.getString("property_address");
        }

        // initView must run first, because initListeners and setupUI use the views it finds.
        initView(view);
        initListeners(view);
        setupUI(view.findViewById(R.id.fragment_mortgage_land_top_layout_id));

        // With saved state, initialState is skipped, so the argument price and the address guess
        // do not overwrite the restored values.
        if (savedInstanceState != null) {
            mPrice = savedInstanceState.getDouble("calculator_price");
            mProvinceSelected = savedInstanceState.getInt("calculator_province");
        } else {
            initialState();
        }

        // The first estimate runs 1000 ms after view creation, on a Handler bound to the main
        // thread that calls onCreateView.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                estimateTax();
            }
        }, 1000);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        Crittercism.leaveBreadcrumb("Mortgage Land Transfer Tax Screen");

    }

    private void initView(View view) {
        mPropertyValue = (EditText) view.findViewById(R.id.land_property_value_edit);
        mProvinceValueSpinner = (Spinner) view.findViewById(R.id.land_province_spinner);
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, provinces);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mProvinceValueSpinner.setAdapter(dataAdapter);

        mEstimatedTax = (TextView) view.findViewById(R.id.land_estimated_value);
        mClearAll = (Button) view.findViewById(R.id.mortgage_clear_btn);
    }

    private void initListeners(View view) {

        mClearAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initialState();
                // The details fragment is told to clear only when CREAUtils.isTabletLandscape
                // returns true.
                if (CREAUtils.isTabletLandscape(getActivity())) {
                    mClearListener.onClearAll();
                }
            }
        });

        mPropertyValue.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // String.format uses the default locale, which may write a comma decimal
                    // separator, so the comma is turned into a dot. For example, 250000 becomes
                    // "250000,00" and then "250000.00".
                    mPropertyValue.setText(String.format("%.2f", mPrice).replace(",", "."));
                } else {
                    // Strips the currency formatting. For example, "$5,000" becomes "5000", which
                    // is then clamped up to 10000. Text that still does not parse keeps the
                    // current price.
                    String str = mPropertyValue.getText().toString()
                            .replace("$", "")
                            .replace(",", "")
                            .replace(" ", "");
                    // If the text is empty, value stays 0, and the clamp below turns it into
                    // 10000.
                    float value = 0;

                    if (!TextUtils.isEmpty(str)) {
                        value = (float) CalculatorUtils.parseValue(str, mPrice);
                    }

                    // Keeps the price within 10000 to 10000000. For example, 25000000 becomes
                    // 10000000 and 500 becomes 10000.
                    value = value < 10000 ? 10000 : value;
                    value = value > 10000000 ? 10000000 : value;

                    mPrice = value;
                    mPropertyValue.setText(CalculatorUtils.getStringPrice(isFrenchFormat, mPrice));
                    mPropertyValue.clearFocus();
                    Utils.hideKeyboad(getActivity(), mPropertyValue);
                    estimateTax();
                    // The new price is reported with false as the second argument, after the
                    // estimate has been updated.
                    if (mPriceListener != null) {
                        mPriceListener.onPropertyPriceChanged(mPrice, false);
                    }
                }
            }
        });

        mPropertyValue.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // On Done, commas become dots before parsing, while the focus-loss path removes
                // commas and strips "$" and spaces.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    if (!TextUtils.isEmpty(mPropertyValue.getText().toString())) {
                        float value = 0f;
                        value = (float) CalculatorUtils.parseValue(mPropertyValue.getText().toString().replace(",", "."), mPrice);
                        value = value < 10000 ? 10000 : value;
                        value = value > 10000000 ? 10000000 : value;

                        mPrice = value;
                        mPropertyValue.setText(CalculatorUtils.getStringPrice(isFrenchFormat, mPrice));
                        mPropertyValue.clearFocus();
                        Utils.hideKeyboad(getActivity(), mPropertyValue);
                        estimateTax();
                        if (mPriceListener != null) {
                            mPriceListener.onPropertyPriceChanged(mPrice, false);
                        }
                        return true;
                    } else {
                        mPropertyValue.setText(CalculatorUtils.getStringPrice(isFrenchFormat, mPrice));
                        mPropertyValue.clearFocus();
                        Utils.hideKeyboad(getActivity(), mPropertyValue);
                        return true;
                    }
                }
                // Actions other than Done are left to the default handling.
                return false;
            }
        });

        mProvinceValueSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is treated by estimateTax as no province, so choosing it leaves the
                // shown estimate unchanged.
                mProvinceSelected = position;
                estimateTax();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * Walks the view tree depth-first and gives each view that is not an EditText a touch listener
     * that hides the keyboard. Any touch listener those views already had is replaced. Returning
     * false lets the touch continue to normal handling.
     */
    public void setupUI(View view) {

        // Set up touch listener for non-text box views to hide keyboard.
        if (!(view instanceof EditText)) {
            view.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    Utils.hideKeyboad(getActivity(), v);
                    return false;
                }
            });
        }

        //If a layout container, iterate over children and seed recursion.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View innerView = ((ViewGroup) view).getChildAt(i);
                setupUI(innerView);

            }
        }
    }

    /**
     * Set the default state of the screen
     */
    private void initialState() {

        // The province resets to position 0 unless the property address names one of the spinner
        // items.
        mProvinceSelected = 0;
        if (mPropertyAddress != null && !mPropertyAddress.isEmpty()) {
            int indexProvinceWithUseOfAddress = getIndexOfProvince_ByUseOfPropertyAddress();
            if (indexProvinceWithUseOfAddress >= 0) {
                mProvinceSelected = indexProvinceWithUseOfAddress;
            }
        }

        mPrice = 0d;
        // The predefined price from the arguments, if it is nonzero, replaces the 0 default.
        if (mDefinedPrice != 0){
            mPrice = mDefinedPrice;
        }

        mPropertyValue.setText(CalculatorUtils.getStringPrice(isFrenchFormat, mPrice));
        mProvinceValueSpinner.setSelection(mProvinceSelected);
        // The estimate text is set to a literal "$0.00" rather than formatted through
        // CalculatorUtils.
        mEstimatedTax.setText("$0.00");
    }

    /**
     * Returns the first spinner position whose text appears, ignoring case, anywhere in
     * mPropertyAddress, or -1 if none does. For example, if an item reads "Ontario", the address
     * "12 Main St, Ottawa, ontario" matches it. Matching uses the spinner's display-language
     * names, and position 0 can also match.
     */
    private int getIndexOfProvince_ByUseOfPropertyAddress() {
        int answer = -1;

        for (int i = 0; i < mProvinceValueSpinner.getCount() && answer < 0; i++) {
            if (mPropertyAddress.toLowerCase().contains(mProvinceValueSpinner.getItemAtPosition(i).toString().toLowerCase())) {
                answer = i;
            }
        }
        return answer;
    }

    /**
     * Calculate the estimation given the setted parameters
     */
    private void estimateTax() {
        // When the price or the province index is 0, nothing is computed and the previous estimate
        // text stays.
        if (mPrice != 0 && mProvinceSelected != 0) {
            double estimation = MortgageUtils.landTransferTax(provinceNames[mProvinceSelected], mPrice);
            String calculateAnswerText = CalculatorUtils.getStringPrice(isFrenchFormat, estimation);
            if (mPrice != 0 && mEstimatedTax != null) {
                mEstimatedTax.setText(calculateAnswerText);
            }
        }
    }

    /**
     * When there is no view, the price is dropped rather than stored. Unlike user edits, this path
     * does not clamp the price or call mPriceListener.
     */
    public void updatePropertyPrice(double price) {
        if (getView() != null) {
            mPrice = price;
            mPropertyValue.setText(CalculatorUtils.getStringPrice(isFrenchFormat, mPrice));
            estimateTax();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // This makes sure that the container activity has implemented
        // the callback interface. If not, it throws an exception
        try {
            // Both casts must succeed; if either fails, a ClassCastException is thrown that names
            // the activity.
            mPriceListener = (CalculatorListener) activity;
            mClearListener = (CalculatorClearListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement AmortizationListener");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys are read back in onCreateView to restore the price and province.
        outState.putDouble("calculator_price", mPrice);
        outState.putInt("calculator_province", mProvinceSelected);
    }
}
