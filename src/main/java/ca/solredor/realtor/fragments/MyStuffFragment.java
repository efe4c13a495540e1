/*
 * Shows a six-row "my stuff" list (account or sign-in, realtors, favourites, property tour, saved
 * searches, recently viewed) in a RecyclerView and opens the matching screen when a row is tapped.
 * initView builds the adapter once over the myStuff list. Each onResume clears and refills that
 * same list through getMyStuffData and then notifies the adapter. While building the tour and
 * recently viewed rows, the fragment stores the listings in fields. The click listener hands those
 * same lists to BigDataHelper, so a click relies on getMyStuffData having run at least once.
 */
package ca.solredor.realtor.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ca.solredor.creaservice.core.CreaLoginManager;
import ca.solredor.creaservice.core.Database.ResourceDatabaseUtils;
import ca.solredor.creaservice.core.model.Listing;
import ca.solredor.creaservice.core.model.Photo;
import ca.solredor.creaservice.core.model.social.Consumer;
import ca.solredor.realtor.R;
import ca.solredor.realtor.activities.BrowseRealtorsActivity;
import ca.solredor.realtor.activities.LoginActivity;
import ca.solredor.realtor.activities.PreferencesActivity;
import ca.solredor.realtor.activities.PropertiesListActivity;
import ca.solredor.realtor.activities.PropertyTourActivity;
import ca.solredor.realtor.activities.SavedSearchActivity;
import ca.solredor.realtor.adapters.MyStuffAdapter;
import ca.solredor.realtor.analytics.CREAAnalytics;
import ca.solredor.realtor.model.MyStuff;
import ca.solredor.realtor.utils.BigDataHelper;
import ca.solredor.realtor.utils.CREAUtils;
import ca.solredor.realtor.views.DividerItemDecoration;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

public class MyStuffFragment extends Fragment {

    private static String TAG = MyStuffFragment.class.getSimpleName();

    private OnFragmentInteractionListener mListener;

    private RecyclerView mMyStuffRecyclerView;
    private RecyclerView.Adapter mMyStuffAdapter;
    private RecyclerView.LayoutManager mLayoutManager;
    /**
     * The adapter is built over this list in initView, so getMyStuffData refills it in place with
     * clear and add rather than assigning a new list.
     */
    private List<MyStuff> myStuff;
    /**
     * Set by getPropertyTourProperties and read by the TOUR click branch; it stays null until the
     * first onResume has run.
     */
    private List<Listing> propertyTourListings;
    /**
     * Set by getRecentlyViewedProperties and read by the RECENTLY_VIEWED click branch; it stays
     * null until the first onResume has run.
     */
    private List<Listing> recentlyViewedListings;

