/*
 * An Android fragment that estimates home affordability from six numeric inputs: income, interest
 * rate, other payments, utilities, taxes and fees. Each input box has a focus listener and an
 * editor-action listener; they parse the typed text, clamp it into a fixed range, store it in a
 * matching double field and write it back formatted. The six double fields are the shared state.
 * They are saved in onSaveInstanceState and read back in onCreateView. After setup, only the done
 * action and the clear button call estimateAffordability, which turns those fields into a
 * recommended mortgage and a payment through CalculatorUtils.
 */
package ca.solredor.realtor.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import ca.solredor.realtor.R;
import ca.solredor.realtor.interfaces.CalculatorClearListener;
import ca.solredor.realtor.interfaces.CalculatorListener;
import ca.solredor.realtor.utils.CREAUtils;
import ca.solredor.realtor.utils.CalculatorUtils;

import com.crittercism.app.Crittercism;
import com.lanneto.joomo.utils.Utils;

import java.util.Locale;

public class MortgageAffordFragment extends Fragment {
	
//============================================================================================
// Constants
//============================================================================================
	private static String TAG = "MortgageAffordFragment";

//============================================================================================
// Views
//============================================================================================	
	private TextView mRecommendedMort;
	/**
	 * Output labels; both show "$0.00" until estimateAffordability has all four required inputs.
	 */
	private TextView mPayment;
	
	/**
	 * Input boxes; each one is paired with one of the double fields below and with one focus
	 * listener and one done listener.
	 */
	private EditText mIncomeValue;
	private EditText mInterestValue;
	private EditText mPaymentsValue;
	private EditText mUtilitiesValue;
	private EditText mTaxesValue;
	private EditText mFeesValue;
	
	/**
	 * Resets every input and output via initialState.
	 */
	private Button mClearAll;
	
//============================================================================================
// Listener
//============================================================================================	
	private CalculatorListener mListener;
	/**
	 * Set from the host activity in onAttach; the clear button calls it only in tablet landscape.
	 */
	private CalculatorClearListener mClearListener;
	
//============================================================================================
// Internal Fields
//============================================================================================	
	private boolean mIsFrench;
	/**
	 * Last accepted, clamped values; zero means not entered yet or cleared. These doubles, not the
	 * box text, are what gets computed and saved.
	 */
	private double mIncome;
	private double mInterest;
	private double mPayments;
	private double mUtilities;
	private double mTaxes;
	private double mFees;
	private boolean isFrenchFormat;
	
//============================================================================================
// OnCreate  Functions
//============================================================================================	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		View view =  inflater.inflate(R.layout.fragment_mortgage_affordability, container, false);
		
		// initView must run first: the listeners, initialState and estimateAffordability all
		// dereference the view fields it assigns.
		initView(view);
		initListeners(view);
		// Walks the top layout so that a touch outside any text box hides the keyboard.
		setupUI(view.findViewById(R.id.fragment_mortgage_affordability_top_layout_id));
		
		// A non-null bundle means the fragment is being recreated; the keys must match those
		// written in onSaveInstanceState.
		if(savedInstanceState != null) {
			mIncome = savedInstanceState.getDouble("calculator_income");
			mInterest = savedInstanceState.getDouble("calculator_interest");
			mPayments = savedInstanceState.getDouble("calculator_payment");
			mUtilities = savedInstanceState.getDouble("calculator_utilities");
			mTaxes = savedInstanceState.getDouble("calculator_taxes");
			mFees = savedInstanceState.getDouble("calculator_fees");
			
		} else {
			// A fresh start zeroes every field and empties every box.
			initialState();
		}
		
		// On a fresh start all fields are zero, so the call leaves the "$0.00" placeholders as
		// they are.
		estimateAffordability();
		
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Records a Crittercism breadcrumb each time this screen becomes visible.
		Crittercism.leaveBreadcrumb("Mortgage Affordability Screen");
	}
	
//============================================================================================
// Init Functions
//============================================================================================	
	
	private void initView(View view) {
		mRecommendedMort = (TextView) view.findViewById(R.id.afford_recommended_value);
		mPayment = (TextView) view.findViewById(R.id.afford_payment_value);

		mIncomeValue = (EditText) view.findViewById(R.id.afford_income_edit);
		mInterestValue = (EditText) view.findViewById(R.id.afford_interest_edit);
		mPaymentsValue = (EditText) view.findViewById(R.id.afford_payments_edit);
		mUtilitiesValue = (EditText) view.findViewById(R.id.afford_utilities_edit);
		mTaxesValue = (EditText) view.findViewById(R.id.afford_taxes_edit);
		mFeesValue = (EditText) view.findViewById(R.id.afford_fees_edit);
		
		mClearAll = (Button) view.findViewById(R.id.mortgage_clear_btn);
		
		// True when CREAUtils reports the Canadian French locale.
		mIsFrench = CREAUtils.getLocaleType(getActivity()) == Locale.CANADA_FRENCH;
	}
	
