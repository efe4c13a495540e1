/*
 * Base activity for screens with a navigation drawer, handling the NavigationFragment callbacks.
 * Each home, realtor or preferences handler logs an analytics screen and starts its target
 * activity, or only closes the drawer when the current activity is already that type. The property
 * search handlers log analytics, leave a Crittercism breadcrumb chosen by the stored default
 * initial view, and call startPropertySearchActivity. That method builds the
 * SearchListingsActivity intent from the search mode and the last known location. mDrawerLayout is
 * shared by all handlers and the back button, and onCreate locks phones to portrait.
 */
package ca.solredor.realtor.activities;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;

import ca.solredor.realtor.analytics.CREAAnalytics;
import ca.solredor.realtor.fragments.NavigationFragment;
import ca.solredor.realtor.utils.CREAPreference;
import ca.solredor.realtor.utils.CREAUtils;

import com.crittercism.app.Crittercism;
import com.lanneto.joomo.location.LocationManager;

/**
 * Activity with a navigation drawer
 */
public class NavigationActivity extends BaseActivity implements 
NavigationFragment.OnNavigationListener
{
	/**
	 * Not assigned in this class; closeDrawers and onBackPressed check it for null.
	 */
	protected DrawerLayout mDrawerLayout;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// Only non-tablet devices are locked to portrait; tablets keep any orientation.
		if (!CREAUtils.isTablet(this))
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}
	
	@Override
	public void onHomeNavigationClicked() {
		// Avoids stacking a second HomeActivity when the drawer is opened from home itself.
		if (!(this instanceof HomeActivity))
		{
			// Log analytics
			CREAAnalytics.getInstance(this).screen("Property Search");
			
			startActivity(new Intent(this, HomeActivity.class));
		}
		else
		{
			mDrawerLayout.closeDrawers();
		}
	}
	
	@Override
	public void onSearchRealtorsClicked() {
		if (!(this instanceof SearchRealtorsActivity))
		{
			// Log analytics
			CREAAnalytics.getInstance(this).screen("My REALTORS");
			
			// Sets the stored realtor first name, last name and office name to empty strings
			// before SearchRealtorsActivity opens.
			CREAPreference.getInstance(this).setRealtor_FName("");
			CREAPreference.getInstance(this).setRealtor_LName("");
			CREAPreference.getInstance(this).setOffice_Name("");
			
			startActivity(new Intent(this, SearchRealtorsActivity.class));
		}
		else
		{
			mDrawerLayout.closeDrawers();
		}
	}
	
	@Override
	public void onMyPreferencesClicked() {
		if (!(this instanceof PreferencesActivity))
		{
			// Log analytics
			CREAAnalytics.getInstance(this).screen("User settings");
			
			startActivity(new Intent(this, PreferencesActivity.class));
		}
		else
		{
			mDrawerLayout.closeDrawers();
		}
	}
	
	@Override
	public void onPropertySearchClicked() {
		if (!(this instanceof SearchListingsActivity))
		{
			// Log analytics
			CREAAnalytics.getInstance(this).screen("Search Listing ID Link/Tab");
			
			// The default initial view picks the breadcrumb: 0 map, 1 list, 2 aerial; any other
			// value leaves no breadcrumb.
			switch (CREAPreference.getInstance(this).getDefaultInitialView())
			{
			case 0:
				Crittercism.leaveBreadcrumb("Near Me Search All Map view");
				break;
			case 1:
				Crittercism.leaveBreadcrumb("Near Me Search All List view");
				break;
			case 2:
				Crittercism.leaveBreadcrumb("Near Me Search All Aerial view");
				break;
			}
			
			startPropertySearchActivity("LISTING_ID");
		}
		else
		{
			mDrawerLayout.closeDrawers();
		}
	}
	
	/**
	 * Unlike the handlers above, this one has no instanceof check, so it always starts a new
	 * SearchListingsActivity.
	 */
	@Override
	public void onSearchBylistingIdClicked()
	{
		// Log analytics
		CREAAnalytics.getInstance(this).screen("Search Listing ID Link/Tab");
		Crittercism.leaveBreadcrumb("Listing ID Search");
		
		startPropertySearchActivity("LISTING_ID");
	}
	
	@Override
	public void onSearchNewListingsClicked() {
		// Log analytics
		CREAAnalytics.getInstance(this).screen("New Listings Near Me Link/Tab");
		
		switch (CREAPreference.getInstance(this).getDefaultInitialView())
		{
		case 0:
			Crittercism.leaveBreadcrumb("Near Me New Listings Map view");
			break;
		case 1:
			Crittercism.leaveBreadcrumb("Near Me New Listings List view");
			break;
		case 2:
			Crittercism.leaveBreadcrumb("Near Me New Listings Aerial view");
			break;
		}
		
		startPropertySearchActivity("NEW");
	}
	
	@Override
	public void onSearchOpenHousesClicked() {
		// Log analytics
		CREAAnalytics.getInstance(this).screen("Open Houses Near Me Link/Tab");
		
		switch (CREAPreference.getInstance(this).getDefaultInitialView())
		{
		case 0:
			Crittercism.leaveBreadcrumb("Near Me Open Houses Map view");
			break;
		case 1:
			Crittercism.leaveBreadcrumb("Near Me Open Houses List view");
			break;
		case 2:
			Crittercism.leaveBreadcrumb("Near Me Open Houses Aerial view");
			break;
		}
		
		startPropertySearchActivity("OPEN_HOUSE");
	}
	
	
	@Override
	public void onSearchAllListingsClicked() {
		// Log analytics
		CREAAnalytics.getInstance(this).screen("Properties Near Me Link/Tab");
		
		switch (CREAPreference.getInstance(this).getDefaultInitialView())
		{
		case 0:
			Crittercism.leaveBreadcrumb("Near Me Search All Map view");
			break;
		case 1:
			Crittercism.leaveBreadcrumb("Near Me Search All List view");
			break;
		case 2:
			Crittercism.leaveBreadcrumb("Near Me Search All Aerial view");
			break;
		}
		
		startPropertySearchActivity("DEFAULT");
	}
	
	
	/**
	 * Empty hook that subclasses can override.
	 */
	@Override
	public void onToolbarBackButtonClicked() {
		// Nothing needs to be done by default
	}
	
	/**
	 * Force drawers to close
	 */
	@Override
	public void closeDrawers() {
		if (mDrawerLayout != null)
			mDrawerLayout.closeDrawers();
	}
	
	/**
	 * Start the {@link SearchListingsActivity}
	 * @param searchMode the search mode passed to the activity
	 */
	private void startPropertySearchActivity(String searchMode)
	{
		// requestLastLocation can return null; in that case the intent carries no latitude or
		// longitude extras.
		Location location = LocationManager.getInstance(this).requestLastLocation();
		
		Intent intent = new Intent(this, SearchListingsActivity.class);
		if (location != null)
		{
			intent.putExtra("latitude", location.getLatitude());
			intent.putExtra("longitude", location.getLongitude());
			intent.putExtra("search_mode", searchMode);
		}
		else
		{
			intent.putExtra("search_mode", searchMode);
		}
		
		// Only "LISTING_ID" gives true. For example, onSearchBylistingIdClicked sends NOT_NEAR_ME
		// true, while "NEW", "OPEN_HOUSE" and "DEFAULT" send false.
		intent.putExtra("NOT_NEAR_ME", searchMode.equals("LISTING_ID"));	
		intent.putExtra("comes_from_navigation", true);
		
		startActivity(intent);
	}
	
	@Override
	public void onBackPressed() {
		// A back press first closes an open start-side drawer. Only a back press while the drawer
		// is closed, or when mDrawerLayout is null, reaches the default behaviour.
		if (mDrawerLayout != null && mDrawerLayout.isDrawerOpen(Gravity.START))
			mDrawerLayout.closeDrawers();
		else
			super.onBackPressed();		
	}
}
