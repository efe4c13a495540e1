/*
 * Inflates a fixed layout for one page of the results-view preference screen and holds no state of
 * its own.
 */
package ca.solredor.realtor.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import ca.solredor.realtor.R;

/**
 * A simple {@link Fragment} subclass.
 */
public class PrefResultViewResFragment extends Fragment implements AdapterView.OnItemSelectedListener {

    public PrefResultViewResFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_pref_result_view_res, container, false);
    }

    /**
     * Both selection callbacks have empty bodies, so choosing an item or clearing the choice
     * changes nothing here.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

}
