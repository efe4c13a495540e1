/*
 * Draws a bar chart from the Demographic passed in the arguments under "demographic_results", with
 * one bar per entry. Every bar starts at the largest entry value, then animates to its own value.
 * Animation can be asked for before the view exists: setUserVisibleHint then sets mAnimate, and
 * initView runs the deferred animation once the bars are built.
 */
package ca.solredor.realtor.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;

import ca.solredor.creaservice.core.model.Demographic;
import ca.solredor.creaservice.core.model.DemographicEntry;
import ca.solredor.realtor.R;

import com.echo.holographlibrary.Bar;
import com.echo.holographlibrary.BarGraph;

import java.util.ArrayList;

public class DemographicsBarChartFragment extends Fragment {

    private static String TAG = "DemographicsBarChartFragment";
    private Demographic mDemographicData;

    private BarGraph mChart;
    private final int TOTAL_BARS = 10;
    private int[] mBarColors;
    private boolean mAnimate = false;
    public DemographicsBarChartFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_demographics_bar_chart, container, false);

        // One color is taken per bar by position, so the data must not have more entries than this
        // array has colors, or indexing goes out of bounds.
        mBarColors = getActivity().getResources().getIntArray(R.array.bar_chart_colors);
        mDemographicData = (Demographic) getArguments().get("demographic_results");

        initView(rootView);
        initListeners(rootView);

        return rootView;

    }


    private void initView(View rootView) {

        mChart = (BarGraph) rootView.findViewById(R.id.graph);

        ArrayList<Bar> points = new ArrayList<Bar>();
        Bar c = new Bar();
        int barNumber = 0;

        //Find the largest value among the entries.
        int topVal = Integer.MIN_VALUE;
        // Empty or missing values count as 0. With no entries, topVal stays at Integer.MIN_VALUE
        // but no bars are created.
        for (DemographicEntry dError : mDemographicData.value){
            if (parseEntryValue(dError.value) > topVal) {
                topVal = parseEntryValue(dError.value);
            }
        }

        //Initialize every bar to the largest value; the real values are set when animating.
        for (DemographicEntry dErr : mDemographicData.value)
        {
            c = new Bar();
            c.setColor(mBarColors[barNumber]);
            c.setValue(topVal);
            c.setName(dErr.key);
            points.add(c);
            barNumber++;
        }


        mChart.setBars(points);

        if (mAnimate) {
            animateChart();
        }
    }

    /**
     * Goal values are paired with bars by position, which relies on the bars being built in the
     * same order as the entries. For example, values "5", "", "12" start all three bars at 12 and
     * animate them to 5, 0 and 12. mAnimate is cleared only when the chart exists.
     */
    private void animateChart() {
        if (mChart != null) {
            int valNum = 0;
            for (Bar bar : mChart.getBars()){
                bar.setGoalValue(parseEntryValue(mDemographicData.value.get(valNum).value));
                valNum++;
            }
            mChart.setDuration(1000); //in milliseconds
            mChart.setInterpolator(new AccelerateDecelerateInterpolator());
            mChart.setValueStringPrecision(1);
            mChart.animateToGoalValues();
            mAnimate = false;
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            //Only animate if views have been initialized
            if (getView() != null) {
                animateChart();
            } else
            {
                mAnimate = true;
            }
        }
    }

    /**
     * Maps null or empty to 0. Non-numeric text makes Integer.parseInt throw
     * NumberFormatException.
     */
    private static int parseEntryValue(String value) {
        if (value == null || value.isEmpty()) {
            return 0;
        }
        return Integer.parseInt(value);
    }

    private void initListeners(View rootView) {

    }
}
