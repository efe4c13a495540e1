package ca.solredor.realtor.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ca.solredor.realtor.R;

/**
 * A simple {@link Fragment} subclass.
 */
public class PrefResultViewComFragment extends Fragment {

    public PrefResultViewComFragment() {
        // Required empty public constructor
    }

    /**
     * Only inflates its layout. It keeps no state and wires no listeners.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_pref_result_view_com, container, false);
    }

}
