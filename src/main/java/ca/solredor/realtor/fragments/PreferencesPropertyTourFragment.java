/*
 * Edits the property tour defaults: whether the tour starts from the device location or from a
 * chosen address with coordinates, and the travel mode, which is picked by the page shown in a
 * tabbed pager. onViewCreated binds views for either the tablet-landscape layout or the phone
 * layout, loads the saved settings through setDefaultValues and then wires listeners for that
 * layout. Tapping the address field shows an AutoCompleteResultsFragment, typed text feeds its
 * search, and a picked result comes back through onActivityResult as a Search extra. The save,
 * reset, change-check and validation callbacks each rebuild the state from the widgets and store,
 * reload or compare it through CREAPreference.
 */
package ca.solredor.realtor.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.CardView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.Toast;

import ca.solredor.creaservice.core.model.database.Search;
import ca.solredor.realtor.R;
import ca.solredor.realtor.adapters.PreferencePropertyTourAdapter;
import ca.solredor.realtor.interfaces.PreferencesListener;
import ca.solredor.realtor.interfaces.ValidationListener;
import ca.solredor.realtor.model.PropertyTourDefault;
import ca.solredor.realtor.utils.AnimUtils;
import ca.solredor.realtor.utils.CREAPreference;
import ca.solredor.realtor.utils.CREAUtils;
import ca.solredor.realtor.views.CREAResourceSwitchCompat;
import ca.solredor.realtor.views.SlidingTabLayout;

import com.lanneto.joomo.utils.Utils;

public class PreferencesPropertyTourFragment extends Fragment implements PreferencesListener, ValidationListener
{
    private static final String TAG = "PreferencesPropertyTourFragment";
    private RadioGroup transportationMode;
    private EditText startAddress;
    private LinearLayout tourSettingsLayout;
    /**
     * Stays null until the address field is first tapped; the text watchers check for null before
     * forwarding any text.
     */
    private AutoCompleteResultsFragment autoCompleteResultsFragment;
    /**
     * Holds the chosen address name and its coordinates. setDefaultValues fills it from saved
     * settings, onActivityResult replaces it, and save, hasChanges and isValid read it.
     */
    private Search startingLocation = new Search();
    /**
     * Bound only in tablet landscape and null on phones; on tablets it is the side panel that
     * shows autocomplete results.
     */
    private LinearLayout autocompleteHolder;
    private CardView contentView;
    private Button reset;
    private Button save;
    /**
     * Bound only on phones, which is why setDefaultValues checks it for null.
     */
    private LinearLayout addressLayout;
    /**
     * Only one of the two is bound, depending on the layout, so every read first calls
     * isTabletLandscape to pick the right switch.
     */
    private CREAResourceSwitchCompat useMyLocationPhone, useMyLocationTablet;
    /**
     * The current page index stands for the travel mode: page 0 is driving and page 1 is walking.
     */
    ViewPager vp;
    SlidingTabLayout prefTourTabs;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.fragment_preferences_property_tour, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        // Both layouts contain these two views, so they are found before the layout-specific
        // setup.
        transportationMode = (RadioGroup) getView().findViewById(R.id.preference_property_tour_transportation_mode);
        startAddress = (EditText) getView().findViewById(R.id.preference_property_tour_address);

        vp = (ViewPager) getView().findViewById(R.id.null_pager);
        vp.setAdapter(new PreferencePropertyTourAdapter(getActivity(), getChildFragmentManager()));

        prefTourTabs = (SlidingTabLayout) getView().findViewById(R.id.pref_tour_tab);
        prefTourTabs.setDistributeEvenly(true);
        prefTourTabs.setViewPager(vp);

        vp.addOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
            {

            }

            @Override
            public void onPageSelected(int position)
            {
                Log.d(TAG, "position:" + position);

            }

