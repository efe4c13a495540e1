package ca.solredor.realtor.adapters;

import android.content.Context;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import ca.solredor.realtor.R;

import java.util.List;

// Reprend le dernier élément de la liste pour le mettre comme item hint du spinner
// Les autres éléments sont affiché comme dans une liste d'un dropdown.
public class CreaHintSpinnerAdapter extends ArrayAdapter<String> {

	private Context context;
	LayoutInflater layoutInflater;
	private TextView text;

	List<String> list;

	public CreaHintSpinnerAdapter(Context context, List<String> list) {
		super(context, R.layout.crea_spinner_dropdown_item);
		this.context = context;
		this.layoutInflater = LayoutInflater.from(context);
		this.list = list;
	}

	/**
	 * Hides the last entry, which is the hint. For example, a list of 4 reports 3 rows; an empty
	 * list reports 0.
	 */
	@Override
	public int getCount() {
		int length = list.size();
		return length > 0 ? length - 1 : length;
		// We do this so it will not display last value which is our hint.
	}

	@Nullable
	@Override
	public String getItem(int position) {
		return list.get(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return getCustomView(position, convertView, parent);
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		return getCustomView(position, convertView, parent);
	}

	/**
	 * The closed spinner and the dropdown share one layout. A recycled view is reused and only its
	 * text is replaced.
	 */
	public View getCustomView(int position, View convertView, ViewGroup parent) {
		if(convertView == null){
			convertView = layoutInflater.inflate(R.layout.crea_spinner_dropdown_item,parent,false);
		}

		text = (TextView) convertView.findViewById(R.id.text1);
		text.setText(getItem(position));
		return convertView;

	}

}