//============================================================================================
// Listeners
//============================================================================================	
	private void initListeners(View view) {
		
		mIncomeValue.setOnFocusChangeListener(new View.OnFocusChangeListener() {	
			// On gaining focus, non-empty text is swapped for the raw stored number, so that 52000
			// shows as "52000.00" instead of a price string. String.format follows the default
			// locale, so a comma decimal separator is turned into a dot.
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus) {
					if(!mIncomeValue.getText().toString().isEmpty()){
						mIncomeValue.setText(String.format("%.2f", mIncome).replace(",", "."));
					}
				} else {
					// On losing focus, thousands commas and "$" are stripped before parsing, with
					// the stored income as the second argument. Losing focus does not recompute
					// the result; only done or clear does.
					if(!TextUtils.isEmpty(mIncomeValue.getText().toString())) {
						double value = CalculatorUtils.parseValue(mIncomeValue.getText().toString().replace(",", "")
								.replace("$", ""), mIncome);
						
						// Clamps income to 10,000–10,000,000: an entry of 5,000 becomes 10,000 and
						// 20,000,000 becomes 10,000,000.
						if (value < 10000) value = 10000;
						if(value > 10000000) value = 10000000;
						
						
						mIncome = value;
						mIncomeValue.setText(CalculatorUtils.getStringPrice(isFrenchFormat, mIncome));
					}
				}
			}
		});
		
		// Handles the keyboard's done key. Returning true consumes the action; any other action
		// returns false and gets default handling.
		mIncomeValue.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if( actionId == EditorInfo.IME_ACTION_DONE ) {
					// Done on an empty box refills it with the stored income and dismisses the
					// keyboard without recomputing.
					if(TextUtils.isEmpty(mIncomeValue.getText().toString())) {
						mIncomeValue.setText(CalculatorUtils.getStringPrice(isFrenchFormat, mIncome));
						
						mIncomeValue.clearFocus();
						Utils.hideKeyboad(getActivity(), mIncomeValue);
							
						return true;
					}
					
					// Commas are removed before parsing, then the same 10,000–10,000,000 clamp as
					// on focus loss is applied.
					double value = CalculatorUtils.parseValue(mIncomeValue.getText().toString().replace(",", ""), mIncome);
					
					if (value < 10000) value = 10000;
					if(value > 10000000) value = 10000000;
					
					mIncome = value;
					mIncomeValue.setText(CalculatorUtils.getStringPrice(isFrenchFormat, mIncome));
					
					mIncomeValue.clearFocus();
					Utils.hideKeyboad(getActivity(), mIncomeValue);
					// Recomputed only after the box is updated and unfocused, so the outputs
					// reflect the clamped value.
					estimateAffordability();
					
					return true;
				}
				return false;
			}
		});

		mInterestValue.setOnFocusChangeListener(new View.OnFocusChangeListener() {	
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus) {
					if(!mInterestValue.getText().toString().isEmpty()){
						// Same raw two-decimal display as the income box, so 3.5 shows as "3.50".
						mInterestValue.setText(String.format("%.2f", mInterest).replace(",", "."));
					}
				} else {
					if(!TextUtils.isEmpty(mInterestValue.getText().toString())) {
						// The parsed rate passes through float before it is stored in the double
						// field. "%" and commas are stripped first.
						float value = (float) CalculatorUtils.parseValue(mInterestValue.getText().toString().replace(",", "")
								.replace("%", ""), mInterest);
						
						// Clamps the rate to 1–25: 0.5 becomes 1 and 30 becomes 25.
						if (value < 1) value = 1;
						if(value > 25) value = 25;
						
						mInterest = value;
						// The rate is redisplayed with CalculatorUtils.getStringPercentage using
						// the fragment's context.
						mInterestValue.setText(CalculatorUtils.getStringPercentage(mInterest, getContext()));
					}
				}
			}
		});
		
		mInterestValue.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if( actionId == EditorInfo.IME_ACTION_DONE ) {
					// An empty box gets the stored rate back, and nothing is recomputed.
					if(TextUtils.isEmpty(mInterestValue.getText().toString())) {
						mInterestValue.setText(CalculatorUtils.getStringPercentage(mInterest, getContext()));
						
						mInterestValue.clearFocus();
						Utils.hideKeyboad(getActivity(), mInterestValue);
						
						return true;
					}
					
					// Commas are removed, the text is parsed with the stored rate as the second
					// argument, and the result is cast to float before clamping.
					float value = (float) CalculatorUtils.parseValue(mInterestValue.getText().toString().replace(",", ""), mInterest);
					
					if (value < 1) value = 1;
					if(value > 25) value = 25;
					
					mInterest = value;
					mInterestValue.setText(CalculatorUtils.getStringPercentage(mInterest, getContext()));

					mInterestValue.clearFocus();
					Utils.hideKeyboad(getActivity(), mInterestValue);
					// Recomputes using the new rate and the other stored fields.
					estimateAffordability();
					
					return true;
				}
				return false;
			}
		});
		
		mPaymentsValue.setOnFocusChangeListener(new View.OnFocusChangeListener() {	
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus) {
					if(!mPaymentsValue.getText().toString().isEmpty()){
						mPaymentsValue.setText(String.format("%.2f", mPayments).replace(",", "."));
					}
				} else {
					// Parses non-empty text without commas or "$" when the box loses focus.
					if(!TextUtils.isEmpty(mPaymentsValue.getText().toString())) {
						double value = CalculatorUtils.parseValue(mPaymentsValue.getText().toString().replace(",", "")
								.replace("$", ""), mPayments);
						
						// Other payments may be zero; clamped to 0–5000, so -50 becomes 0 and 7000
						// becomes 5000.
						if (value < 0) value = 0;
						if(value > 5000) value = 5000;
						
						mPayments = value;
						mPaymentsValue.setText(CalculatorUtils.getStringPrice(isFrenchFormat, mPayments));
						
					}
				}
			}
		});
		
		mPaymentsValue.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if( actionId == EditorInfo.IME_ACTION_DONE ) {
					if(TextUtils.isEmpty(mPaymentsValue.getText().toString())) {
						mPaymentsValue.setText(CalculatorUtils.getStringPrice(isFrenchFormat, mPayments));
						
						mPaymentsValue.clearFocus();
						Utils.hideKeyboad(getActivity(), mPaymentsValue);
						
						return true;
					}
					
					// Same 0–5000 clamp on the done path, after commas are removed.
					double value = CalculatorUtils.parseValue(mPaymentsValue.getText().toString().replace(",", ""), mPayments);
					
					if (value < 0) value = 0;
					if(value > 5000) value = 5000;
					
					mPayments = value;
					mPaymentsValue.setText(CalculatorUtils.getStringPrice(isFrenchFormat, mPayments));

					mPaymentsValue.clearFocus();
					Utils.hideKeyboad(getActivity(), mPaymentsValue);
					
					// Recomputes; a zero payments value does not block the output, because
					// estimateAffordability does not check it.
					estimateAffordability();
					
					return true;
				}
				return false;
			}
		});
		
		mUtilitiesValue.setOnFocusChangeListener(new View.OnFocusChangeListener() {	
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus) {
					if(!mUtilitiesValue.getText().toString().isEmpty()){
						mUtilitiesValue.setText(String.format("%.2f", mUtilities).replace(",", "."));
					}
				} else {
					if(!TextUtils.isEmpty(mUtilitiesValue.getText().toString())) {
						// Parses utilities text without commas or "$" when the box loses focus.
						double value = CalculatorUtils.parseValue(
								mUtilitiesValue.getText().toString().replace(",", "").replace("$", ""), mUtilities);
						
						// Clamps utilities to 20–1500. Because the minimum is 20, an edited
						// utilities field can never be zero again, and only the cleared state
						// blocks the output.
						if (value < 20) value = 20;
						if(value > 1500) value = 1500;

						mUtilities = value;
						mUtilitiesValue.setText(CalculatorUtils.getStringPrice(isFrenchFormat, mUtilities));
					}
				}
			}
		});
		
		mUtilitiesValue.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if( actionId == EditorInfo.IME_ACTION_DONE ) {
					if(TextUtils.isEmpty(mUtilitiesValue.getText().toString())) {
						mUtilitiesValue.setText(CalculatorUtils.getStringPrice(isFrenchFormat, mUtilities));
						
						mUtilitiesValue.clearFocus();
						Utils.hideKeyboad(getActivity(), mUtilitiesValue);
						
						return true;
					}
					
					// The done path applies the same 20–1500 clamp.
					double value = CalculatorUtils.parseValue(mUtilitiesValue.getText().toString().replace(",", ""), mUtilities);
					
					if (value < 20) value = 20;
					if(value > 1500) value = 1500;
					
					mUtilities = value;
					mUtilitiesValue.setText(CalculatorUtils.getStringPrice(isFrenchFormat, mUtilities));

					mUtilitiesValue.clearFocus();
					Utils.hideKeyboad(getActivity(), mUtilitiesValue);
					estimateAffordability();
					
					return true;
				}
				return false;
			}
		});
		
		mTaxesValue.setOnFocusChangeListener(new View.OnFocusChangeListener() {	
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus) {
					if(!mTaxesValue.getText().toString().isEmpty()){
						mTaxesValue.setText(String.format("%.2f", mTaxes).replace(",", "."));
					}
				} else {
					if(!TextUtils.isEmpty(mTaxesValue.getText().toString())) {
						// Parses tax text without commas or "$" when the box loses focus.
						double value = CalculatorUtils.parseValue(mTaxesValue.getText().toString().replace(",", "")
								.replace("$", ""), mTaxes);
						
						// Clamps taxes to 100–50,000: 40 becomes 100 and 60,000 becomes 50,000.
						if (value < 100) value = 100;
						if(value > 50000) value = 50000;

						mTaxes = value;
						mTaxesValue.setText(CalculatorUtils.getStringPrice(isFrenchFormat, mTaxes));
					}
				}
			}
		});
		
		mTaxesValue.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if( actionId == EditorInfo.IME_ACTION_DONE ) {
					if(TextUtils.isEmpty(mTaxesValue.getText().toString())) {
						mTaxesValue.setText(CalculatorUtils.getStringPrice(isFrenchFormat, mTaxes));
						
						mTaxesValue.clearFocus();
						Utils.hideKeyboad(getActivity(), mTaxesValue);
						
						return true;
					}
					
					// The done path applies the same 100–50,000 clamp.
					double value = CalculatorUtils.parseValue(mTaxesValue.getText().toString().replace(",", ""), mTaxes);
					
					if (value < 100) value = 100;
					if(value > 50000) value = 50000;
					
					mTaxes = value;
					mTaxesValue.setText(CalculatorUtils.getStringPrice(isFrenchFormat, mTaxes));

					mTaxesValue.clearFocus();
					Utils.hideKeyboad(getActivity(), mTaxesValue);
					estimateAffordability();
					
					return true;
				}
				return false;
			}
		});
		
		mFeesValue.setOnFocusChangeListener(new View.OnFocusChangeListener() {	
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus) {
					if(!mFeesValue.getText().toString().isEmpty()){
						mFeesValue.setText(String.format("%.2f", mFees).replace(",", "."));
					}
				} else {
					if(!TextUtils.isEmpty(mFeesValue.getText().toString())) {
						// Parses fee text without commas or "$" when the box loses focus.
						double value = CalculatorUtils.parseValue(mFeesValue.getText().toString().replace(",", "")
								.replace("$", ""), mFees);
						
						// Fees may be zero; clamped to 0–5000 like other payments.
						if (value < 0) value = 0;
						if(value > 5000) value = 5000;
						
						mFees = value;
						mFeesValue.setText(CalculatorUtils.getStringPrice(isFrenchFormat, mFees));
					}
				}
			}
		});
		
		mFeesValue.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if( actionId == EditorInfo.IME_ACTION_DONE ) {
					if(TextUtils.isEmpty(mFeesValue.getText().toString())) {
						mFeesValue.setText(CalculatorUtils.getStringPrice(isFrenchFormat, mFees));
						
						mFeesValue.clearFocus();
						Utils.hideKeyboad(getActivity(), mFeesValue);
						
						return true;
					}
					
					// The done path applies the same 0–5000 clamp.
					double value = CalculatorUtils.parseValue(mFeesValue.getText().toString().replace(",", ""), mFees);
					
					if (value < 0) value = 0;
					if(value > 5000) value = 5000;
					
					mFees = value;
					mFeesValue.setText(CalculatorUtils.getStringPrice(isFrenchFormat, mFees));

					mFeesValue.clearFocus();
					Utils.hideKeyboad(getActivity(), mFeesValue);
					// Fees are not among the required non-zero inputs, so this can update the
					// outputs even while fees are zero.
					estimateAffordability();
					
					return true;
				}
				return false;
			}
		});
		
		mClearAll.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// initialState zeroes the fields and writes "$0.00"; the estimate then sees zero
				// income and leaves those placeholders unchanged.
				initialState();
				estimateAffordability();
				
				// The host activity is told about the clear only in tablet landscape;
				// mClearListener was assigned in onAttach.
				if (CREAUtils.isTabletLandscape(getActivity())) {
					mClearListener.onClearAll();
				}
			}
		});
	}
	
	/**
	 * Applied recursively from the top layout. Every view that is not an EditText hides the
	 * keyboard on touch, and returns false so the touch still gets its normal handling.
	 */
	public void setupUI(View view) {   
	    //Set up touch listener for non-text box views to hide keyboard.
	    if(!(view instanceof EditText)) {
	        view.setOnTouchListener(new View.OnTouchListener() {
	            public boolean onTouch(View v, MotionEvent event) {
	                Utils.hideKeyboad(getActivity(), v);
	                return false;
	            }
	        });
	    }

	    //If a layout container, iterate over children and seed recursion.
	    if (view instanceof ViewGroup) {
	        // Recurses into each child so that nested layouts get the listener too.
	        for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
	            View innerView = ((ViewGroup) view).getChildAt(i);
	            setupUI(innerView);
	        }
	    }
	}
	
	
