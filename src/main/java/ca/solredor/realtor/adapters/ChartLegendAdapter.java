/*
 * Binds a list of DemographicEntry values to legend rows, one row per entry, each showing a color
 * swatch, the entry's value and its key. Row colors come from the pie_chart_colors array, which
 * the constructor reads once, and are picked by row index, so row n uses the n-th color. Rows are
 * recycled through convertView. The last row gets its own description layout with a larger bottom
 * margin, and every other row gets back the params saved in the description view's tag.
 */
package ca.solredor.realtor.adapters;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ca.solredor.creaservice.core.model.DemographicEntry;
import ca.solredor.realtor.R;

import java.util.ArrayList;

public class ChartLegendAdapter extends BaseAdapter {

	private ArrayList<DemographicEntry> mData;
	private Context mContext;

	private int[] mColors;

	public ChartLegendAdapter(Context context, ArrayList<DemographicEntry> data) {
		mContext = context;
		mData = data;
		mColors = mContext.getResources().getIntArray(R.array.pie_chart_colors);
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Object getItem(int i) {
		return null;
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View result;
		if(convertView == null){
			result = LayoutInflater.from(mContext).inflate(R.layout.row_chart_legend, null);
		}else{
			result = convertView;
		}
		
		ImageView color = (ImageView) result.findViewById(R.id.legend_color);
		TextView value = (TextView) result.findViewById(R.id.legend_value);
		TextView desc = (TextView) result.findViewById(R.id.legend_desc);
		if(desc.getTag() == null){
			// Keep the layout's own params so a recycled last row can be given them back.
			desc.setTag(desc.getLayoutParams());
		}
		
		DemographicEntry entry = mData.get(position);
		
		// Colors follow the position, not the entry, so reordering mData also reorders the colors.
		color.setBackgroundColor(mColors[position]);
		value.setText(entry.value);
		desc.setText(entry.key);
		
		//We set the  last Description margin
		if(position == mData.size() -1 ){
			// Converts 50dp to pixels for the current screen; at a density of 2.0 this gives 100
			// px, cast down to int, while the top margin of 16 stays in raw pixels.
			int margin50dp = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50f, mContext.getResources().getDisplayMetrics());
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

			params.addRule(RelativeLayout.BELOW, R.id.legend_color);
			params.addRule(RelativeLayout.ALIGN_LEFT, R.id.legend_color);

			params.setMargins(0, 16, 0, margin50dp);

			desc.setLayoutParams(params);
		}else{
			desc.setLayoutParams((ViewGroup.LayoutParams) desc.getTag());
		}
		
		return result;
	}
}
