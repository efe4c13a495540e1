/*
 * Office search form made of office name, city and postal code text fields plus a province spinner
 * filled from the Provinces lookup. The Search button clears the stored realtor and office name
 * preferences, shows the loading layout, reads the fields and hands them to the hosting activity
 * through OfficesSearchInterface. The office name is saved to CREAPreference in onPause and
 * restored into the field when the view is built. Touching any non-text view in the form hides the
 * keyboard.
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
import android.widget.LinearLayout;
import android.widget.Spinner;

import ca.solredor.creaservice.core.model.database.LookupItem;
import ca.solredor.realtor.R;
import ca.solredor.realtor.adapters.CreaSpinnerAdapter;
import ca.solredor.realtor.interfaces.OfficesSearchInterface;
import ca.solredor.realtor.utils.CREAPreference;
import ca.solredor.realtor.utils.CREAUtils;

import com.lanneto.joomo.utils.Utils;

import java.util.ArrayList;

public class SearchOfficesFragment extends Fragment {

	@SuppressWarnings("unused")
	private static String TAG = SearchOfficesFragment.class.getSimpleName();
	
	private Button btnSearch;
	private Button btnResetAll;

	private LinearLayout mLoadingLayout;

	private EditText edtON;
	private EditText edtCY;
	private EditText edtPC;
	private Spinner spPR;

	private CreaSpinnerAdapter provinceAdapter;
	/**
	 * This list backs both the spinner adapter and the search click, so the spinner position
	 * indexes straight into it.
	 */
	private ArrayList<LookupItem> provinceTypes = new ArrayList<>();

	private OfficesSearchInterface mOnSearchOfficesListener;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_search_offices, container, false);

		initView(rootView);
		initListeners(rootView);

		// The tablet-landscape layout uses a different top container id, so the keyboard-hiding
		// setup starts from whichever container the inflated layout has.
		if (CREAUtils.isTabletLandscape(getActivity()))
			setupUI(rootView.findViewById(R.id.fragment_search_offices_top_layout_id_land));
		else
			setupUI(rootView.findViewById(R.id.fragment_search_offices_top_layout_id));

		return rootView;
	}

	private void initView(View rootView) {
		edtON = (EditText) rootView.findViewById(R.id.edit_office_name);

		edtCY = (EditText) rootView.findViewById(R.id.edit_city);

		edtPC = (EditText) rootView.findViewById(R.id.edit_postal_code);

		spPR = (Spinner) rootView.findViewById(R.id.spinner_province);
		ArrayList<LookupItem> resultLookup = CREAUtils.getLookupItemsFromLookupType(getActivity(), "Provinces");
		// The list is cleared first because the field outlives the view; without this, a recreated
		// view would append a second copy of the provinces.
		provinceTypes.clear();
		if (resultLookup != null && !resultLookup.isEmpty()) {
			provinceTypes.addAll(resultLookup);
		}
		provinceAdapter = new CreaSpinnerAdapter(getActivity(), provinceTypes);
		spPR.setAdapter(provinceAdapter);

		
		btnSearch = (Button) rootView.findViewById(R.id.btn_search);
		btnResetAll = (Button) rootView.findViewById(R.id.btn_reset_all);
		mLoadingLayout = (LinearLayout) rootView.findViewById(R.id.loading_layout);

		/* restore saved preferences */
		if (edtON != null)
			setOfficeName();

	}

	private void initListeners(View view){
		btnSearch.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				/* reset preferences */
				CREAPreference.getInstance(getActivity()).setRealtor_FName("");
				CREAPreference.getInstance(getActivity()).setRealtor_LName("");
				// Clearing Office_Name here is undone on the next onPause if the name field still
				// holds text, because onPause writes it back.
				CREAPreference.getInstance(getActivity()).setOffice_Name("");

				if (mOnSearchOfficesListener != null) {
					String off_name = edtON.getText().toString();
					// The spinner position indexes provinceTypes directly. An empty ID maps to 0,
					// and any other ID must parse as an int or parseInt throws
					// NumberFormatException.
					String prov_id = provinceTypes.get(spPR.getSelectedItemPosition()).ID;
					int prov_id_int = 0;
					if (!prov_id.equals("")) {
						prov_id_int = Integer.parseInt(prov_id);
					}
					String city = edtCY.getText().toString();
					String postal_code = edtPC.getText().toString();

					// The loading layout stays visible until a caller passes false to
					// setLoadingLayoutState.
					setLoadingLayoutState(true);
					mOnSearchOfficesListener.performOfficesSearch(off_name, city, prov_id_int, postal_code);

				}
			}
		});
		
		// The reset button gets a listener only on tablet landscape. It clears the postal code and
		// province here and leaves the remaining fields to the activity through
		// clearOfficeSearchFields.
		if (CREAUtils.isTabletLandscape(getActivity())) {
			btnResetAll.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					CREAPreference.getInstance(getActivity()).setRealtor_FName("");
					CREAPreference.getInstance(getActivity()).setRealtor_LName("");

					CREAPreference.getInstance(getActivity()).setOffice_Name("");
					edtPC.setText("");
					spPR.setSelection(0);

					// mOnSearchOfficesListener is set in onAttach, which throws if the activity
					// does not implement the interface, so it is non-null once the fragment is
					// attached.
					mOnSearchOfficesListener.clearOfficeSearchFields();
				}
			});
		}
	}

	/**
	 * Walks the view tree depth first: every view that is not an EditText gets a touch listener
	 * that hides the keyboard, and every ViewGroup recurses into its children.
	 */
	public void setupUI(View view) {
		// Set up touch listener for non-text box views to hide keyboard.
		if (!(view instanceof EditText)) {
			view.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					Utils.hideKeyboad(getActivity(), v);
					// Returning false leaves the touch unconsumed, so the view's normal click and
					// scroll handling still runs.
					return false;
				}
			});
		}

		// If a layout container, iterate over children and seed recursion.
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
			mOnSearchOfficesListener = (OfficesSearchInterface) activity;
		} catch (ClassCastException e) {
			// The exception is rethrown with a message naming the activity, so a missing interface
			// shows up at attach time.
			throw new ClassCastException(activity.toString() + " must implement OfficesSearchInterface");
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		
		// Only a non-empty name is saved, so clearing the field does not erase a stored name.
		if (edtON != null && edtON.getText().toString().length() > 0) {
			CREAPreference.getInstance(getActivity()).setOffice_Name(edtON.getText().toString());
		}
	}
	private void setOfficeName() {
		// The field is overwritten only when a stored name exists.
		if (CREAPreference.getInstance(getActivity()).getOffice_Name().length() > 0) {
			edtON.setText(CREAPreference.getInstance(getActivity()).getOffice_Name());
		}
	}
	
	public void setLoadingLayoutState(boolean load_state) {
		// This does nothing while mLoadingLayout is null, which is the case before onCreateView
		// has run.
		if (mLoadingLayout != null) {
			mLoadingLayout.setVisibility((load_state)? View.VISIBLE : View.GONE);
		}
	}
	
}
