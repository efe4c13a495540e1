/*
 * Fills a navigation drawer with main destinations, search shortcut cards, a back button and a
 * feedback button. Which destination shows as selected comes from a layout attribute read in
 * onInflate. The host activity must implement OnNavigationListener, which onAttach enforces. On
 * each navigation tap the listener first closes the drawers, and the real action is posted 200 ms
 * later with the listener checked again. The open-houses card and the search header follow the
 * residential or commercial mode, both when the view is created and when a matching preference
 * event arrives.
 */
package ca.solredor.realtor.fragments;

import android.app.Activity;
import android.content.Intent;
import android.content.res.TypedArray;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.CardView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import ca.solredor.creaservice.core.model.events.CreaEvent;
import ca.solredor.realtor.CreaApplication;
import ca.solredor.realtor.R;
import ca.solredor.realtor.utils.CREAPreference;
import ca.solredor.realtor.utils.CREAUtils;

import com.lanneto.joomo.utils.Utils;

import java.util.Locale;

public class NavigationFragment extends BaseFragment {
    private static String TAG = NavigationFragment.class.getSimpleName();

    private OnNavigationListener mListener;

    /**
     * These views are found in onViewCreated, and setupListeners expects them to be set before it
     * runs.
     */
    private FrameLayout homeNav, searchRealtors, myPreferences, propertySearch, mortgageCalculator;
    private View feedbackButton;
    private ImageView backButton;
    private TextView navigationSearchHeaderText;

    private CardView openHouseCard;

    private ImageView openHouseNavImage;

    // This holds the selected activity which has to be highlighted as selected
    private SelectedActivity selectedActivity = SelectedActivity.Home;


    public NavigationFragment() {
    }

    /**
     * Each value carries the integer used by the layout attribute read in onInflate. fromValue
     * searches linearly and returns null when no value matches.
     */
    public enum SelectedActivity {
        Home(0),
        Property_Search(1),
        Search_Realtors(2),
        Mortgage_Calc(3),
        My_Preferences(4);

        public final int value;

        private SelectedActivity(int value) {
            this.value = value;
        }

        public static SelectedActivity fromValue(int value) {
            for (SelectedActivity gv : SelectedActivity.values()) {
                if (gv.value == value)
                    return gv;
            }
            return null;
        }
    }

    @Override
    public void onInflate(Activity activity, AttributeSet attrs, Bundle savedInstanceState) {
        super.onInflate(activity, attrs, savedInstanceState);
        // Reads the styleable attribute at index 0, with 0 (Home) as the default. For example, an
        // attribute value of 2 gives Search_Realtors. This runs only when the fragment is declared
        // in layout XML; otherwise the field keeps its Home initializer.
        TypedArray a = activity.obtainStyledAttributes(attrs, R.styleable.NavigationFragment);
        int a1 = a.getInt(0, 0);
        selectedActivity = SelectedActivity.fromValue(a1);
        // A TypedArray must be recycled once it has been read, because it comes from a shared
        // pool.
        a.recycle();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_navigation, container, false);