            @Override
            public void onPageScrollStateChanged(int state)
            {

            }
        });

        // Every later branch repeats this same check, so the views bound here must match the
        // listeners and reads chosen later.
        if (CREAUtils.isTabletLandscape(getActivity()))
        {
            initTabletViews();
            autocompleteHolder = (LinearLayout) getView().findViewById(R.id.autocomplete_holder);
            // The results panel starts hidden and is shown only when the address field is tapped.
            autocompleteHolder.setVisibility(View.GONE);
            contentView = (CardView) getView().findViewById(R.id.content_view);
        }
        else
            initPhoneViews();

        // Passes false to load the current saved settings; onResetClick passes true instead.
        setDefaultValues(CREAPreference.getInstance(getActivity()).getPropertyTourDefaultSettings(false));
        // Listeners are attached after the defaults are applied, so the setChecked calls above do
        // not start the collapse and expand animations or the visibility changes.
        initListeners();
    }

    private void initPhoneViews()
    {
        // tourSettingsLayout collapses while an address search is open, and onBackPressed relies
        // on that state.
        addressLayout = (LinearLayout) getView().findViewById(R.id.preference_address_field_layout);
        tourSettingsLayout = (LinearLayout) getView().findViewById(R.id.preference_property_tour_settings);
        useMyLocationPhone = (CREAResourceSwitchCompat) getView().findViewById(R.id.preference_property_tour_my_location);
    }

    private void initTabletViews()
    {
        // Uses the same view id as the phone switch, but the view is stored in the tablet field.
        useMyLocationTablet = (CREAResourceSwitchCompat) getView().findViewById(R.id.preference_property_tour_my_location);
        reset = (Button) getView().findViewById(R.id.button_reset);
        save = (Button) getView().findViewById(R.id.button_save);
    }

    /**
     * Copies one PropertyTourDefault into the widgets. It also runs after listeners exist (from
     * onResetClick), and then the switch changes fire their listeners too.
     */
    private void setDefaultValues(PropertyTourDefault ptd)
    {
        // With the device location in use, the tablet hides the address field and the results
        // panel, while the phone only checks the switch.
        if(ptd.myLocation)
        {
            if (CREAUtils.isTabletLandscape(getActivity()))
            {
                useMyLocationTablet.setChecked(true);
                startAddress.setVisibility(View.GONE);
                autocompleteHolder.setVisibility(View.GONE);
            }
            else
                useMyLocationPhone.setChecked(true);
        }
        else
        {
            if (CREAUtils.isTabletLandscape(getActivity()))
                useMyLocationTablet.setChecked(false);
            else
                useMyLocationPhone.setChecked(false);

            // Copying the saved name and coordinates into startingLocation lets a later save keep
            // them even when no new address is picked.
            startingLocation.searchName = ptd.startingAddressName;
            startingLocation.locationParameters.latitudeCenter = ptd.startingLat;
            startingLocation.locationParameters.longitudeCenter = ptd.startingLng;

            startAddress.setText(startingLocation.searchName);

            // On phones the address row is shown again, because it may have been collapsed
            // earlier.
            if (addressLayout != null)
                addressLayout.setVisibility(View.VISIBLE);
        }

        // WALKING selects page 1 and TRANSIT leaves the current page as it is; any other mode
        // selects page 0.
        switch (ptd.travelMode)
        {
            case WALKING:
                vp.setCurrentItem(1);
                break;
            case TRANSIT:
                break;
            default:
                vp.setCurrentItem(0);
                break;
        }
    }

    private void initListeners()
    {
        if (CREAUtils.isTabletLandscape(getActivity()))
            initTabletListeners();
        else
            initPhoneListeners();
    }

    private void initPhoneListeners()
    {
        // Checking the switch clears the address text and collapses the address row; unchecking it
        // expands the row again.
        useMyLocationPhone.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                if (isChecked)
                {
                    startAddress.setText("");
                    AnimUtils.collapseView(getActivity(), addressLayout, null);
                }
                else
                    AnimUtils.expandView(getActivity(), addressLayout, null);
            }
        });

        // On finger-up, the settings panel collapses first, and only after the animation ends is
        // the results fragment put into address_autocomplete.
        startAddress.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                if (MotionEvent.ACTION_UP == event.getAction())
                {
                    AnimUtils.collapseView(getActivity(), tourSettingsLayout, new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            autoCompleteResultsFragment = new AutoCompleteResultsFragment();
                            autoCompleteResultsFragment.setSearchMode(true);
                            // This fragment is set as the target with request code 1;
                            // onActivityResult does not check the code and reads only the Search
                            // extra.
                            autoCompleteResultsFragment.setTargetFragment(PreferencesPropertyTourFragment.this, 1);

                            // The fragment goes into the manager that holds this fragment, not
                            // into the child manager. Using replace means a second tap swaps in a
                            // new results fragment instead of stacking another one.
                            FragmentTransaction transaction = getFragmentManager().beginTransaction();
                            transaction.replace(R.id.address_autocomplete, autoCompleteResultsFragment);
                            transaction.commit();
                        }
                    });
                }
                // Returning false lets the EditText still handle the touch, so it still takes
                // focus and places the cursor.
                return false;
            }
        });

        startAddress.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {

            }

            @Override
            public void afterTextChanged(Editable s)
            {
                // A search runs only from two characters on: "T" is ignored and "To" is searched.
                // Nothing is searched before the field has been tapped.
                if (s.toString().length() > 1 && autoCompleteResultsFragment != null)
                    autoCompleteResultsFragment.search(s.toString());
            }
        });
    }

    /**
     * On phones, the settings panel expands and then any results fragment is removed. On tablets,
     * only the panel is hidden and the fragment stays in place.
     */
    private void closeAddressSearch()
    {
        if (!CREAUtils.isTabletLandscape(getActivity()))
        {
            AnimUtils.expandView(getActivity(), tourSettingsLayout, new Runnable()
            {
                @Override
                public void run()
                {
                    Fragment f = getFragmentManager().findFragmentById(R.id.address_autocomplete);
                    if (f != null)
                        getFragmentManager().beginTransaction().remove(f).commit();
                }
            });
        }
        else
            autocompleteHolder.setVisibility(View.GONE);
    }

    private void initTabletListeners()
    {
        // Checking the switch clears and hides the address field and hides the results panel.
        // Unchecking it shows the field, and the field is enabled only while the switch is off.
        useMyLocationTablet.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                if (isChecked)
                {
                    startAddress.setText("");
                    startAddress.setVisibility(View.GONE);
                    autocompleteHolder.setVisibility(View.GONE);
                }
                else
                    startAddress.setVisibility(View.VISIBLE);

                startAddress.setEnabled(!isChecked);
            }
        });

        startAddress.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                if (MotionEvent.ACTION_UP == event.getAction())
                {
                    autoCompleteResultsFragment = new AutoCompleteResultsFragment();
                    autoCompleteResultsFragment.setSearchMode(true);
                    autoCompleteResultsFragment.setTargetFragment(PreferencesPropertyTourFragment.this, 1);

                    FragmentTransaction transaction = getFragmentManager().beginTransaction();
                    transaction.replace(R.id.address_autocomplete, autoCompleteResultsFragment);
                    transaction.commit();

                    // The results panel is sized to half the content card's width, so a 1200 px
                    // card gives a 600 px panel. The card has been laid out by the time a touch
                    // arrives.
                    ViewGroup.LayoutParams params = autocompleteHolder.getLayoutParams();
                    params.width = contentView.getWidth()/2;
                    autocompleteHolder.setLayoutParams(params);
                    autocompleteHolder.setVisibility(View.VISIBLE);
                }
                return false;
            }
        });

        startAddress.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {

            }

            @Override
            public void afterTextChanged(Editable s)
            {
                if (s.toString().length() > 1 && autoCompleteResultsFragment != null)
                    autoCompleteResultsFragment.search(s.toString());
            }
        });

        // These two buttons exist only in the tablet layout and call the same methods that the
        // listener interfaces expose.
        reset.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                onResetClick();
            }
        });

        save.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                onSaveClick();
            }
        });
    }

    /**
     * Any OK result that carries data replaces startingLocation, shows the address name, hides the
     * keyboard and closes the search UI.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK && data != null)
        {
            startingLocation = data.getParcelableExtra("Search");
            startAddress.setText(startingLocation.searchName);
            Utils.hideKeyboad(getActivity(), startAddress);

            closeAddressSearch();
        }
    }

    /**
     * The address and coordinates are stored only when the device location is off, and null
     * coordinates are saved as 0.
     */
    @Override
    public void onSaveClick()
    {
        PropertyTourDefault ptd = new PropertyTourDefault();

        if ((!CREAUtils.isTabletLandscape(getActivity()) && useMyLocationPhone.isChecked()) || (CREAUtils.isTabletLandscape(getActivity()) && useMyLocationTablet.isChecked()))
            ptd.myLocation = true;
        else
        {
            ptd.myLocation = false;
            ptd.startingAddressName = startingLocation.searchName;
            ptd.startingLat = (startingLocation.locationParameters.latitudeCenter != null) ? startingLocation.locationParameters.latitudeCenter : 0;
            ptd.startingLng = (startingLocation.locationParameters.longitudeCenter != null) ? startingLocation.locationParameters.longitudeCenter : 0;
        }

        // Any page other than 0 is saved as WALKING, so page 1 gives WALKING and page 0 gives
        // DRIVING.
        if (vp.getCurrentItem() != 0)
            ptd.travelMode = PropertyTourDefault.TRAVEL_MODE.WALKING;
        else
            ptd.travelMode = PropertyTourDefault.TRAVEL_MODE.DRIVING;

        CREAPreference.getInstance(getActivity()).savePropertyTourDefualtSettings(ptd);
    }

    @Override
    public void onResetClick()
    {
        // Loads with true and applies the result to the widgets. Nothing is stored until
        // onSaveClick runs.
        setDefaultValues(CREAPreference.getInstance(getActivity()).getPropertyTourDefaultSettings(true));
    }

    /**
     * Builds the same object that onSaveClick would store and compares it with the saved settings
     * using equals.
     */
    @Override
    public boolean hasChanges()
    {
        PropertyTourDefault ptd = new PropertyTourDefault();

        if ((!CREAUtils.isTabletLandscape(getActivity()) && useMyLocationPhone.isChecked()) || (CREAUtils.isTabletLandscape(getActivity()) && useMyLocationTablet.isChecked()))
            ptd.myLocation = true;
        else
        {
            ptd.myLocation = false;
            ptd.startingAddressName = startingLocation.searchName;
            ptd.startingLat = (startingLocation.locationParameters.latitudeCenter != null) ? startingLocation.locationParameters.latitudeCenter : 0;
            ptd.startingLng = (startingLocation.locationParameters.longitudeCenter != null) ? startingLocation.locationParameters.longitudeCenter : 0;
        }


        // Only pages 0 and 1 set a mode; any other index leaves the travelMode that new
        // PropertyTourDefault() starts with.
        switch (vp.getCurrentItem())
        {
            case 0:
                ptd.travelMode = PropertyTourDefault.TRAVEL_MODE.DRIVING;
                break;
            case 1:
                ptd.travelMode = PropertyTourDefault.TRAVEL_MODE.WALKING;
                break;
        }

        return !ptd.equals(CREAPreference.getInstance(getActivity()).getPropertyTourDefaultSettings(false));
    }

    @Override
    public boolean isValid()
    {
        // Using the device location is always valid. Otherwise the field must contain text and
        // startingLocation must have both coordinates.
        if ((!CREAUtils.isTabletLandscape(getActivity()) && useMyLocationPhone.isChecked()) || (CREAUtils.isTabletLandscape(getActivity()) && useMyLocationTablet.isChecked()))
            return true;
        else
        {
            if (startAddress.getText().length() <= 0 || startingLocation.locationParameters.latitudeCenter == null || startingLocation.locationParameters.longitudeCenter == null)
            {
                // Shows the address validation message from CREAUtils and reports the state as
                // invalid.
                Toast.makeText(getActivity(),
                        CREAUtils.getStringByResourceID(getActivity(), "2401", R.string.property_tour_address_validation_error),
                        Toast.LENGTH_SHORT).show();
                return false;
            }
            else
                return true;
        }
    }

    /**
     * Returns true when it handled the back press. tourSettingsLayout is bound only on phones, so
     * on tablets this always returns false. On phones, a GONE settings panel is taken to mean that
     * the address search is open, and that search is closed.
     */
    public boolean onBackPressed()
    {
        if (tourSettingsLayout != null && tourSettingsLayout.getVisibility() == View.GONE)
        {
            closeAddressSearch();
            return true;
        }
        return false;
    }
}