//============================================================================================
// Affordability functions
//============================================================================================	
	
	private void initialState() {
		// Zero is the "not entered" marker checked in estimateAffordability; these values are also
		// what gets saved on rotation right after a clear.
		mIncome = 0;
		mInterest = 0;
		mPayments = 0;
		mUtilities = 0;
		mTaxes = 0;
		mFees = 0;
		
		// The boxes are emptied so that focus and done handling take their empty-text branches
		// until the user types.
		mIncomeValue.setText("");
		mInterestValue.setText("");
		mPaymentsValue.setText("");
		mUtilitiesValue.setText("");
		mTaxesValue.setText("");
		mFeesValue.setText("");
		
		
		// The outputs are written directly, because estimateAffordability skips writing while
		// income is zero.
		mRecommendedMort.setText("$0.00");
		mPayment.setText("$0.00");
	}
	
	/**
	 * Computes the monthly payment from income minus the payments, taxes, utilities and fees. It
	 * then turns that payment and the interest rate into a recommended mortgage.
	 */
	private void estimateAffordability() {
		double payment;
		double mortAmount;
		
		payment = CalculatorUtils.calculateMonthlyPayment(mIncome, mPayments, mTaxes, mUtilities, mFees);
		mortAmount = CalculatorUtils.calculateMortgageRecommended(payment, mInterest);
		
		// The outputs change only when income, interest, utilities and taxes are all non-zero.
		// Otherwise the previous text stays, for example "$0.00" after a clear even if fees were
		// entered.
		if(mIncome != 0 && mInterest != 0 && mUtilities != 0 && mTaxes != 0) {
			mRecommendedMort.setText(CalculatorUtils.getStringPrice(isFrenchFormat, mortAmount));
			mPayment.setText(CalculatorUtils.getStringPrice(isFrenchFormat, payment));
		}
	}
	
//============================================================================================
// Others Fragments Interface Communication
//============================================================================================	

	@Override
	public void onAttach(Activity activity) {
		// Runs before onCreateView, so both listeners are set before any clear click can use
		// mClearListener.
		super.onAttach(activity);

		// The host activity must implement both interfaces; if it lacks either, a
		// ClassCastException is thrown and the fragment cannot attach.
		try {
			mListener = (CalculatorListener) activity;
			mClearListener = (CalculatorClearListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement AmortizationListener");
		}
	}
	
	// Persist instance on rotation
		@Override
		public void onSaveInstanceState(Bundle outState) {
			// Only the six doubles are saved. onCreateView restores them and recomputes the
			// outputs from them.
			super.onSaveInstanceState(outState);
			
			// save input values
			outState.putDouble("calculator_income", mIncome);
			outState.putDouble("calculator_interest", mInterest);
			outState.putDouble("calculator_payment", mPayments);
			outState.putDouble("calculator_utilities", mUtilities);
			outState.putDouble("calculator_taxes", mTaxes);
			outState.putDouble("calculator_fees", mFees);
			
		}
	
}