        openHouseNavImage = (ImageView) v.findViewById(R.id.nav_open_houses);
        // On a tablet in landscape the open-houses image is replaced with a different drawable
        // from the one in the layout.
        if(CREAUtils.isTabletLandscape(getActivity())) {
            openHouseNavImage.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.ic_navigation_open_houses));
        }

        navigationSearchHeaderText = (TextView) v.findViewById(R.id.navigation_search_header_text);
        openHouseCard = (CardView) v.findViewById(R.id.nav_search_open_houses);
        // The mode is read from the preferences backed by the application context. The same two
        // branches are repeated in onEvent, so any change to the commercial or residential
        // appearance must be made in both places.
        switch (CREAPreference.getInstance(CreaApplication.getAppContext()).getMode()) {
            case COMMERCIAL:
                openHouseCard.setVisibility(View.GONE);
                navigationSearchHeaderText.setText(CREAUtils.getStringByResourceID(getActivity(), "2744", "Search Commercial Listings"));
                break;
            case RESIDENTIAL:
                openHouseCard.setVisibility(View.VISIBLE);
                navigationSearchHeaderText.setText(CREAUtils.getStringByResourceID(getActivity(), "2743", "Search Residential Listings"));
                break;
        }
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // getView() returns the view that onCreateView just returned, so these lookups search the
        // inflated navigation layout.
        homeNav = (FrameLayout) getView().findViewById(R.id.home_button_layout);
        searchRealtors = (FrameLayout) getView().findViewById(R.id.realtor_search_button_layout);
        mortgageCalculator = (FrameLayout) getView().findViewById(R.id.mortgage_calc_button_layout);
        myPreferences = (FrameLayout) getView().findViewById(R.id.my_pref_button_layout);
        propertySearch = (FrameLayout) getView().findViewById(R.id.property_search_button_layout);
        backButton = (ImageView) getView().findViewById(R.id.toolbar_back);
        feedbackButton = getView().findViewById(R.id.action_feedback);
        // Marks the layout that matches selectedActivity as selected. The other layouts keep their
        // inflated state.
        switch (selectedActivity) {
            case Home:
                homeNav.setSelected(true);
                break;
            case Property_Search:
                propertySearch.setSelected(true);
                break;
            case Search_Realtors:
                searchRealtors.setSelected(true);
                break;
            case My_Preferences:
                myPreferences.setSelected(true);
                break;
        }
        setupListeners(getView());
    }


    /**
     * The v parameter is the root view and is used only for the card lookups. Each onClick
     * declares its own v, which hides the parameter inside the listener.
     */
    private void setupListeners(View v) {
        homeNav.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    // The Handler is created on the main thread, so the callback runs there about
                    // 200 ms after closeDrawers is called below. The listener is checked again
                    // inside the runnable because onDetach may have set it to null during the
                    // delay.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (mListener != null) mListener.onHomeNavigationClicked();
                        }
                    }, 200);
                    mListener.closeDrawers();
                }
            }
        });
        mortgageCalculator.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (mListener == null) return;
                            // Canadian French locales open the French calculator page and every
                            // other locale opens the English one. The page is opened through an
                            // ACTION_VIEW intent instead of a listener callback, but only while a
                            // listener is still attached.
                            String url = CREAUtils.getLocaleType(getActivity()) == Locale.CANADA_FRENCH ?
                                    "https://www.homes.example/calculatrice" :
                                    "https://www.homes.example/calculator";
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                        }
                    }, 200);
                    mListener.closeDrawers();
                }
            }
        });
        propertySearch.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (mListener != null) mListener.onPropertySearchClicked();
                        }
                    }, 200);
                    mListener.closeDrawers();
                }
            }
        });
        searchRealtors.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (mListener != null) mListener.onSearchRealtorsClicked();
                        }
                    }, 200);
                    mListener.closeDrawers();
                }
            }
        });
        myPreferences.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (mListener != null) mListener.onMyPreferencesClicked();
                        }
                    }, 200);
                    mListener.closeDrawers();
                }
            }
        });
        ((CardView) v.findViewById(R.id.nav_search_by_listing_id)).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (mListener != null) mListener.onSearchBylistingIdClicked();
                        }
                    }, 200);
                    mListener.closeDrawers();
                }
            }
        });
        ((CardView) v.findViewById(R.id.nav_search_new_listings)).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (mListener != null) mListener.onSearchNewListingsClicked();
                        }
                    }, 200);
                    mListener.closeDrawers();
                }
            }
        });
        ((CardView) v.findViewById(R.id.nav_search_open_houses)).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (mListener != null) mListener.onSearchOpenHousesClicked();
                        }
                    }, 200);
                    mListener.closeDrawers();
                }
            }
        });
        ((CardView) v.findViewById(R.id.nav_search_all_listings)).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (mListener != null) mListener.onSearchAllListingsClicked();
                        }
                    }, 200);
                    mListener.closeDrawers();
                }
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (mListener != null) mListener.onToolbarBackButtonClicked();
                        }
                    }, 200);

                    mListener.closeDrawers();
                }
            }
        });

        // Feedback does not close the drawers, does not wait and does not check mListener.
        feedbackButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                CREAUtils.sendFeedback(getActivity());
            }
        });

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast makes a host that does not implement the interface fail as soon as the fragment
        // attaches. The new exception names the activity in its message.
        try {
            mListener = (OnNavigationListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnNavigationListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing the listener stops any runnable still waiting in a Handler from calling a
        // detached host, because every runnable checks for null first.
        mListener = null;
    }

    @Override
    public void onEvent(CreaEvent creaEvent) {
        super.onEvent(creaEvent);
        if (creaEvent instanceof CREAPreference.PrefUpdatedEvent) {
            CREAPreference.PrefUpdatedEvent prefUpdatedEvent = (CREAPreference.PrefUpdatedEvent) creaEvent;

            if (prefUpdatedEvent.getData().equals("app_mode_residential")) {
                switch (CREAPreference.getInstance(CreaApplication.getAppContext()).getMode()) {
                    case COMMERCIAL:
                        openHouseCard.setVisibility(View.GONE);
                        navigationSearchHeaderText.setText(CREAUtils.getStringByResourceID(getActivity(),"2744", "Search Commercial Listings"));
                        break;
                    case RESIDENTIAL:
                        openHouseCard.setVisibility(View.VISIBLE);
                        navigationSearchHeaderText.setText(CREAUtils.getStringByResourceID(getActivity(),"2743", "Search Residential Listings"));
                        break;
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The keyboard is hidden each time the fragment resumes, using the fragment's root view.
        Utils.hideKeyboad(getContext(), getView());
    }

    /**
     * closeDrawers is called on every navigation tap before the matching callback, which comes
     * about 200 ms later.
     */
    public interface OnNavigationListener {
        public void onHomeNavigationClicked();

        public void onPropertySearchClicked();

        public void onSearchRealtorsClicked();

        public void onMyPreferencesClicked();

        public void closeDrawers();

        public void onSearchBylistingIdClicked();

        public void onSearchNewListingsClicked();

        public void onSearchOpenHousesClicked();

        public void onSearchAllListingsClicked();

        public void onToolbarBackButtonClicked();
    }


}