    public MyStuffFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_my_stuff, container, false);
        // initView must run before onResume, because getMyStuffData clears myStuff and notifies
        // mMyStuffAdapter, both of which are created here.
        initView(v);
        return v;
    }

    private void initView(View v) {
        mMyStuffRecyclerView = (RecyclerView) v.findViewById(R.id.my_stuff_list);
        // Tells the RecyclerView that its own size does not depend on the adapter's contents, so a
        // full data change need not trigger a layout pass of the list bounds.
        mMyStuffRecyclerView.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(getActivity());
        mMyStuffRecyclerView.setLayoutManager(mLayoutManager);
        myStuff = new ArrayList<>();
        mMyStuffAdapter = new MyStuffAdapter(getActivity(), myStuff, new MyStuffClickListener());
        mMyStuffRecyclerView.setAdapter(mMyStuffAdapter);
        RecyclerView.ItemDecoration divider = new DividerItemDecoration(getActivity(), null);
        mMyStuffRecyclerView.addItemDecoration(divider);

    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilding on every resume makes the rows reflect the current consumer's state whenever
        // the fragment returns to the foreground.
        getMyStuffData();
    }

    /**
     * The order of the add calls fixes the row order on screen, and exactly six rows are added on
     * every call.
     */
    private void getMyStuffData() {
        myStuff.clear();
        MyStuff myAccountOrLogin =  getMyAccountOrLogin(getActivity());
        MyStuff myStuffRealtor =  CREAUtils.getMyStuffRealtor(getActivity());
        MyStuff myStuffFavs =  CREAUtils.getMyStuffFavs(getActivity());
        MyStuff propertyTourProperties = getPropertyTourProperties(getActivity());
        MyStuff myStuffSavedSearches =  CREAUtils.getMyStuffSavedSearches(getActivity());
        MyStuff recentlyViewedProperties = getRecentlyViewedProperties(getActivity());

        // The rows built by CREAUtils get their label and empty-state icon here. The rows built in
        // this class pass those values through the MyStuff constructor instead. Each label is
        // looked up by resource id, with the English text as the fallback.
        myStuffRealtor.setDetails(CREAUtils.getStringByResourceID(getContext(),"2018", "REALTORS®"));
        myStuffFavs.setDetails(CREAUtils.getStringByResourceID(getContext(),"2217", "Favourited"));
        myStuffSavedSearches.setDetails(CREAUtils.getStringByResourceID(getContext(),"4227", "Saved"));

        myStuffRealtor.setEmptyImageRes(R.drawable.ic_my_stuff_realtor_empty_small_black);
        myStuffFavs.setEmptyImageRes(R.drawable.ic_my_stuff_favourite_empty_small_black);
        myStuffSavedSearches.setEmptyImageRes(R.drawable.ic_my_stuff_search_history_empty_small_black);

        myStuff.add(myAccountOrLogin);
        myStuff.add(myStuffRealtor);
        myStuff.add(myStuffFavs);
        myStuff.add(propertyTourProperties);
        myStuff.add(myStuffSavedSearches);
        myStuff.add(recentlyViewedProperties);

        mMyStuffAdapter.notifyDataSetChanged();
    }

    /**
     * Chooses the label and icon from Consumer.isGuest: a guest sees the sign-in text and icon,
     * and anyone else sees the account text and icon. The count of 0 and the empty unit text mark
     * this row as having no item total.
     */
    private MyStuff getMyAccountOrLogin(Context context) {
        Consumer consumer = Consumer.getCurrent(context);
        String details;
        int imageResource;
        if (consumer.isGuest()){
            details =  ResourceDatabaseUtils.getResourceById(context, "2443", "Sign In");
            imageResource = R.drawable.ic_toolbar_sign_in;
        } else {
            details =  ResourceDatabaseUtils.getResourceById(context, "2487", "My Account");
            imageResource = R.drawable.ic_toolbar_account;
        }
        return new MyStuff(MyStuff.MY_STUFF_TYPE.ACCOUNT_LOGGIN, details, imageResource, 0, "");
    }

    @Deprecated
    // randomly marks a listing as DEAD
    private void randomlyKillAListing(List<Listing> listings) {
        if(listings == null || listings.isEmpty())
            return;

        int randomListing = 0;
        try {
            if (android.os.Build.VERSION.SDK_INT >= 18)
                randomListing = SecureRandom.getInstance("SHA1PRNG", "Crypto").nextInt(listings.size());
            else
                randomListing = SecureRandom.getInstance("SHA1PRNG").nextInt(listings.size());
        } catch (Exception e) {
        }
        listings.get(randomListing).isDead = true;
    }

    /**
     * Takes at most four thumbnail URLs, and only from the first four listings. Listings with no
     * usable photo are skipped and not replaced. For example, with 6 tour listings where the
     * second has no photo paths, imageList holds 3 URLs while the count passed on is still 6.
     */
    private MyStuff getPropertyTourProperties(Context context) {
        Consumer consumer = Consumer.getCurrent(context);
        propertyTourListings = consumer.getPropertyTourListings();

        List<String> imageList = new ArrayList<>();
        for (int i = 0; i < propertyTourListings.size() && i < 4; i++) {
            // The first photo is checked through getPhotoURL and then fetched again for the add. A
            // listing counts only if its Property, its Photo list and at least one of that photo's
            // paths are present.
            if (propertyTourListings.get(i).Property != null && propertyTourListings.get(i).Property.Photo != null
                    && !propertyTourListings.get(i).Property.Photo.isEmpty() && getPhotoURL(propertyTourListings.get(i).Property.Photo.get(0)) != null)
                imageList.add(getPhotoURL(propertyTourListings.get(i).Property.Photo.get(0)));
        }

        return new MyStuff(MyStuff.MY_STUFF_TYPE.TOUR,
                CREAUtils.getStringByResourceID(getActivity(),"1539", R.string.my_stuff_property_tours),
                R.drawable.ic_my_stuff_property_tour_empty_small_black,
                imageList,
                propertyTourListings.size(),
                CREAUtils.getStringByResourceID(getActivity(),"643", R.string.my_stuff_properties));
    }

    /**
     * Follows the same rules as getPropertyTourProperties but reads the recently viewed listings.
     * The row uses the same unit label, resource "643".
     */
    private MyStuff getRecentlyViewedProperties(Context context) {
        Consumer consumer = Consumer.getCurrent(context);
        recentlyViewedListings = consumer.getRecentlyViewedListings();

        List<String> imageList = new ArrayList<>();
        for (int i = 0; i < recentlyViewedListings.size() && i < 4; i++) {
            if (recentlyViewedListings.get(i).Property != null && recentlyViewedListings.get(i).Property.Photo != null
                    && !recentlyViewedListings.get(i).Property.Photo.isEmpty() && getPhotoURL(recentlyViewedListings.get(i).Property.Photo.get(0)) != null)
                imageList.add(getPhotoURL(recentlyViewedListings.get(i).Property.Photo.get(0)));
        }

        return new MyStuff(MyStuff.MY_STUFF_TYPE.RECENTLY_VIEWED,
                CREAUtils.getStringByResourceID(getActivity(),"1302", R.string.my_stuff_recently_viewd),
                R.drawable.ic_my_stuff_recently_viewed_empty_small_black,
                imageList,
                recentlyViewedListings.size(),
                CREAUtils.getStringByResourceID(getActivity(),"643", R.string.my_stuff_properties));
    }

    /**
     * Returns the lowest-resolution path that is not empty, trying low, then medium, then high. It
     * returns null when all three are null or empty, and the callers drop those photos. The photo
     * argument itself must not be null.
     */
    private String getPhotoURL(Photo photo) {
        if (!TextUtils.isEmpty(photo.LowResPath)) {
            return photo.LowResPath;
        } else if (!TextUtils.isEmpty(photo.MedResPath)) {
            return photo.MedResPath;
        } else if (!TextUtils.isEmpty(photo.HighResPath)) {
            return photo.HighResPath;
        }
        return null;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }


    /**
     * This is an inner class so it can read the listing fields and call the fragment's
     * startActivity.
     */
    private class MyStuffClickListener implements MyStuffAdapter.OnMyStuffClickListener {

        @Override
        public void onMyStuffClick(MyStuff.MY_STUFF_TYPE type) {
            switch (type) {
                case ACCOUNT_LOGGIN:
                    // At click time the branch is chosen by CreaLoginManager.isLoggedIn, while the
                    // row's label was chosen by Consumer.isGuest. A logged-in user goes to
                    // preferences with the boolean extra set. Anyone else first records an
                    // analytics event and then goes to the login screen.
                    if (CreaLoginManager.getInstance(getContext()).isLoggedIn()) {
                        Intent intent = new Intent(MyStuffFragment.this.getContext(), PreferencesActivity.class);
                        intent.putExtra("BACK BUTTON STRING", true);
                        startActivity(intent);
                    } else {
                        CREAAnalytics.getInstance(getContext()).event(
                                "My Stuff SignIn Clicked",
                                "consumer login",
                                "click",
                                "sign-in link - my stuff list view"
                        );

                        startActivity(new Intent(MyStuffFragment.this.getContext(), LoginActivity.class));
                    }
                    break;
                case REALTORS:
                    // Switch cases share one scope, so the intent declared here is reused by the
                    // later cases. The ACCOUNT_LOGGIN branch declares its own intent inside its if
                    // block.
                    Intent intent = new Intent(MyStuffFragment.this.getActivity(), BrowseRealtorsActivity.class);
                    intent.putExtra("my_stuff_mode", true);
                    startActivity(intent);
                    break;

                case FAVOURITES:
                    intent = new Intent(MyStuffFragment.this.getActivity(), PropertiesListActivity.class);
                    intent.putExtra("KEY_SCREEN_TYPE", PropertiesListActivity.SCREEN_TYPE.FAVOURITES);
                    startActivity(intent);
                    break;

                case TOUR:
                    intent = new Intent(MyStuffFragment.this.getActivity(), PropertyTourActivity.class);
                    // The listings go through the BigDataHelper singleton rather than as intent
                    // extras. They are set before startActivity so they are in place when the tour
                    // screen starts.
                    BigDataHelper.getInstance().setCurrentListings(propertyTourListings);
                    intent.putExtra("direct_directions", false);
                    startActivity(intent);
                    break;

                case SAVED_SEARCH:
                    intent = new Intent(MyStuffFragment.this.getActivity(), SavedSearchActivity.class);
                    intent.putExtra("extra_saved_search_mode", true);
                    startActivity(intent);
                    break;
                case RECENTLY_VIEWED:
                    intent = new Intent(MyStuffFragment.this.getActivity(), PropertiesListActivity.class);
                    intent.putExtra("KEY_SCREEN_TYPE", PropertiesListActivity.SCREEN_TYPE.RECENTLY_VIEWED);
                    // The recently viewed list is stored in BigDataHelper before the list screen
                    // is started. The screen type extra selects the recently viewed mode.
                    BigDataHelper.getInstance().setCurrentListings(recentlyViewedListings);
                    startActivity(intent);
                    break;
            }
        }
    }
}
