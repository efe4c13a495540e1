package ca.solredor.realtor.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ca.solredor.realtor.R;
import ca.solredor.realtor.adapters.HowRealtorsAdapter;
import ca.solredor.realtor.utils.CREAUtils;

/**
 * Fragment to display the list of the sequential Buy steps
 */
public class HowRealtorsBuyFragment extends Fragment implements HowRealtorsAdapter.HowRealtorsViewHolder.HowRealtorsClickListener {

    // Tag for debugging purposes
    private static String TAG = HowRealtorsBuyFragment.class.getSimpleName();

    // List of steps to display
    private RecyclerView mRecyclerView;

    // Layout manager for the recycler view
    private RecyclerView.LayoutManager mLayoutManager;

    // Adapter for the list
    private HowRealtorsAdapter mAdapter;

    /**
     * Host activity that receives item clicks. It is set in onAttach and read by onClick.
     */
    private HowRealtorsAdapter.HowRealtorsViewHolder.HowRealtorsClickListener mListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the fragment layout from XML
        View rootView = inflater.inflate(R.layout.fragment_how_realtors_buy, container, false);

        initView(rootView);
        initListeners();

        return rootView;
    }

    /**
     * Initialization of each View in the UI
     *
     * @param rootView The root view from the inflated fragment
     */
    private void initView(View rootView) {

        mRecyclerView = (RecyclerView) rootView.findViewById(R.id.buy_list);
        // The fragment passes itself as the adapter's click listener, so item clicks go through
        // onClick below before they reach the host activity.
        mAdapter = new HowRealtorsAdapter(getActivity(), HowRealtorsAdapter.TYPE.BUY, this);

        // If the current screen is a large landscape tablet we use just one column
        if(CREAUtils.isTabletLandscape(getActivity())){
            mLayoutManager = new LinearLayoutManager(getActivity());
        }else {
            // Phones and portrait tablets show the steps in a two-column grid.
            mLayoutManager = new GridLayoutManager(getActivity(), 2);
        }
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setAdapter(mAdapter);
    }

    /**
     * Initializes the listeners used inside the Fragment
     */
    private void initListeners(){

    }

    @Override
    public void onClick(int position, String title, int type) {
        // mListener is null only before onAttach has run. A click at that point is dropped.
        if(mListener != null) {
            mListener.onClick(position, title, type);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The host activity must implement HowRealtorsClickListener. If it does not, the cast
            // fails and is rethrown with a message naming the activity.
            mListener = (HowRealtorsAdapter.HowRealtorsViewHolder.HowRealtorsClickListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement HowRealtorsClickListener");
        }
    }
}
