/*
 * Shows one preferences or support screen, picked by the MODE string extra, inside a single
 * activity. onCreate sets the toolbar title from a keyed string lookup with a fallback, then puts
 * the matching fragment into main_content. A SearchFilter comes from saved state or the launching
 * intent and is kept in currentSearchFilter. Hosted fragments read it through
 * getCurrentSearchFilter and send changes back through onSearchFilterChanged or
 * setCurrentSearchFilter, which return it to the caller as an extra in an OK result. Back presses
 * go to the hosted fragment first, so it can take the press, block on invalid input or offer to
 * save changes.
 */
package ca.solredor.realtor.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.NavUtils;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;

import ca.solredor.creaservice.core.model.database.Search;
import ca.solredor.creaservice.core.model.database.SearchFilter;
import ca.solredor.realtor.R;
import ca.solredor.realtor.fragments.CommunicationFragment;
import ca.solredor.realtor.fragments.LegalFragment;
import ca.solredor.realtor.fragments.MyAccountInformationFragment;
import ca.solredor.realtor.fragments.PreferenceContactUsFragment;
import ca.solredor.realtor.fragments.PreferenceResultViewFragment;
import ca.solredor.realtor.fragments.PreferencesMortgageCalculatorFragment;
import ca.solredor.realtor.fragments.PreferencesMortgageFragment;
import ca.solredor.realtor.fragments.PreferencesPropertyTourFragment;
import ca.solredor.realtor.fragments.PrivacyPolicyFragment;
import ca.solredor.realtor.fragments.TermsOfUseFragment;
import ca.solredor.realtor.fragments.WebViewFragment;
import ca.solredor.realtor.interfaces.AutoPredictClickedListener;
import ca.solredor.realtor.interfaces.ListingSearchInterface;
import ca.solredor.realtor.interfaces.PreferencesListener;
import ca.solredor.realtor.interfaces.SearchFiltersListener;
import ca.solredor.realtor.interfaces.ValidationListener;
import ca.solredor.realtor.interfaces.searchFilterChangingListener;
import ca.solredor.realtor.utils.CREAUtils;

import com.afollestad.materialdialogs.MaterialDialog;
import com.lanneto.joomo.utils.Utils;

/**
 * Implements the listing and search-filter callback interfaces so hosted fragments can call back
 * into it; the search, auto-predict and filter-change callbacks at the end have empty bodies.
 */
