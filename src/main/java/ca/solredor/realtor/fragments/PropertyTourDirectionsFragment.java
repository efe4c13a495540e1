package ca.solredor.realtor.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import ca.solredor.creaservice.core.model.directionsApi.Leg;
import ca.solredor.creaservice.core.model.directionsApi.Step;
import ca.solredor.realtor.R;

/**
 * One page of the tour directions: the leg from one stop to the next, with its addresses, its
 * distance and time, and its turn-by-turn steps. The leg is handed over with setDirections before
 * the page is shown.
 */
public class PropertyTourDirectionsFragment extends Fragment {

    private Leg mLeg;

    public PropertyTourDirectionsFragment() {
    }

    /**
     * Sets the leg this page shows. A page recreated by the system has none and stays empty.
     */
    public void setDirections(Leg leg) {
        mLeg = leg;
        if (getView() != null) {
            showLeg(getView());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_property_tour_directions, container, false);
        showLeg(v);
        return v;
    }

    private void showLeg(View v) {
        TextView from = (TextView) v.findViewById(R.id.property_tour_directions_from);
        TextView to = (TextView) v.findViewById(R.id.property_tour_directions_to);
        TextView summary = (TextView) v.findViewById(R.id.property_tour_directions_summary);
        LinearLayout steps = (LinearLayout) v.findViewById(R.id.property_tour_directions_steps);
        steps.removeAllViews();
        if (mLeg == null) {
            return;
        }

        from.setText(mLeg.start_address);
        to.setText(mLeg.end_address);
        summary.setText(join(mLeg.distance != null ? mLeg.distance.text : null,
                mLeg.duration != null ? mLeg.duration.text : null));

        if (mLeg.steps != null) {
            LayoutInflater inflater = LayoutInflater.from(v.getContext());
            for (Step step : mLeg.steps) {
                View row = inflater.inflate(R.layout.row_property_tour_direction_step, steps, false);
                // The instructions come as HTML, with the street names in bold.
                ((TextView) row.findViewById(R.id.property_tour_direction_step_text)).setText(
                        step.html_instructions != null ? Html.fromHtml(step.html_instructions) : "");
                ((TextView) row.findViewById(R.id.property_tour_direction_step_distance)).setText(
                        step.distance != null ? step.distance.text : "");
                steps.addView(row);
            }
        }
    }

    /**
     * Joins the non-empty parts with a comma, e.g. "2.5 km, 6 mins".
     */
    private static String join(String first, String second) {
        if (TextUtils.isEmpty(first)) {
            return second;
        }
        return TextUtils.isEmpty(second) ? first : first + ", " + second;
    }
}
