/*
 * Hosts the preferences pager screen. onCreateView only inflates the layout, and onViewCreated
 * then runs the listener setup. Between onAttach and onDetach the host activity is held as a
 * PreferenceViewListener. Attaching to an activity that does not implement that interface fails at
 * once.
 */
package ca.solredor.realtor.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ca.solredor.realtor.R;
import ca.solredor.realtor.interfaces.PreferenceViewListener;
import ca.solredor.realtor.views.SlidingTabLayout;

public class PreferencesPagerFragment extends Fragment
{
    private ViewPager preferencesPager;
    private SlidingTabLayout preferencesTabLayout;

    private PreferenceViewListener mPreferenceViewListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.fragment_preferences_pager, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        initListeners();
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        try
        {
            // The cast is the check: any host activity must implement PreferenceViewListener.
            mPreferenceViewListener = (PreferenceViewListener) activity;
        }
        catch (ClassCastException e)
        {
            // Rethrows with the activity's description in the message, so the crash names the host
            // that lacks the interface.
            throw new ClassCastException(activity.toString() + " must implement PreferenceViewListener");
        }
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        // Dropping the reference on detach keeps the fragment from holding on to an activity it no
        // longer belongs to.
        mPreferenceViewListener = null;
    }

    private void initListeners()
    {
    }
}
