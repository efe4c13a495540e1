/*
 * Shows one demographic category as a pie chart with a legend grid, for a Demographic passed in
 * the fragment arguments. onCreateView reads the data, regroupEntries folds long lists into an
 * "others" entry, and initView builds the legend adapter and the pie slices from that same list.
 * Slices start equal and only move to their real values in animateChart. That runs right away when
 * setUserVisibleHint reports the page visible after the view exists; when the hint arrives first,
 * mAnimate defers it to the end of initView.
 */
package ca.solredor.realtor.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.GridView;
import android.widget.TextView;

import ca.solredor.creaservice.core.model.Demographic;
import ca.solredor.creaservice.core.model.DemographicEntry;
import ca.solredor.realtor.R;
import ca.solredor.realtor.adapters.ChartLegendAdapter;
import ca.solredor.realtor.utils.CREAUtils;
import ca.solredor.realtor.views.ExpandableHeightGridView;
import ca.solredor.realtor.views.HeaderGridView;

import com.echo.holographlibrary.PieGraph;
import com.echo.holographlibrary.PieSlice;

import java.util.Iterator;

public class DemographicsPieChartFragment extends Fragment {

    private static String TAG = DemographicsPieChartFragment.class.getSimpleName();
    /**
     * Target slice count once entries are regrouped; lists of up to TOTAL_SLICES + 2 entries are
     * shown unchanged.
     */
    private final int TOTAL_SLICES = 10;
    private int[] mSlicesColors;
    /**
     * The adapter, the slices and animateChart all index this one list by position, so it must not
     * change after initView.
     */
    private Demographic mDemographicData;
    private PieGraph mChart;
    private TextView mPieText;
    private GridView mLegend;
    private ChartLegendAdapter mAdapter;

    /**
     * Set when the page became visible before its view existed, so initView runs the animation
     * itself; animateChart clears it.
     */
    private boolean mAnimate = false;

