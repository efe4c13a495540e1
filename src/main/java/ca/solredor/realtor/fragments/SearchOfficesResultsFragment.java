/*
 * Shows office search results in a RecyclerView with a selectable sort order. The office list and
 * the starting sort index come from the fragment arguments. sortOffices sorts the list in place by
 * name, city or province, ascending or descending, pushes it into the adapter, updates the sort
 * label and reports the result to the hosting activity through OfficeListListener. A dialog of the
 * converted sort options lets the user pick a new index, which reruns sortOffices, and row clicks
 * are forwarded to the listener by position.
 */
package ca.solredor.realtor.fragments;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ca.solredor.creaservice.core.model.Organization;
import ca.solredor.realtor.R;
import ca.solredor.realtor.adapters.OfficesListingAdapter;
import ca.solredor.realtor.interfaces.OfficeListListener;
import ca.solredor.realtor.utils.CREAUtils;
import ca.solredor.realtor.utils.CreaConstants;
import ca.solredor.realtor.utils.SimpleDividerItemDecoration;
import ca.solredor.realtor.utils.comparators.OfficeCityComparator;
import ca.solredor.realtor.utils.comparators.OfficeNameComparator;
import ca.solredor.realtor.utils.comparators.OfficeProvinceComparator;

import com.afollestad.materialdialogs.MaterialDialog;

import java.util.ArrayList;
import java.util.Collections;

public class SearchOfficesResultsFragment extends BaseFragment {
	
	@SuppressWarnings("unused")
	private static String TAG = SearchOfficesResultsFragment.class.getSimpleName();
	
	private RecyclerView.LayoutManager mLayoutManager;
	
	private OfficesListingAdapter mAdapter;
	
	private RecyclerView mRecyclerView;
	
	private OfficeListListener mListener;
	
	private RelativeLayout mSortSelector;
	
	private ArrayList<Organization> mOffices;
	
	private TextView mSortText;
	
	private String[] mSortTexts;
	
	/**
	 * Index of the current sort. It selects a comparator in sortOffices and an entry of
	 * mSortTexts, so it must stay within the range of office_sort_options.
	 */
	private int mSortDone = 0;
	
	@SuppressWarnings("unchecked")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_search_offices_results, container, false);
		
		initView(rootView);
		initListeners(rootView);
		
		// Both argument keys are required, because a missing realtors_sort_type makes the Integer
		// unboxing throw NullPointerException.
		mOffices = (ArrayList<Organization>) getArguments().get("offices_results");
		mSortDone = (Integer) getArguments().get("realtors_sort_type");
		
		int i = 0;

		mSortTexts = getResources().getStringArray(R.array.office_sort_options);

		// Each option is replaced in place by the result of CREAUtils.getStringByResourceID
		// applied to it, so the dialog and the label both show the converted text.
		for (String mSortText1 : mSortTexts) {
			mSortTexts[i] = CREAUtils.getStringByResourceID(getActivity(), mSortText1);
			i++;
		}
		
		// This runs after mOffices is read. The adapter built in initListeners received a
		// still-null mOffices, so the setOffices call inside sortOffices is what gives it the
		// list.
		sortOffices();
		
		return rootView;
	}
	private void initView(View view){
		mRecyclerView = (RecyclerView) view.findViewById(R.id.office_list);
		mLayoutManager = new LinearLayoutManager(getActivity());
		mRecyclerView.setLayoutManager(mLayoutManager);
		
		mSortText = (TextView) view.findViewById(R.id.sort_text);
		mSortSelector = (RelativeLayout) view.findViewById(R.id.sort_selector);
		
	}
	
	private void initListeners(View view) {
		mSortSelector.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				new MaterialDialog.Builder(getActivity())
				.title(CREAUtils.getStringByResourceID(getActivity(), "2381", R.string.search_realtors_results_sort_title))
				.items(mSortTexts)
				.itemsCallbackSingleChoice(-1, new MaterialDialog.ListCallbackSingleChoice() {
					
					@Override
					public boolean onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
						// which is the row index in the dialog and is used directly as the new
						// sort index; returning true accepts the selection.
						mSortDone = which;
						sortOffices();
						return true;
					}
				})
				.positiveColorRes(R.color.blueBtnColor)
				.negativeColor(Color.GRAY)
				.itemColor(Color.GRAY)
				.positiveText(CREAUtils.getStringByResourceID(getActivity(), "2336", R.string.dialog_apply))
				.negativeText(CREAUtils.getStringByResourceID(getActivity(), "103", R.string.dialog_cancel))
				.show()
				.setSelectedIndex(mSortDone);
			}
		});
		
		mAdapter = new OfficesListingAdapter(getActivity(), 
				mOffices,
				mSortDone, 
				new OfficesListingAdapter.OfficeViewHolder.OfficeClickListener() {

					@Override
					public void onClick(View view, int position) {
						// Only the adapter position is forwarded, and it refers to mOffices in its
						// current sorted order.
						if (mListener != null)
							mListener.OnOfficeClick(position);
					}
				});
	}
	
	private void sortOffices(){
		// Collections.sort is stable, so offices with equal keys keep their prior relative order.
		// reverseOrder flips the comparator, so OFFICES_SORT_CY_DESC lists offices in the reverse
		// of OfficeCityComparator's order. An index that matches no case leaves the order
		// untouched.
		switch (mSortDone) {
			case CreaConstants.OFFICES_SORT_ON_ASC: // name
				Collections.sort(mOffices, new OfficeNameComparator());
				break;
			case CreaConstants.OFFICES_SORT_ON_DESC: // name, reversed
				Collections.sort(mOffices, Collections.reverseOrder(new OfficeNameComparator()));
				break;
			case CreaConstants.OFFICES_SORT_CY_ASC: // city
				Collections.sort(mOffices, new OfficeCityComparator());
				break;
			case CreaConstants.OFFICES_SORT_CY_DESC: // city, reversed
				Collections.sort(mOffices, Collections.reverseOrder(new OfficeCityComparator()));
				break;
			case CreaConstants.OFFICES_SORT_PRO_ASC: // province
				Collections.sort(mOffices, new OfficeProvinceComparator());
				break;
			case CreaConstants.OFFICES_SORT_PRO_DESC: // province, reversed
				Collections.sort(mOffices, Collections.reverseOrder(new OfficeProvinceComparator()));
				break;
			default:
				break;
		}

		mAdapter.setOffices(mOffices, mSortDone);

		mRecyclerView.addItemDecoration(new SimpleDividerItemDecoration(getActivity()));
		mRecyclerView.setAdapter(mAdapter);
		
		// The label is the string looked up for "2145", followed by a space and the text of the
		// current option.
		mSortText.setText(CREAUtils.getStringByResourceID(getActivity(), "2145") + " " + mSortTexts[mSortDone]);
		
		// mListener is set in onAttach, which throws unless the activity implements
		// OfficeListListener. The listener receives the same list instance that was just sorted in
		// place.
		mListener.OnOfficesSort(mOffices, mSortDone);
		
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			mListener = (OfficeListListener)activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement OnOfficeClickListener");
		}
	}
	
}
