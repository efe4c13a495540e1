/*
 * Hosts a three-tab mortgage, land-transfer and affordability calculator in a ViewPager with a
 * sliding tab strip. In tablet landscape a side pane shows a details fragment that is swapped to
 * match the selected tab. Calculator fragments report edits through the listener callbacks, which
 * set needsToSave and forward the values to the adapter's fragments or to the details fragments.
 * Leaving by the drawer, the back button or My Stuff can first raise a dialog that saves defaults
 * through the adapter. On tablets a My Stuff overlay can cover the screen, and while it is open
 * its own toolbar replaces the support action bar.
 */
package ca.solredor.realtor.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ca.solredor.realtor.R;
import ca.solredor.realtor.analytics.CREAAnalytics;
import ca.solredor.realtor.fragments.MortgageAffordDetailsFragment;
import ca.solredor.realtor.fragments.MortgageAffordFragment;
import ca.solredor.realtor.fragments.MortgageAmortizationFragment;
import ca.solredor.realtor.fragments.MortgageCalculatorFragment;
import ca.solredor.realtor.fragments.MortgageLandDetailsFragment;
import ca.solredor.realtor.fragments.MortgageLandFragment;
import ca.solredor.realtor.fragments.MyStuffFragment;
import ca.solredor.realtor.interfaces.CalculatorClearListener;
import ca.solredor.realtor.interfaces.CalculatorListener;
import ca.solredor.realtor.utils.CREAUtils;
import ca.solredor.realtor.views.SlidingTabLayout;

import com.afollestad.materialdialogs.MaterialDialog;
import com.lanneto.joomo.utils.Utils;

public class MortgageCalculatorActivity extends NavigationActivity implements CalculatorListener, CalculatorClearListener
{

	private static String	TAG								= "MortgageCalculatorActivity";

	private ViewPager		mPager;

	private Toolbar			mMyStuffToolbar;
	private RelativeLayout	myStuffContainer;
	private RelativeLayout	myStuffBackDimer;
	private boolean			mShowingMyStuff;

	private MortgagePagerAdapter	mAdapterViewPager;

	//Force saving
	private boolean	needsToSave	= false;

	/*****************************************************************/

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// setContentView must run before any findViewById below, or every lookup in initView
		// returns null.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mortgage_calculator);
		
		CREAAnalytics.getInstance(this).screen("Mortgage Calculator by Mortgage");
		
		setTitle( CREAUtils.getStringByResourceID(this,  "2038") );

		// The top-level view is passed to setupUI, which walks the whole hierarchy so that
		// touching outside a text field hides the keyboard.
		View view = findViewById(R.id.activity_mortgage_calculator_top_layout_id);		//Get the top level view

