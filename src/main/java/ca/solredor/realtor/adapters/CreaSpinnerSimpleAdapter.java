/*
 * Renders a list of strings in a spinner, either as given or, when the list holds resource IDs, as
 * the strings CREAUtils returns for them. Dropdown rows can be wrapped by wrapperResDropDown, and
 * the selected row is bold. The closed view is wrapped by wrapperResView only until a position has
 * been selected. Every row is inflated anew, and setSelected refreshes all of them.
 */
package ca.solredor.realtor.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import ca.solredor.realtor.R;
import ca.solredor.realtor.utils.CREAUtils;
import ca.solredor.realtor.views.CreaSpinner;

import java.util.List;

public class CreaSpinnerSimpleAdapter extends ArrayAdapter<String> implements CreaSpinner.CreaSelectableAdapter {

	private Context  mContext;

	private List<String> entries;
	/**
	 * -1 means nothing is selected yet, which is the state in which getView applies its wrapper.
	 */
	private int selected = -1;
	private int wrapperResDropDown = -1;
	private int wrapperResView = -1;
	private boolean mIsResourceList = false;
	/**
	 * Defaults to false, so the constructors without this flag give black text.
	 */
	private boolean useWhiteText;

	public CreaSpinnerSimpleAdapter(Context context, List<String> entries, int wrapperResDropDown, int wrapperResView, boolean isResourceList){
		super(context, R.layout.crea_spinner_item, entries);
		mContext = context;
		this.entries = entries;
		this.wrapperResDropDown = wrapperResDropDown;
		this.wrapperResView  = wrapperResView;
		this.mIsResourceList = isResourceList;
	}

	public CreaSpinnerSimpleAdapter(Context context, List<String> entries, boolean isResourceList){
		super(context, R.layout.crea_spinner_item, entries);
		mContext = context;
		this.entries = entries;
		this.mIsResourceList = isResourceList;
	}

	public CreaSpinnerSimpleAdapter(Context context, List<String> entries, boolean isResourceList, boolean useWhiteText){
		super(context, R.layout.crea_spinner_item, entries);
		mContext = context;
		this.entries = entries;
		this.mIsResourceList = isResourceList;
		this.useWhiteText = useWhiteText;
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		View result;
		result = LayoutInflater.from(getContext()).inflate(R.layout.crea_spinner_dropdown_item, parent, false);
		TextView tv = (TextView)result.findViewById(R.id.text1);
		
		String response = entries.get(position);
		// In resource mode each entry is passed to CREAUtils as an ID, and the returned string is
		// shown.
		if(mIsResourceList){
			response = CREAUtils.getStringByResourceID(mContext, entries.get(position));
		} else {
			response = entries.get(position);
		}

		if(wrapperResDropDown > -1) {
			tv.setText(mContext.getString(wrapperResDropDown, response));
		} else {
			tv.setText(response);
		}

		if(position == selected)
			tv.setTypeface(null,Typeface.BOLD);
		return  result;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View result;
		result = LayoutInflater.from(getContext()).inflate(R.layout.crea_spinner_item, parent, false);
		TextView tv = (TextView)result.findViewById(R.id.text1);
		
		if(useWhiteText)
			tv.setTextColor(mContext.getResources().getColor(R.color.whiteTextColor));
		else
			tv.setTextColor(mContext.getResources().getColor(R.color.blackTextColor));

		
		String response = entries.get(position);
		if(mIsResourceList){
			response = CREAUtils.getStringByResourceID(mContext, entries.get(position));
		} else {
			response = entries.get(position);
		}

		// The wrapper applies only while selected is negative, e.g. before any setSelected call;
		// once a position is selected, the plain text shows.
		if(wrapperResView > -1 && selected < 0) {
			tv.setText(mContext.getString(wrapperResView, response));
		} else {
			tv.setText(response);
		}
		return  result;
	}
	
	@Override
	public void setSelected(int position){
		Log.d("CreaSpinnerSimpleAdapte", "position:" + position);
		selected = position;
		// Rebuilds the views so the bold row and the getView wrapper rule take effect at once.
		notifyDataSetChanged();
	}
	
}
