/*
 * Feeds a list of LookupItem objects to a spinner wheel, showing each item's Value as its text and
 * mapping between wheel indexes and items in list order.
 */
package ca.solredor.realtor.adapters;

import android.content.Context;

import antistatic.spinnerwheel.adapters.AbstractWheelTextAdapter;

import ca.solredor.creaservice.core.model.database.LookupItem;

import java.util.ArrayList;

public class CreaArrayWheelAdapter extends AbstractWheelTextAdapter {

	private ArrayList<LookupItem> lookupItems;

	public CreaArrayWheelAdapter(Context context, ArrayList<LookupItem> lookupItems) {
		super(context);
		this.lookupItems = lookupItems;
	}

	public CharSequence getItemText(int index) {
		// An index outside the list yields null text instead of throwing.
		if (index >= 0 && index < lookupItems.size()) {
			return lookupItems.get(index).Value;
		}
		return null;
	}

	@Override
	public int getItemsCount() {
		return lookupItems.size();
	}

	public LookupItem getItemAtPosition(int position) {
		return lookupItems.get(position);
	}
	public int getItemPosition(LookupItem item) {
		for (int i=0;i<lookupItems.size();i++){
			if (item.equals(lookupItems.get(i)))
			{
				return i;
			}
		}
		// When no item matches, this falls back to 0, which looks the same as a match on the first
		// item.
		return 0;
	}
}
