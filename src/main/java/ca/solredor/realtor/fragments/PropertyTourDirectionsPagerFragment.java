/*
 * Shows the directions of a property tour one leg per page, with previous and next buttons, and
 * reports stop changes to the host's PropertyTourListener. setDirections and setStartingStep have
 * to be called before the view is created. onViewCreated wires the pager and buttons only when
 * legs were given, then opens the starting page after a short delay. Page selections update the
 * buttons at once and report the stop to the listener 120 ms later.
 */
package ca.solredor.realtor.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import ca.solredor.creaservice.core.model.directionsApi.Leg;
import ca.solredor.realtor.R;
import ca.solredor.realtor.interfaces.PropertyTourListener;
import ca.solredor.realtor.utils.CREAUtils;

import java.util.List;

public class PropertyTourDirectionsPagerFragment extends Fragment {
    private PropertyTourListener mListener;
    private List<Leg> legList;
    private ViewPager directionsPager;
    private DirectionsPagerAdapter directionsPagerAdapter;
    private Button nextButton, previousButton;
    private LinearLayout buttonLayout;

    /**
     * Page selected when the view opens; 0 unless setStartingStep was called first.
     */
    int startingPage = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_property_tour_directions_pager, container, false);
        return v;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Without legs nothing is wired, and the button and pager fields stay null.
        if (legList != null) {
            directionsPager = (ViewPager) getView().findViewById(R.id.directions_pager);
            directionsPagerAdapter = new DirectionsPagerAdapter(getChildFragmentManager());
            directionsPagerAdapter.setLegs(legList);
            directionsPager.setAdapter(directionsPagerAdapter);
            previousButton = (Button) getView().findViewById(R.id.property_tour_previous_stop);
            nextButton = (Button) getView().findViewById(R.id.property_tour_next_stop);
            // setOnPageChangeListener replaces any listener already set on the pager.
            directionsPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                @Override
                public void onPageSelected(final int position) {
                    setButtonVisibility(position);
                    // The Handler is created on the main thread inside the callback, so the
                    // delayed report runs there. mListener is rechecked at run time because
                    // onDetach may have cleared it during the delay.
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (mListener != null) {
                                mListener.showStop(position);
                            }
                        }
                    }, 120);
                }
            });
            previousButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The scroll waits 70 ms but the listener learns of the step at once; unlike
                    // the delayed reports, mListener is not null-checked here.
                    previousPage();
                    mListener.stopNumberChanged(-1);

                }
            });
            nextButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    nextPage();
                    mListener.stopNumberChanged(1);

                }
            });
            // Buttons match the starting page immediately. showStop is called directly, so the
            // starting stop is reported even when setCurrentItem does not change the page, as with
            // page 0.
            setButtonVisibility(startingPage);
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mListener != null) {
                        mListener.showStop(startingPage);
                    }
                    directionsPager.setCurrentItem(startingPage);
                }
            }, 120);

            buttonLayout = (LinearLayout) getView().findViewById(R.id.button_layout);

            // The button row is made visible only on tablets in landscape; elsewhere it keeps the
            // layout's own visibility.
            if (CREAUtils.isTabletLandscape(getActivity())) {
                buttonLayout.setVisibility(View.VISIBLE);
            }
        }

        super.onViewCreated(view, savedInstanceState);
    }

    public void setStartingStep(int startingPage) {
        this.startingPage = startingPage;
    }

    public void setDirections(List<Leg> legs) {
        this.legList = legs;
    }

    /**
     * With 3 legs, page 0 hides previous and page 2 hides next; with a single leg both are hidden.
     * INVISIBLE keeps the buttons' space so the row does not shift.
     */
    public void setButtonVisibility(int position) {
        if (position == 0) {
            previousButton.setVisibility(View.INVISIBLE);
        } else {
            previousButton.setVisibility(View.VISIBLE);
        }
        if (position == directionsPagerAdapter.getCount() - 1) {
            nextButton.setVisibility(View.INVISIBLE);
        } else {
            nextButton.setVisibility(View.VISIBLE);
        }
    }

    public void previousPage() {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                // The target is read when the runnable runs, so two quick taps each move one page
                // from the page shown at that moment.
                directionsPager.setCurrentItem(directionsPager.getCurrentItem() - 1, true);
            }
        }, 70);
    }

    public void nextPage() {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                directionsPager.setCurrentItem(directionsPager.getCurrentItem() + 1, true);
            }
        }, 70);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mListener = (PropertyTourListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    /**
     * Clearing the listener lets the delayed runnables skip their callbacks once the fragment is
     * detached.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    public static class DirectionsPagerAdapter extends FragmentStatePagerAdapter {
        private static int NUM_ITEMS = 3;
        private List<Leg> legs;


        public DirectionsPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        void setLegs(List<Leg> legs) {
            this.legs = legs;
        }

        // Returns total number of pages
        @Override
        public int getCount() {
            // Zero pages until setLegs has been given a list.
            if (legs != null) {
                return legs.size();
            }
            return 0;
        }

        // Returns the fragment to display for that page
        @Override
        public Fragment getItem(int position) {
            // Each page gets a new fragment holding only its own leg.
            PropertyTourDirectionsFragment directionsFragment = new PropertyTourDirectionsFragment();
            directionsFragment.setDirections(legs.get(position));
            return directionsFragment;

        }

    }
}
