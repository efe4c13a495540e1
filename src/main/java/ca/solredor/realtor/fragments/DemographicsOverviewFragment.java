/*
 * Fills a table from the Demographic passed in the arguments under "demographic_results", with one
 * inflated row per entry. Each row shows the entry's key and value, and a "not available" text
 * when the value is empty or null. Row backgrounds alternate between 0 and the table-row color.
 */
package ca.solredor.realtor.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import ca.solredor.creaservice.core.model.Demographic;
import ca.solredor.creaservice.core.model.DemographicEntry;
import ca.solredor.realtor.R;

public class DemographicsOverviewFragment extends Fragment {
    private static String TAG = "DemographicsOverviewFragment";
    private Demographic mDemographicData;

    private TableLayout mTable;

    public DemographicsOverviewFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_demographics_overview, container, false);
        mDemographicData = (Demographic)getArguments().get("demographic_results");

        initView(rootView);
        initListeners(rootView);

        return rootView;

    }


    private void initView(View rootView) {

        mTable = (TableLayout)rootView.findViewById(R.id.demographics_overview_table);

        int bgColor = getResources().getColor(R.color.demographicsTableRowBg);
        int colorIdx = 0;

        String naText = getText(R.string.details_property_not_available).toString();

       // colorIdx holds the actual color int, not an index. It starts at 0, which is transparent,
       // so rows alternate transparent, row color, transparent, and so on.
       for (DemographicEntry dErr : mDemographicData.value) {
           // The row is inflated with a null parent, so its layout params are supplied explicitly
           // in addView below.
           TableRow tableRow = (TableRow) LayoutInflater.from(getActivity()).inflate(R.layout.table_row_demographic_overview, null);

           tableRow.setBackgroundColor(colorIdx);
           TextView dName = (TextView)tableRow.findViewById(R.id.demographic_name);
           TextView dValue = (TextView)tableRow.findViewById(R.id.demographic_value);
           dName.setText(dErr.key);


           //If a value is not available from the API, we show "Not Available"
           if (!TextUtils.isEmpty(dErr.value)) {
               dValue.setText(dErr.value);
           }
           else
           {
               dValue.setText(naText);
           }
           mTable.addView(tableRow, new TableLayout.LayoutParams(
                   TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT));

           //Need contrasting background colors, only doing 2 though
           if (colorIdx == 0)
           {
               colorIdx = bgColor;
           }
           else
           {
               colorIdx = 0;
           }
       }
    }

    private void initListeners(View rootView) {

    }

}