public class PreferencesDetailsActivity extends BaseActivity implements
		AutoPredictClickedListener, ListingSearchInterface,
		SearchFiltersListener, searchFilterChangingListener {

	private static final String TAG = PreferencesDetailsActivity.class
			.getSimpleName();

	/**
	 * Intent extra key whose value picks the screen; it is compared against the mode constants
	 * below in the onCreate switch.
	 */
	public static final String MODE = "mode";
	public static final String RESULT_VIEW_MODE = "RESULT_VIEW_MODE";
	public static final String MORTGAGE_MODE = "mortgage";
	public static final String CONTACT_MODE = "contact_us";
	public static final String TERMS_OF_USE_MODE = "terms_of_use";
	public static final String PRIVACY_MODE = "privacy";
	public static final String INTRO_MODE = "intro";
	public static final String TOOR_MODE = "tour";
	/**
	 * Key used for the filter in the incoming intent, in saved instance state and in the result
	 * intent.
	 */
	public static final String CURRENT_FILTER = "current_filter";
	public static final String LEGAL = "legal";
	public static final String FAQ = "faq";
	public static final String COMMS_MODE = "comms_scrn";
	public static final String MYACCOUNT_MODE = "my_account_info";

	/**
	 * The fragment placed by onCreate, which onBackPressed inspects; it stays null for FAQ and for
	 * any unmatched mode.
	 */
	private Fragment fragment;
	private String mode = null;
	private SearchFilter currentSearchFilter;
	/**
	 * Lets the first setCurrentSearchFilter call only record the filter, while later calls close
	 * the screen; it is not saved, so it is true again after recreation.
	 */
	private boolean isFirstRun = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_preferences_details);
		Toolbar myToolbar = (Toolbar) findViewById(R.id.realtor_toolbar);
		setSupportActionBar(myToolbar);

		getSupportActionBar().setDisplayShowHomeEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		// finish() only schedules the close, so the setup below still runs when started in
		// landscape.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			finish();
		}

		final Intent userIntent = getIntent();
		if (userIntent != null && userIntent.hasExtra(MODE)) {
			mode = userIntent.getStringExtra(MODE);

			// Saved state takes priority over the intent, so a filter changed before the activity
			// was recreated is not replaced by the one it was launched with.
			if (savedInstanceState != null) {
				currentSearchFilter = savedInstanceState.getParcelable(CURRENT_FILTER);
			} else {
				currentSearchFilter = userIntent.getParcelableExtra(CURRENT_FILTER);
			}

			// depending on what screen need to show?
			switch (mode) {
			// Every case follows the same pattern: a title from CREAUtils.getStringByResourceID,
			// which takes a lookup key and a fallback resource or literal, then a replace
			// transaction into main_content.
			case TOOR_MODE:
				getSupportActionBar().setTitle(
						CREAUtils.getStringByResourceID(this,
								"2267", R.string.preference_property_tour_title));
				fragment = new PreferencesPropertyTourFragment();
				FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
				ft.replace(R.id.main_content, fragment);
				ft.commit();
				break;
			case CONTACT_MODE:
				getSupportActionBar().setTitle(
						CREAUtils.getStringByResourceID(this,
								"2763", R.string.preference_support_contact));
				fragment = new PreferenceContactUsFragment();
				FragmentTransaction ft2 = getSupportFragmentManager().beginTransaction();
				ft2.replace(R.id.main_content, fragment);
				ft2.commit();
				break;
			case RESULT_VIEW_MODE:
				getSupportActionBar().setTitle(
						CREAUtils.getStringByResourceID(this,
								"2760", R.string.preference_results_view));
				fragment = new PreferenceResultViewFragment();
				FragmentTransaction ft3 = getSupportFragmentManager().beginTransaction();
				ft3.replace(R.id.main_content, fragment);
				ft3.commit();
				break;
			case TERMS_OF_USE_MODE:
				getSupportActionBar().setTitle(
						CREAUtils.getStringByResourceID(this,
								"874", R.string.preference_support_terms_of_use));
				fragment = new TermsOfUseFragment();
				FragmentTransaction ft5 = getSupportFragmentManager().beginTransaction();
				ft5.replace(R.id.main_content, fragment);
				ft5.commit();
				break;
			case PRIVACY_MODE:
				getSupportActionBar().setTitle(
						CREAUtils.getStringByResourceID(this,
								"639", R.string.preference_support_privacy_policy));
				fragment = new PrivacyPolicyFragment();
				FragmentTransaction ft6 = getSupportFragmentManager().beginTransaction();
				ft6.replace(R.id.main_content, fragment);
				ft6.commit();
				break;
			case MORTGAGE_MODE:
				getSupportActionBar()
						.setTitle(
								CREAUtils.getStringByResourceID(
										this,
										"2268",
										R.string.preference_mortgage_calculator_values_title_short));
				fragment = new PreferencesMortgageFragment();
				FragmentTransaction ft7 = getSupportFragmentManager().beginTransaction();
				ft7.replace(R.id.main_content, fragment);
				ft7.commit();
				break;
			case LEGAL:
				getSupportActionBar().setTitle(
						CREAUtils.getStringByResourceID(this, "370", "Legal"));
				fragment = new LegalFragment();
				FragmentTransaction ft8 = getSupportFragmentManager()
						.beginTransaction();
				ft8.replace(R.id.main_content, fragment);
				ft8.commit();
				break;
			case FAQ:
				// This branch sets no title and leaves the fragment field unassigned, so
				// onBackPressed runs none of its fragment checks for this screen; the transaction
				// is also added to the back stack.
				WebViewFragment webViewFragment = new WebViewFragment();
				Bundle args = new Bundle();
				args.putString("key_url", "http://www.listings.example/Residential/Answers-to-your-questions.aspx");
				webViewFragment.setArguments(args);
				FragmentTransaction ft11 = getSupportFragmentManager().beginTransaction();
				ft11.replace(R.id.main_content, webViewFragment);
				ft11.addToBackStack(null);
				ft11.commit();
				break;
			case COMMS_MODE:
				getSupportActionBar().setTitle(
						CREAUtils.getStringByResourceID(this, "2693", "Communication"));
				fragment = new CommunicationFragment();
				FragmentTransaction ft12 = getSupportFragmentManager().beginTransaction();
				ft12.replace(R.id.main_content, fragment);
				ft12.commit();
				break;
			case MYACCOUNT_MODE:
				getSupportActionBar().setTitle(
						CREAUtils.getStringByResourceID(this, "2698", "My Account Information"));
				fragment = new MyAccountInformationFragment();
				FragmentTransaction ft13 = getSupportFragmentManager().beginTransaction();
				ft13.replace(R.id.main_content, fragment);
				ft13.commit();
				break;
			default:
				break;
			}
		} else {
			Log.d(TAG, "there must be a start mode");
		}

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// The toolbar Up button uses the same back logic, then hides the keyboard if a view still
		// has focus.
		case android.R.id.home:
			onBackPressed();
			if (this.getCurrentFocus() != null) {
				Utils.hideKeyboad(this, this.getCurrentFocus());
			}
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onBackPressed() {

		// The result is reset to OK with no data before any branch decides whether to leave.
		setResult(Activity.RESULT_OK, null);
		// The checks run in order: the tour can take the press itself, invalid input keeps the
		// user here, and unsaved changes lead to a save prompt. Only when none of these applies
		// does it navigate up.
		if (fragment instanceof PreferencesPropertyTourFragment
				&& ((PreferencesPropertyTourFragment) fragment).onBackPressed()) {
			// the tour handled the back press itself
		} else if (fragment instanceof ValidationListener
				&& !((ValidationListener) fragment).isValid()) {
			// stay on the screen while the input is invalid
		} else if (fragment instanceof PreferencesListener
				&& ((PreferencesListener) fragment).hasChanges()) {
			// The save prompt is skipped when the fragment is the mortgage calculator.
			if(! (this.fragment instanceof PreferencesMortgageCalculatorFragment)) { // no need to ask here
				new MaterialDialog.Builder(this)
						.title(CREAUtils
								.getStringByResourceID(
										this,
										"2291",
										R.string.preferences_save_changes_title))
						.content(
								CREAUtils
										.getStringByResourceID(
												this,
												"2292",
												R.string.preferences_save_changes_message))
						.positiveColorRes(R.color.colorAccent)
						.negativeColor(Color.GRAY).itemColor(Color.GRAY)
						.positiveText(CREAUtils.getStringByResourceID(this,
								"1011", R.string.yes))
						.negativeText(CREAUtils.getStringByResourceID(this,
								"512", R.string.no))
						.callback(new MaterialDialog.ButtonCallback() {
							@Override
							public void onNegative(MaterialDialog dialog) {
								super.onNegative(dialog);
								// Waiting 50 ms lets the dialog dismiss before the activity
								// navigates up to its parent.
								new Handler().postDelayed(
										new Runnable() {
											public void run() {
												NavUtils.navigateUpFromSameTask(PreferencesDetailsActivity.this);
											}
										}, 50L);

							}

							@Override
							public void onPositive(MaterialDialog dialog) {
								super.onPositive(dialog);
								// Saves and leaves only if the input is valid; otherwise the
								// dialog closes and the screen stays open.
								if (((ValidationListener) fragment).isValid()) {
									((PreferencesListener) fragment)
											.onSaveClick();
									new Handler().postDelayed(
											new Runnable() {
												public void run() {
													NavUtils.navigateUpFromSameTask(PreferencesDetailsActivity.this);
												}
											}, 50L);
								}
							}
						}).show();
			}

		} else {
			// navigateUpFromSameTask opens the parent activity declared for this one and finishes
			// this activity.
			NavUtils.navigateUpFromSameTask(this);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		// Keeps the current filter across recreation; onCreate reads it back before it looks at
		// the intent.
		savedInstanceState.putParcelable(CURRENT_FILTER, currentSearchFilter);
	}

	@Override
	public void onSearchFilterChanged(SearchFilter searchFilter) {
		// Adds the new filter to the launching intent, returns that intent as the OK result and
		// closes the screen.
		this.currentSearchFilter = searchFilter;
		final Intent data = getIntent();
		data.putExtra(CURRENT_FILTER, currentSearchFilter);
		setResult(Activity.RESULT_OK, data);
		finish();
	}

	@Override
	public SearchFilter getCurrentSearchFilter() {
		return currentSearchFilter;
	}

	@Override
	public void setCurrentSearchFilter(SearchFilter filter) {
		// Records the filter and sets it as the result each time. Only a call after the first one
		// closes the screen: the first call just clears isFirstRun, and a second call finishes.
		this.currentSearchFilter = filter;
		final Intent data = getIntent();
		data.putExtra(CURRENT_FILTER, currentSearchFilter);
		setResult(Activity.RESULT_OK, data);

		if (!isFirstRun)
			finish();
		else
			isFirstRun = false;
	}

	@Override
	public Search getCurrentSearch() {
		// Always returns null, since this activity keeps no Search object.
		return null;
	}

	/**
	 * Required by the implemented interfaces; this screen takes no action for them.
	 */
	@Override
	public void onAutoPredictClicked(Search search) {
	}

	@Override
	public void onFilterChanged() {
	}

	@Override
	public void performSearch(double latitudeMin, double latitudeMax, double longitudeMin,
			double longitudeMax, double latitude, double longitude, int zoom) {
	}

	@Override
	public void performSearch(SearchFilter filter) {
	}

}