		// initView must run before initListeners, because the listener is attached to
		// mSlidingTabLayout, which only initView assigns.
		initView();
		initListeners();
		setupUI(view);
	}

	/**
	 * Initialize and bind UI
	 */
	private void initView()
	{
		mToolbar = (Toolbar) findViewById(R.id.realtor_toolbar);
		if(mToolbar!=null)
		{
			setSupportActionBar(mToolbar);
		}
		mDrawerLayout = (DrawerLayout) findViewById(R.id.home_drawer);
		
		mDefaultsMode 	= getIntent().getBooleanExtra("calculator_defaults", false);
		mComesFromNavigation = getIntent().getBooleanExtra("calculator_open_nav", true);
		mDefinedPrice	= getIntent().getDoubleExtra("calculator_defined_price", 0d);
		
		mPropertyAddress	= getIntent().getStringExtra("property_address");

		// When opened from the navigation menu, a drawer toggle is installed. Otherwise the
		// toolbar shows an Up arrow and the drawer is locked closed, so it cannot be swiped open.
		if(mComesFromNavigation)
		{
			if (mDrawerLayout != null && mToolbar != null)
			{
				mDrawerLayout.setStatusBarBackgroundColor(getResources().getColor(R.color.colorPrimaryDark));

				setDrawer();
			}
		}else{
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setHomeButtonEnabled(true);
			getSupportActionBar().setDisplayShowTitleEnabled(true);
			mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
		}

		mPager = (ViewPager) findViewById(R.id.pager);
		// The adapter is an inner class, and its constructor reads mDefinedPrice, mDefaultsMode
		// and mPropertyAddress from this activity.
		mAdapterViewPager = new MortgagePagerAdapter(getSupportFragmentManager(), this);
        mPager.setAdapter(mAdapterViewPager);
        // A limit of 2 keeps up to two pages on each side of the current one alive, so with three
        // tabs every calculator fragment stays created.
        mPager.setOffscreenPageLimit(2);		//3 Pages at Time
        
        mSlidingTabLayout = (SlidingTabLayout) findViewById(R.id.mortgage_sliding_tabs);
        mSlidingTabLayout.setDistributeEvenly(false);
        mSlidingTabLayout.setViewPager(mPager);

        // In tablet landscape the amortization details fragment fills main_details and becomes the
        // target for onClearAll. The land and affordability details fragments are created now but
        // only attached when their tab is selected.
        if(CREAUtils.isTabletLandscape(this))
		{
			mAmortFragment = new MortgageAmortizationFragment();

			FragmentManager fm = 	getSupportFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();
			ft.replace(R.id.main_details, mAmortFragment);
			ft.commit();
			
			mCurrentFragment = mAmortFragment;
			
			mAffordDetailsFragment = new MortgageAffordDetailsFragment();
			mLandDetailsFragment = new MortgageLandDetailsFragment();
		}

		  // On tablets the My Stuff fragment is placed in its container here, and showMyStuff
		  // later toggles that container and the dimming layer.
		  if (CREAUtils.isTablet(this))
		    {
		        myStuffContainer = (RelativeLayout) findViewById(R.id.my_stuff_fragment_container);
		        myStuffBackDimer = (RelativeLayout) findViewById(R.id.back_dim_layout);

		        myStuffFragment = new MyStuffFragment();
		        getSupportFragmentManager().beginTransaction().replace(R.id.my_stuff_fragment_container, myStuffFragment).commit();

			  mMyStuffToolbar = (Toolbar) findViewById(R.id.realtor_toolbar_stuff);
			  mMyStuffToolbar.setTitle(CREAUtils.getStringByResourceID(this, "1665", R.string.my_stuff_title));

		    }


    }


	/**
	 * Initialize OnTabChange Listener
	 */
	private void initListeners()
	{
		// On each tab change, tablet landscape swaps the details pane to match the tab, and every
		// layout logs an analytics screen for it.
		mSlidingTabLayout.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
		{

			@Override
			public void onPageSelected(int position)
			{
				if(CREAUtils.isTabletLandscape(MortgageCalculatorActivity.this))
				{
					// Only positions 0 to 2 occur, because the adapter reports three pages, so one
					// of the cases always assigns nFragment.
					Fragment nFragment = null;
					switch (position)
					{
						// The share action on the details toolbar applies to the amortization
						// schedule only, so it is shown on tab 0 and hidden on tabs 1 and 2.
						case 0:
							if (mToolbarSharing != null){
								View shareButton = findViewById(R.id.action_share);
								if (shareButton != null)
									shareButton.setVisibility(View.VISIBLE);
							}
							nFragment = mAmortFragment;
							break;
						case 1:
							if (mToolbarSharing != null){
								View shareButton = findViewById(R.id.action_share);
								if (shareButton != null)
									shareButton.setVisibility(View.GONE);
							}
							mToolbar.setVisibility(View.VISIBLE);
							nFragment = mLandDetailsFragment;
							break;
						case 2:
							if (mToolbarSharing != null){
								View shareButton = findViewById(R.id.action_share);
								if (shareButton != null)
									shareButton.setVisibility(View.GONE);
							}
							mToolbar.setVisibility(View.VISIBLE);
							nFragment = mAffordDetailsFragment;
							break;
					}

					FragmentManager fm = 	getSupportFragmentManager();
					FragmentTransaction ft = fm.beginTransaction();
					ft.replace(R.id.main_details, nFragment);
					ft.commit();

					// The cast requires each details fragment to implement
					// CalculatorClearListener. The cleared fragment then follows the visible pane.
					mCurrentFragment = (CalculatorClearListener) nFragment;

				}

				switch (position)
				{
					case 0:
						CREAAnalytics.getInstance(MortgageCalculatorActivity.this).screen("Mortgage Calculator by Mortgage");
						break;
					case 1:
						CREAAnalytics.getInstance(MortgageCalculatorActivity.this).screen("Mortgage Calculator by Land Transfer");
						break;
					case 2:
						CREAAnalytics.getInstance(MortgageCalculatorActivity.this).screen("Mortgage Calculator by Affordability");
						break;
				}

			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels){
			}

			@Override
			public void onPageScrollStateChanged(int state) {}
		});
	}
	
	/**
	 * Set up the navigation drawer toggle.
	 */
	private void setDrawer()
	{
		// The toggle ties the drawer's open and close state to the toolbar's navigation icon. Its
		// callbacks also drive the save prompt and the My Stuff overlay.
		ActionBarDrawerToggle mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, /* host Activity */mToolbar, /* nav drawer image to replace 'Up' caret */
		R.string.app_name, /* "open drawer" description for accessibility */
		R.string.app_name /* "close drawer" description for accessibility */
		)
		{
			@Override
			public void onDrawerClosed(View drawerView)
			{
				super.onDrawerClosed(drawerView);
				// invalidateOptionsMenu makes onPrepareOptionsMenu run again, so the feedback and
				// My Stuff items follow the drawer's new state.
				invalidateOptionsMenu(); // calls onPrepareOptionsMenu()
			}

			@Override
			public void onDrawerOpened(View drawerView)
			{
				super.onDrawerOpened(drawerView);

				// Opening the drawer with valid but unsaved calculator input asks whether to save.
				// Yes saves through the adapter and clears the flag. No keeps needsToSave true, so
				// the question comes back the next time the drawer opens. Only the else branch
				// refreshes the menu.
				if( mAdapterViewPager.isValid() && needsToSave )
				{
					new MaterialDialog.Builder(MortgageCalculatorActivity.this)
					.title( CREAUtils.getStringByResourceID(MortgageCalculatorActivity.this, "2291", R.string.preferences_save_changes_title) )
					.content( CREAUtils.getStringByResourceID(MortgageCalculatorActivity.this, "2292", R.string.preferences_save_changes_message) )
					.positiveColorRes(R.color.colorAccent)
					.negativeColor(Color.GRAY)
					.itemColor(Color.GRAY)
					.positiveText( CREAUtils.getStringByResourceID(MortgageCalculatorActivity.this, "1011", R.string.yes))
					.negativeText( CREAUtils.getStringByResourceID(MortgageCalculatorActivity.this, "512", R.string.no))
					.callback(new MaterialDialog.ButtonCallback() 
							{
								@Override
								public void onNegative(MaterialDialog dialog){
									super.onNegative(dialog);

								}
								@Override
								public void onPositive(MaterialDialog dialog)
								{
									super.onPositive(dialog);

									//Save
									mAdapterViewPager.saveDefaults();
									needsToSave = false;

								} 
							}
							).show();				

				}
				else
				{
					invalidateOptionsMenu(); // calls onPrepareOptionsMenu()
				}
			}

			@Override
			public void onDrawerStateChanged(int newState)
			{
				// Any drawer state change on a tablet hides the My Stuff overlay and its dimmer,
				// so the drawer never opens on top of them.
				if (CREAUtils.isTablet(MortgageCalculatorActivity.this))
				{
					myStuffContainer.setVisibility(View.GONE);
					myStuffBackDimer.setVisibility(View.GONE);
				}
			}
		};
		mDrawerLayout.setDrawerListener(mDrawerToggle);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayShowTitleEnabled(true);
		 // syncState makes the navigation icon match the drawer's current open or closed state.
		 mDrawerToggle.syncState();
	}



	/**
	 * Showing the overlay makes the My Stuff toolbar the support action bar. Hiding it restores
	 * mToolbar and calls setDrawer again, which reapplies the Up and home options to the restored
	 * action bar and attaches a new toggle.
	 */
	private void showMyStuff(boolean show)
	{
		if (show)
		{
			myStuffContainer.setVisibility(View.VISIBLE);
			myStuffBackDimer.setVisibility(View.VISIBLE);
			mMyStuffToolbar.setVisibility(View.VISIBLE);
			mShowingMyStuff = true;

			setSupportActionBar(mMyStuffToolbar);
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setHomeButtonEnabled(true);
			getSupportActionBar().setDisplayShowTitleEnabled(true);

			// Unlike the drawer and back prompts, this one asks whenever needsToSave is set,
			// without checking the adapter's isValid.
			if( needsToSave )
			{
				new MaterialDialog.Builder(MortgageCalculatorActivity.this)
						.title( CREAUtils.getStringByResourceID(MortgageCalculatorActivity.this, "2291", R.string.preferences_save_changes_title) )
						.content( CREAUtils.getStringByResourceID(MortgageCalculatorActivity.this, "2292", R.string.preferences_save_changes_message) )
						.positiveColorRes(R.color.colorAccent)
						.negativeColor(Color.GRAY)
						.itemColor(Color.GRAY)
						.positiveText( CREAUtils.getStringByResourceID(MortgageCalculatorActivity.this, "1011", R.string.yes))
						.negativeText( CREAUtils.getStringByResourceID(MortgageCalculatorActivity.this, "512", R.string.no))
						.callback(new MaterialDialog.ButtonCallback()
								  {
									  @Override
									  public void onNegative(MaterialDialog dialog)
									  {
										  super.onNegative(dialog);

									  }

									  @Override
									  public void onPositive(MaterialDialog dialog)
									  {
										  super.onPositive(dialog);

										  //Save
										  mAdapterViewPager.saveDefaults();
										  needsToSave = false;

									  }
								  }
						).show();				}
		} else
		{
			myStuffContainer.setVisibility(View.GONE);
			myStuffBackDimer.setVisibility(View.GONE);
			mMyStuffToolbar.setVisibility(View.GONE);
			mShowingMyStuff = false;

			setSupportActionBar(mToolbar);
			setDrawer();
		}
	}

	@Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
		// While the overlay is shown, the drawer-based visibility rules are skipped.
		if (!mShowingMyStuff)
		{
        	// With the drawer open, feedback is offered. With it closed, My Stuff is offered
        	// instead.
        	boolean drawerOpen = mDrawerLayout.isDrawerOpen(Gravity.START);

       		menu.findItem(R.id.action_feedback).setVisible( drawerOpen );
       		menu.findItem(R.id.action_my_stuff).setVisible( (!drawerOpen) );
        }

		//My saves option text
		MenuItem myStuffItem = menu.findItem(R.id.action_my_stuff);
		if (myStuffItem != null)
		{
			// The My Stuff item uses a custom action view, so its label is set on the TextView
			// inside that layout and not through the item title.
			LinearLayout layout = (LinearLayout) myStuffItem.getActionView();
			TextView myStuff = (TextView) layout.findViewById(R.id.view_account_tv);
			myStuff.setText(CREAUtils.getStringByResourceID(this, "1665", "My Stuff"));

			menu.findItem(R.id.action_feedback).setVisible(false);
			menu.findItem(R.id.action_my_stuff).setVisible(false);
		}

       	return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // While My Stuff is showing, no menu is inflated, so the overlay's toolbar gets no items
        // from menu_home.
        if (!mShowingMyStuff)
	    {
	        // Inflate the menu; this adds items to the action bar if it is present.
	        getMenuInflater().inflate(R.menu.menu_home, menu);
	
	        // Items with a custom action view do not forward clicks to onOptionsItemSelected by
	        // themselves. These listeners route taps on the feedback and My Stuff views to that
	        // method.
	        for (int i = 0; i < menu.size(); i++)
	        {
	            MenuItem item = menu.getItem(i);
	
	            if (item.getItemId() == R.id.action_feedback)
	            {
	                View view = item.getActionView();
	                if (view != null)
	                {
	                    view.setOnClickListener(new View.OnClickListener()
	                    {
	                        @Override
	                        public void onClick(View v)
	                        {
	                            onOptionsItemSelected(item);
	                        }
	                    });
	                }
	            }
	
	            if (item.getItemId() == R.id.action_my_stuff)
	            {
	                View view = item.getActionView();
	                if (view != null)
	                {
	                    view.setOnClickListener(new View.OnClickListener()
	                    {
	                        @Override
	                        public void onClick(View v)
	                        {
	                            onOptionsItemSelected(item);
	                        }
	                    });
	                }
	            }
	        }
        }

        // Returning true lets the menu be displayed, even when it is left empty.
        return true;
    }

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
        int i = item.getItemId();

        if (i == R.id.action_my_stuff)
        {
            // Tablets toggle the in-place overlay, using the container's visibility to choose
            // between showing and hiding. Phones open MyStuffActivity instead, after an optional
            // save prompt. Both answers to that prompt still open it.
            if (CREAUtils.isTablet(this))
            {
                if (myStuffContainer.getVisibility()==View.GONE)
                    showMyStuff(true);

                else
                    showMyStuff(false);
            }
            else
            {

				if( needsToSave )
				{
					new MaterialDialog.Builder(MortgageCalculatorActivity.this)
							.title( CREAUtils.getStringByResourceID(MortgageCalculatorActivity.this, "2291", R.string.preferences_save_changes_title) )
							.content( CREAUtils.getStringByResourceID(MortgageCalculatorActivity.this, "2292", R.string.preferences_save_changes_message) )
							.positiveColorRes(R.color.colorAccent)
							.negativeColor(Color.GRAY)
							.itemColor(Color.GRAY)
							.positiveText( CREAUtils.getStringByResourceID(MortgageCalculatorActivity.this, "1011", R.string.yes))
							.negativeText( CREAUtils.getStringByResourceID(MortgageCalculatorActivity.this, "512", R.string.no))
							.callback(new MaterialDialog.ButtonCallback()
									  {
										  @Override
										  public void onNegative(MaterialDialog dialog)
										  {
											  super.onNegative(dialog);

											  startActivity( new Intent(MortgageCalculatorActivity.this, MyStuffActivity.class) );

										  }

										  @Override
										  public void onPositive(MaterialDialog dialog)
										  {
											  super.onPositive(dialog);

											  //Save
											  mAdapterViewPager.saveDefaults();
											  needsToSave = false;

											  startActivity( new Intent(MortgageCalculatorActivity.this, MyStuffActivity.class) );

										  }
									  }
							).show();				}
				else
					startActivity( new Intent(MortgageCalculatorActivity.this, MyStuffActivity.class) );
            }
            // The My Stuff case consumes the event. The feedback and home cases fall through to
            // the superclass call.
            return true;
        }
        else if(i == R.id.action_feedback)
        {
        	// The drawer is closed before feedback is sent, so it is not left open behind the
        	// feedback screen.
        	mDrawerLayout.closeDrawers();
        	CREAUtils.sendFeedback(this);

        }
		//Navigation Toggle
		else if (i == android.R.id.home )
		{
			// The Up arrow goes through onBackPressed, so it gets the same overlay dismissal and
			// save prompt as the hardware back button.
			onBackPressed();
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause()
	{
		super.onPause();

	}


	@Override
	public void onBackPressed()
	{
		// Back works in priority order. An open My Stuff overlay is closed first. Then valid
		// unsaved input raises the save prompt. Otherwise the activity finishes, unless a share
		// just ran, in which case that one press only resets isSharing.
		if (mShowingMyStuff)
        {
            showMyStuff(false);
        }
		else
		{

			//Force Saving Dialog
			if( mAdapterViewPager.isValid() && needsToSave )
			{
				new MaterialDialog.Builder(MortgageCalculatorActivity.this)
				.title( CREAUtils.getStringByResourceID(MortgageCalculatorActivity.this, "2291", R.string.preferences_save_changes_title) )
				.content( CREAUtils.getStringByResourceID(MortgageCalculatorActivity.this, "2292", R.string.preferences_save_changes_message) )
				.positiveColorRes(R.color.colorAccent)
				.negativeColor(Color.GRAY)
				.itemColor(Color.GRAY)
				.positiveText( CREAUtils.getStringByResourceID(MortgageCalculatorActivity.this, "1011", R.string.yes))
				.negativeText( CREAUtils.getStringByResourceID(MortgageCalculatorActivity.this, "512", R.string.no))
				.callback(new MaterialDialog.ButtonCallback() 
						{
							@Override
							public void onNegative(MaterialDialog dialog){
								super.onNegative(dialog);

								// finish is not called inside the dialog callback. It is posted 50
								// ms later on a Handler created on the UI thread.
								new Handler().postDelayed(new Runnable() {
									@Override public void run()
									{
										finish();
									}
								}, 50);
							}
							@Override
							public void onPositive(MaterialDialog dialog)
							{
								super.onPositive(dialog);

								//Save
								mAdapterViewPager.saveDefaults();
								needsToSave = false;

								new Handler().postDelayed(new Runnable() {
									@Override public void run()
									{
										finish();
									}
								}, 50);
							} 
						}
						).show();				

			}
			else if( !isSharing )
			{
				finish();	
			}
			else
			{
				isSharing = false;
			}
		}
	}

	/**
	 * Calculator Fragment Callbacks
	 */
	@Override
	public void onPropertyPriceChanged(double price, boolean land) {
		// The land flag picks the target fragment. For example, onPropertyPriceChanged(350000,
		// true) reaches mLandFragment.updatePropertyPrice(350000), and false would reach the
		// mortgage calculator fragment.
		needsToSave = true;
		mAdapterViewPager.updatePropertyPrice(price, land);
	}

	/**
	 * Land Transfer Fragment Callback
	 */
	@Override
	public void onLandTransferChanged(double estimation, double price, int provinceId) {
		needsToSave = true;
		// The details fragments exist only in tablet landscape, so on other layouts the values are
		// dropped, although needsToSave is still set.
		if(mLandDetailsFragment!=null)
			mLandDetailsFragment.updateValues(estimation, price, provinceId);

		CREAUtils.isTabletLandscape(this);
	}

	/**
	 * Affordability  Fragment Callback
	 */
	@Override
	public void onAffordabilityChanged(double estimation, double monthly, double income, double payment, double taxes, double interest, double utilities, double fees) {
		needsToSave = true;
		if(mAffordDetailsFragment!=null)
			mAffordDetailsFragment.updateValues(estimation, monthly, income, payment, taxes, interest, utilities, fees);

		CREAUtils.isTabletLandscape(this);
	}

	private MortgageAmortizationFragment mAmortFragment;
	private MortgageLandDetailsFragment mLandDetailsFragment;
	private MortgageAffordDetailsFragment mAffordDetailsFragment;
	
	/**
	 * This is the fragment that onClearAll forwards to. It is assigned in initView and in
	 * onPageSelected, and only in tablet landscape.
	 */
	private CalculatorClearListener	mCurrentFragment;

	/**
	 * Amortization Fragments Callbacks
	 */
	@Override
	public void onAmortizationChanged(double estimated, double required, double price, double mortgage, double payment, int period,  double rate, int term, int freq)
	{

		needsToSave = true;
		
		// mAmortFragment is null outside tablet landscape, so the schedule pane is only updated
		// there.
		if(mAmortFragment!=null)
			mAmortFragment.updateValues(estimated, required, price, mortgage, payment, period, rate, term, freq);
		
		// The sharing toolbar is set up lazily, on the first amortization change in tablet
		// landscape, once the details fragment's toolbar can be found. After that the non-null
		// field stops a second inflation. If the lookup fails, it is retried on the next change.
		if(CREAUtils.isTabletLandscape(this) && mToolbarSharing == null )
		{
			mToolbarSharing = (Toolbar) findViewById(R.id.toolbar_calculation_details);
			if(mToolbarSharing != null) {

				mToolbarSharing.inflateMenu(R.menu.menu_amortization_schedule);
				mToolbarSharing.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
					@Override
					public boolean onMenuItemClick(MenuItem item) {

						if (mAmortFragment != null) {
							// Tapping share clears needsToSave and sets isSharing, so the next
							// back press only resets isSharing instead of finishing or prompting.
							// The item is then passed to onOptionsItemSelected, where it reaches
							// the superclass call.
							needsToSave = false;
							isSharing = true;
							mAmortFragment.shareAmortization();
						}

						return onOptionsItemSelected(item);
					}
				});
			}
		}

	}

	/**
	 * A non-null mToolbarSharing also tells onPageSelected that the share button exists and can be
	 * shown or hidden.
	 */
	private Toolbar mToolbarSharing = null;
	private boolean isSharing = false;

	/**
	 * Clear Fields Into any Calculator
	 */
	@Override
	public void onClearAll() {
		// The clear action counts as an unsaved change and is forwarded to whichever details
		// fragment is current.
		needsToSave = true;
		mCurrentFragment.onClearAll();
	}

	/**
	 * Pager adapter for the three calculator tabs.
	 */
	public class MortgagePagerAdapter extends FragmentPagerAdapter 
	{
		private Context mContext;

		private MortgageLandFragment mLandFragment;
		private  MortgageAffordFragment mAffordFragment;
		private MortgageCalculatorFragment mCalculatorFragment;

		/**
		 * Both title arrays hold one entry per page and are indexed by position in getPageTitle.
		 * Changing NUM_ITEMS requires matching entries in both.
		 */
		private int NUM_ITEMS	 		= 3;
		private int[] titles 			= {R.string.calculator_mortgage_tab, R.string.calculator_land_tab, R.string.calculator_affordability_tab};
		private String[] titles_resourceID	= {"1906", "1726", "1716"};

		public MortgagePagerAdapter(FragmentManager fm, Context context) 
		{
			super(fm);
			mContext = context;

			// Each fragment is created once here, and getItem returns the same instance every
			// time. That lets the adapter's updatePropertyPrice, isValid and saveDefaults reach
			// the fragments the pager shows.
			mLandFragment = new MortgageLandFragment();
			mAffordFragment = new MortgageAffordFragment();
			mCalculatorFragment = new MortgageCalculatorFragment();

			// The mortgage fragment gets the price and the defaults flag. The land fragment gets
			// the price and the property address. The affordability fragment gets no arguments.
			Bundle args = new Bundle();
			args.putDouble("calculator_defined_price", mDefinedPrice );
			args.putBoolean("calculator_defaults", mDefaultsMode);

            Bundle landArgs = new Bundle();
            landArgs.putDouble("calculator_defined_price", mDefinedPrice );
            landArgs.putString("property_address", mPropertyAddress );
			
			mCalculatorFragment.setArguments(args);
            mLandFragment.setArguments(landArgs);
		}

		@Override
		public int getCount() 
		{
			return NUM_ITEMS;
		}

		@Override
		public Fragment getItem(int position) 
		{
			switch (position)
			{
				case 0:
					return mCalculatorFragment;
				case 1:
					return mLandFragment;
				case 2:
					return mAffordFragment;
				default:
					// Unreachable while getCount returns 3, because the pager never asks for a
					// position past 2.
					return null;
			}
		}

		@Override
		public CharSequence getPageTitle(int position) 
		{
			// The title comes from the ID string and resource at the same index and is shown in
			// upper case. For example, position 1 uses "1726" with calculator_land_tab.
			return CREAUtils.getStringByResourceID(mContext, titles_resourceID[position], titles[position]).toUpperCase();
		}

		/**
		 * The boolean picks the target: false updates the mortgage calculator fragment and true
		 * updates the land fragment. The parameter mDefinedPrice hides the activity field of the
		 * same name, so the activity field is left unchanged.
		 */
		public void updatePropertyPrice(double mDefinedPrice, boolean layout) 
		{
			if(!layout)
			{
				if(mCalculatorFragment!=null)
					mCalculatorFragment.updatePropertyPrice(mDefinedPrice);
			}
			else{
				if(mLandFragment!=null)
					mLandFragment.updatePropertyPrice(mDefinedPrice);
			}
		}
		
		public boolean isValid()
		{
			// Both isValid and saveDefaults consult only the mortgage calculator fragment. The
			// save prompts therefore depend on that tab's input alone, whichever tab raised
			// needsToSave.
			return mCalculatorFragment.isValid();
		}
		
		public void saveDefaults()
		{
			mCalculatorFragment.saveDefaults();
		}
	}

	//UI Elements
	private SlidingTabLayout mSlidingTabLayout;
	/**
	 * On tablets this holds the fragment placed in the My Stuff container during initView.
	 */
	private Fragment myStuffFragment;
	private Toolbar mToolbar;
	/**
	 * The address, price, defaults flag and navigation flag below are copied from Intent extras in
	 * initView and read again by the adapter's constructor.
	 */
	private String mPropertyAddress;
	private double	mDefinedPrice;
	private boolean mDefaultsMode;
	private boolean mComesFromNavigation;


	/**
	 * For each edittext on the screen, we need to setup a listener that handles touch events
	 * using the dispatchTouchEvent method. When it detects a user touching another view besides the
	 * edittext, it hides the keyboard. We also need to call setupUI on any layout that is created
	 * dynamically in the app. If setupUI is not called for the child layout, then the listeners won't
	 * be on the views and it won't work.
	 */
	public void setupUI(View view)
	{
		// Set up touch listener for non-text box views to hide keyboard.
		if (!(view instanceof EditText))
		{
			// Any touch on a view that is not an EditText hides the keyboard. Returning false
			// leaves the touch unconsumed, so the view's own handling still runs.
			view.setOnTouchListener(new View.OnTouchListener()
			{
				@Override
				public boolean onTouch(View v, MotionEvent event)
				{
					Utils.hideKeyboad(MortgageCalculatorActivity.this, v);
					return false;
				}
			});
		}

		//If a layout container, iterate over children
		if (view instanceof ViewGroup)
		{
			// The walk recurses through every descendant. EditTexts get no listener themselves,
			// but every container is still visited.
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
			{
				View innerView = ((ViewGroup) view).getChildAt(i);
				setupUI(innerView);
			}
		}
	}
}
