/*
 * Renders LookupItem values in a spinner, both as the closed view and as dropdown rows, inflating
 * each row anew without reusing convertView. Optional wrapper string resources format the value:
 * wrapperResDropDown for dropdown rows, and wrapperResView, combined with a CREAUtils lookup when
 * a resource ID is given, for the closed view. setSelected marks the dropdown row drawn in bold,
 * and setEnabledLimits makes isEnabled disable positions on one side of a limit, which
 * getDropDownView shows in grey.
 */
package ca.solredor.realtor.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import ca.solredor.creaservice.core.model.database.LookupItem;
import ca.solredor.realtor.R;
import ca.solredor.realtor.utils.CREAUtils;
import ca.solredor.realtor.views.CreaSpinner;

import java.util.List;

public class CreaSpinnerAdapter extends ArrayAdapter<LookupItem> implements CreaSpinner.CreaSelectableAdapter {

	private Context  mContext;

	private List<LookupItem> entries;
	private int selected = 0;
	private int wrapperResDropDown = -1;
	private int wrapperResView = -1;
	private String mResourceID = null;
	/**
	 * -1 means no limit; any other value turns on the checks in isEnabled and areAllItemsEnabled.
	 */
	private int mLimitIndex = -1;
		private ENABLE_LIMIT mLimitDirection;
	private boolean inverseMode = false;

	public enum ENABLE_LIMIT{
		LESS_THAN,
		GREATER_THAN
	}

	/**
	 * Only the first boolean of reverse is read; when it is true the closed view's text is white
	 * instead of black.
	 */
	public CreaSpinnerAdapter(Context context, List<LookupItem> entries, int wrapperResDropDown, int wrapperResView, String resourceID, boolean... reverse){
		super(context, R.layout.crea_spinner_item, entries);
		mContext = context;
		this.entries = entries;
		this.wrapperResDropDown = wrapperResDropDown;
		this.wrapperResView  = wrapperResView;
		this.mResourceID = resourceID;
		if(reverse != null && reverse.length > 0)
			inverseMode = reverse[0];
	}

	public CreaSpinnerAdapter(Context context, List<LookupItem> entries, int wrapperResDropDown, int wrapperResView, boolean... reverse){
		super(context, R.layout.crea_spinner_item, entries);
		mContext = context;
		this.entries = entries;
		this.wrapperResDropDown = wrapperResDropDown;
		this.wrapperResView  = wrapperResView;
		this.mResourceID = null;
		if(reverse != null && reverse.length > 0)
			inverseMode = reverse[0];
	}

	/**
	 * Leaves both wrappers at -1, so values are shown unformatted in both views.
	 */
	public CreaSpinnerAdapter(Context context, List<LookupItem> entries, boolean... reverse){
		super(context, R.layout.crea_spinner_item, entries);
		mContext = context;
		this.entries = entries;
		if(reverse != null && reverse.length > 0)
			inverseMode = reverse[0];
	}

	public void setEnabledLimits(int limit, ENABLE_LIMIT limitDirection){
		mLimitIndex = limit;
		this.mLimitDirection = limitDirection;
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		View result;
		result = LayoutInflater.from(getContext()).inflate(R.layout.crea_spinner_dropdown_item, parent, false);
		TextView tv = (TextView)result.findViewById(R.id.text1);
		if(wrapperResDropDown > -1) {
			tv.setText(mContext.getString(wrapperResDropDown, entries.get(position).Value));
		} else {
			tv.setText(entries.get(position).Value);
		}

		if(position == selected)
			tv.setTypeface(null,Typeface.BOLD);
		
		if(!isEnabled(position))
			tv.setTextColor(getContext().getResources().getColor(R.color.greyDividerColor));
		
		return  result;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View result;
		result = LayoutInflater.from(getContext()).inflate(R.layout.crea_spinner_item, parent, false);
		TextView tv = (TextView)result.findViewById(R.id.text1);
		try {
			if(inverseMode)
			{
				tv.setTextColor(mContext.getResources().getColor(R.color.whiteTextColor));
			}
			else
			{
				tv.setTextColor(mContext.getResources().getColor(R.color.blackTextColor));
			}
			if(wrapperResView > -1) {
				if(mResourceID == null)
					tv.setText(mContext.getString(wrapperResView, entries.get(position).Value));
				else
				{
					// With a dropdown wrapper, the looked-up string, a space and that wrapper are
					// joined into one format string and filled with the item's Value. Otherwise a
					// colon is added when it is missing and the value is appended, e.g. a
					// looked-up "Price" and a value of "500" give "Price: 500".
					if(wrapperResDropDown != -1)
						tv.setText(String.format(CREAUtils.getStringByResourceID(mContext, mResourceID, wrapperResView) + " " + mContext.getString(wrapperResDropDown),
								entries.get(position).Value));
					else
						tv.setText(addSemicollonIfNeeded(CREAUtils.getStringByResourceID(mContext, mResourceID, wrapperResView)) + " " + entries.get(position).Value);
				}
			} else {
				tv.setText(entries.get(position).Value);
			}
		} catch (Exception e)
		{
			// Any failure while formatting is only printed, leaving the row with whatever color or
			// text was already set.
			e.printStackTrace();
		}
		return  result;
	}

	private String addSemicollonIfNeeded(String response) {
		return (response!=null && !response.endsWith(":"))? response+":":response;
	}

	public void setSelected(int position){
		// Only stores the position; the bold style shows up the next time dropdown rows are built.
		selected = position;
	}

	@Override
	public boolean areAllItemsEnabled() {
		// Returning false while a limit is set makes the list ask isEnabled for each row.
		if(mLimitIndex == -1)
			return true;
		else
			return false;
	}
	
	@Override
	public boolean isEnabled(int position) {
		boolean enabled = true;
		
		// Position 0 is never limited and defers to the base class. With a limit of 3 and
		// LESS_THAN, positions 1 and 2 stay enabled and 3 onward are disabled. With any other
		// direction, including an unset one, positions 1 to 3 are disabled and 4 onward are
		// enabled.
		if(mLimitIndex != -1 && position != 0){
			if(mLimitDirection == ENABLE_LIMIT.LESS_THAN){
				if(position >= mLimitIndex)
					enabled = false;
			} else {
				if(position <= mLimitIndex)
					enabled = false;
			}
		} else {
			enabled = super.isEnabled(position);
		}
		
		return enabled;
	}
	
}