    public DemographicsPieChartFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_demographics_pie_chart, container, false);

        mSlicesColors = getActivity().getResources().getIntArray(R.array.pie_chart_colors);

        Bundle extras = getArguments();
        // Requires arguments carrying a Demographic under "demographic_results"; the list inside
        // is changed in place by regroupEntries.
        mDemographicData = (Demographic) extras.get("demographic_results");

        // Must run before initView, because the legend adapter and the slice loop both read the
        // regrouped list.
        regroupEntries();

        initView(v);
        initListeners(v);

        return v;

    }

    /**
     * On tablets the chart and caption sit in the fragment layout beside an expanded legend grid;
     * otherwise they are inflated as a header of the legend grid, so they scroll with it.
     */
    private void initView(View v) {
        mLegend = ((GridView) v.findViewById(R.id.demographic_pie_legend));
        if (CREAUtils.isTablet(getActivity())) {
            mPieText = (TextView) v.findViewById(R.id.demographic_pie_text);
            mChart = (PieGraph) v.findViewById(R.id.graph);
            ((ExpandableHeightGridView) mLegend).setExpanded(true);
        } else {
            View headerView = LayoutInflater.from(getActivity()).inflate(R.layout.view_pie_chart_header, null);
            mChart = (PieGraph) headerView.findViewById(R.id.graph);
            mPieText = (TextView) headerView.findViewById(R.id.demographic_pie_text);
            ((HeaderGridView) mLegend).addHeaderView(headerView);
        }

        mAdapter = new ChartLegendAdapter(getActivity(), mDemographicData.value);
        mLegend.setAdapter(mAdapter);

        // Each slice starts with value 1, so the pie shows equal shares until animateChart sets
        // the real values; colours are taken by position from the colour array.
        int i = 0;
        for (DemographicEntry demographicData : mDemographicData.value) {

            PieSlice slice = new PieSlice();
            slice.setColor(mSlicesColors[i]);
            slice.setValue(1);
            mChart.addSlice(slice);
            i++;
        }

        if (mAnimate)
            animateChart();

        setPieText();
    }

    /**
     * With more than 12 entries, it keeps the first TOTAL_SLICES - 1 entries, removes the rest
     * while summing them, and appends one "others" entry. For example, 15 entries keep indices 0
     * to 8, sum and remove indices 9 to 14, and end with 10 entries. With exactly 12 nothing
     * changes.
     */
    private void regroupEntries() {

        if (mDemographicData.value.size() > TOTAL_SLICES + 2) {
            int total = 0;
            int i = 0;
            for (Iterator<DemographicEntry> iterator = mDemographicData.value.iterator(); iterator.hasNext(); ) {
                DemographicEntry demographic = iterator.next();
                if (i >= TOTAL_SLICES - 1) {
                    // An empty or missing value counts as 0. Other values must be integer
                    // strings, or Integer.parseInt throws NumberFormatException.
                    total += TextUtils.isEmpty(demographic.value) ? 0 : Integer.parseInt(demographic.value);
                    iterator.remove();
                }
                i++;
            }

            // The summed tail becomes one entry at the end of the list, so it takes the last slice
            // colour and legend row.
            DemographicEntry others = new DemographicEntry();
            others.key = CREAUtils.getStringByResourceID(getActivity(), "2085", R.string.demographics_others_copy);
            others.value = String.valueOf(total);

            mDemographicData.value.add(others);
        }
    }

    /**
     * Chooses the caption by the category key in English or French; a key matching no case leaves
     * the caption unchanged.
     */
    private void setPieText() {

        switch (mDemographicData.key) {
            case "Ventes au détail":
            case "RETAIL Sales":
                mPieText.setText(CREAUtils.getStringByResourceID(getActivity(),
                        "1983"));
                break;

            case "Population par groupe d’âge":
            case "Population by Age Group":
                mPieText.setText(CREAUtils.getStringByResourceID(getActivity(),
                        "1964",
                        R.string.demographics_pop_age_copy));
                break;

            case "Croiss population/projections":
            case "Population Growth/Projection":
                mPieText.setText(CREAUtils.getStringByResourceID(getActivity(),
                        "2175",
                        R.string.demographics_pop_growth_copy));
                break;

            case "Études":
            case "Education":
                mPieText.setText(CREAUtils.getStringByResourceID(getActivity(),
                        "1970",
                        R.string.demographics_education_copy));
                break;

            case "État matrimonial":
            case "Marital Status":
                mPieText.setText(CREAUtils.getStringByResourceID(getActivity(),
                        "1974",
                        R.string.demographics_marital_copy));
                break;

            case "Langues":
            case "Languages":
                mPieText.setText(CREAUtils.getStringByResourceID(getActivity(),
                        "1961",
                        R.string.demographics_languages_copy));
                break;

            case "Revenu du ménage":
            case "Household income":
                mPieText.setText(CREAUtils.getStringByResourceID(getActivity(),
                        "1957",
                        R.string.demographics_household_copy));
                break;

            case "Nombre d'enfants":
            case "Children at Home":
                mPieText.setText(CREAUtils.getStringByResourceID(getActivity(),
                        "1959",
                        R.string.demographics_children_copy));
                break;

            case "Appartenance":
            case "Ownership":
                mPieText.setText(CREAUtils.getStringByResourceID(getActivity(),
                        "1972",
                        R.string.demographics_ownership_copy));
                break;

            case "Date de construction":
            case "Construction Date":
                mPieText.setText(CREAUtils.getStringByResourceID(getActivity(),
                        "2200",
                        R.string.demographics_construction_copy));
                break;

            case "Professions":
            case "Occupations":
                mPieText.setText(CREAUtils.getStringByResourceID(getActivity(),
                        "1963",
                        R.string.demographics_occupations_copy));
                break;
        }

    }

    /**
     * Does nothing while mChart is null, which is before initView. Slice i gets entry i's value
     * parsed as a float, and an empty value gives 0.
     */
    private void animateChart() {

        if (mChart != null) {
            int i = 0;
            for (PieSlice slice : mChart.getSlices()) {
                slice.setGoalValue(TextUtils.isEmpty(mDemographicData.value.get(i).value) ? 0 : Float.parseFloat(mDemographicData.value.get(i).value));
                i++;
            }
            mChart.setDuration(1000);
            mChart.setInterpolator(new AccelerateDecelerateInterpolator());
            mChart.animateToGoalValues();

            // Cleared so a pending request from setUserVisibleHint is not replayed on a later
            // initView.
            mAnimate = false;
        }

    }

    /**
     * Called as the page becomes visible; the animation needs the chart, so without a view it only
     * records the request.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if (isVisibleToUser) {
            if (getView() != null)
                animateChart();
            else mAnimate = true;
        }
    }


    private void initListeners(View v) {
    }

}
