/*
 * Runs the home screen: a toolbar with a sign-in or account button, a navigation drawer, and a
 * HomeFragment whose near-me links open SearchListingsActivity in different search modes. onCreate
 * first asks for five runtime permissions, and the fragment is only added once they are held or
 * once the permission result has come back, in onPostResume. Launch counters, first-run flags and
 * prompt dates live in CREAPreference and decide which one-time dialogs and tooltips appear. The
 * login tooltip hands off to the fragment's touch tooltip, and the two flags toolTipShow and
 * toolTipShowHome tell onBackPressed which one to close first.
 */
package ca.solredor.realtor.activities;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import ca.solredor.creaservice.core.SyncHelper;
import ca.solredor.creaservice.core.model.events.CreaEvent;
import ca.solredor.creaservice.core.model.social.Consumer;
import ca.solredor.realtor.R;
import ca.solredor.realtor.analytics.CREAAnalytics;
import ca.solredor.realtor.fragments.HomeFragment;
import ca.solredor.realtor.model.PermissionRequest;
import ca.solredor.realtor.utils.CREAPreference;
import ca.solredor.realtor.utils.CREAUtils;
import ca.solredor.realtor.utils.CreaConstants;
import ca.solredor.realtor.utils.DialogRateApp;
import ca.solredor.realtor.views.CREASigninAccountButton;
import ca.solredor.realtor.views.TooltipView;

import com.crittercism.app.Crittercism;
import com.mitetia.sdk.ForeSee;
import com.lanneto.joomo.location.LocationUtils;

public class HomeActivity extends NavigationActivity implements HomeFragment.OnSearchLinksListener, HomeFragment.OnTooltipStatusChangeListener {

    private static String TAG = HomeActivity.class.getSimpleName();
    /**
     * Saved as true in onSaveInstanceState, so a recreated activity (for example after rotation)
     * can tell it is not a fresh launch.
     */
    private static String ORIENTATION = "orientation";

    private Context mContext;
    protected ActionBarDrawerToggle mDrawerToggle;
    private Toolbar mToolbar;
    /**
     * Never set in this class, so it stays false and the menu logic runs in its not-showing
     * branch.
     */
    private boolean mShowingMyStuff;
    /**
     * True while the fragment's touch tooltip is up; checked first by onBackPressed.
     */
    private boolean toolTipShow;
    /**
     * True while the login tooltip on the sign-in button is up.
     */
    private boolean toolTipShowHome;
    private CREASigninAccountButton signInAccountBtn;
    /**
     * Set by onRequestPermissionsResult and read in onPostResume, which adds the home fragment.
     */
    private boolean returningFromRequestPermissions = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        mContext = this;
        toolTipShow = false;
        toolTipShowHome = false;

        // Must run before anything looks up the home fragment: it adds the fragment right away
        // only when all permissions are already granted.
        requestPermissions();

        initView();
        CREAAnalytics.getInstance(this).screen("Property Search");
        initListeners();

        // The counter rises on every onCreate, including recreation, but the rate dialog below
        // also requires a fresh start.
        CREAPreference.getInstance(this).setHomeLaunchCounter(CREAPreference.getInstance(this).getHomeLaunchCounter() + 1);

        LocationUtils.checkGooglePlayServices(this, new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // If the dialog shown by this check is dismissed, the home screen closes.
                finish();
            }
        });

        // Survey bookkeeping runs only on a real launch, not when the activity is rebuilt from a
        // bundle carrying the ORIENTATION flag.
        if (savedInstanceState == null || !savedInstanceState.getBoolean(ORIENTATION, false)) {
            ForeSee.addCPPValue("AppVersion", "");

            if (CREAPreference.getInstance(this).getDefaultLanguage() == 0) {
                ForeSee.incrementSignificantEventCountWithKey("eventEnglish");
            } else {
                ForeSee.incrementSignificantEventCountWithKey("eventEnglish");
            }

            ForeSee.checkIfEligibleForSurvey();
        }

        // The location settings check is shown at most once, because the flag is stored right
        // after.
        if (!CREAPreference.getInstance(this).isLocationPopupShown()) {
            LocationUtils locationUtils = new LocationUtils();
            locationUtils.checkLocationSettings(this, this, null);
            CREAPreference.getInstance(this).locationPopupShown(true);
        }

        // Compared with == after the increment, so the dialog shows only on the launch whose count
        // equals RATE_POPUP_LOADS, and not again on later launches.
        if (CREAPreference.getInstance(this).getHomeLaunchCounter() == CreaConstants.RATE_POPUP_LOADS && savedInstanceState == null) {
            new DialogRateApp(this).show();
        }


        // First launch only: records the intro as shown and moves the app into its second-run
        // state, which IntroScreenActivity uses to choose its screens.
        if (CREAPreference.getInstance(this).isFirstRun()) {
            CREAPreference.getInstance(this).introShown(true);
            CREAPreference.getInstance(this).setFirstRun(false);
            CREAPreference.getInstance(this).setSecondRun(true);
            CREAAnalytics.getInstance(this).event("event_first_open", "app", "first_open", "event_first_open");
        }

        // Stored realtor and office names are cleared on every home launch.
        CREAPreference.getInstance(this).setRealtor_FName("");
        CREAPreference.getInstance(this).setRealtor_LName("");
        CREAPreference.getInstance(this).setOffice_Name("");

        showToolTips();

    }

    /**
     * Posted to the sign-in button so it runs after the view is attached and laid out, since the
     * tooltip anchors to it. The login tooltip appears when no date is stored (value 0 or less) or
     * when 90 or more days have passed since it last showed, and the current time is then saved.
     * Otherwise the touch tooltip is tried instead.
     */
    public void showToolTips()
    {
           signInAccountBtn.post(new Runnable() {
            @Override
            public void run() {
                if (CREAPreference.getInstance(HomeActivity.this).getLastDisplayLoginPromoDate() <= 0) {
                    showLoginTooltip();
                    CREAPreference.getInstance(HomeActivity.this).setLastDisplayLoginPromoDate(System.currentTimeMillis());
                } else if (CREAUtils.getDaysBetweenMillis(CREAPreference.getInstance(HomeActivity.this).getLastDisplayLoginPromoDate(), System.currentTimeMillis()) >= 90 /*3 months*/) {
                    showLoginTooltip();
                    CREAPreference.getInstance(HomeActivity.this).setLastDisplayLoginPromoDate(System.currentTimeMillis());
                }
                else
                {
                    showTouchTooltip();
                }
            }
        });
    }

    /**
     * Dismissing the login tooltip chains into the touch tooltip, so at most one tooltip is
     * visible at a time.
     */
    public void showLoginTooltip()
    {
        toolTipShowHome = true;

        showToolTip(signInAccountBtn, 0, 0, TooltipView.TOOLTIP_ARROW.TOP_RIGHT, R.string.tooltip_signin, "2488", new TooltipView.TooltipListener() {
            @Override
            public void onTooltipDismiss() {
                showTouchTooltip();
          }
        });
    }

    /**
     * Does nothing until the home fragment exists. Before permissions are granted the fragment has
     * not been added yet, so this check fails and no tooltip appears.
     */
    public void showTouchTooltip()
    {
        if ((CREAPreference.getInstance(this).isHomeTooltipNeeded()) && getSupportFragmentManager().findFragmentById(R.id.main_content) != null)
        {
            // Set only when the tooltip is shown, so the next back press goes to the fragment's
            // hideToolTip.
            toolTipShow = true;
            HomeFragment homeFragment = (HomeFragment) getSupportFragmentManager().findFragmentById(R.id.main_content);
            homeFragment.showHomeTooltip();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        ForeSee.checkIfEligibleForSurvey();
        Crittercism.leaveBreadcrumb("Home Screen");

        // The user may have signed in or out in another screen, so the button state is refreshed
        // on every resume.
        signInAccountBtn.setState(Consumer.getCurrent(this).isGuest() ? CREASigninAccountButton.STATE.GUEST : CREASigninAccountButton.STATE.LOGGEDIN);
    }

    /**
     * The sign-in button is looked up inside the toolbar. The drawer is set up only when both the
     * drawer layout and the toolbar exist.
     */
    private void initView() {

        mToolbar = (Toolbar) findViewById(R.id.realtor_toolbar_home);
        if (mToolbar != null) {
            setSupportActionBar(mToolbar);
        }

        signInAccountBtn = (CREASigninAccountButton) mToolbar.findViewById(R.id.toolbar_signin_account_btn);
        if (Consumer.getCurrent(this).isGuest()) {
            signInAccountBtn.setState(CREASigninAccountButton.STATE.GUEST);
        } else {
            signInAccountBtn.setState(CREASigninAccountButton.STATE.LOGGEDIN);
        }

        mDrawerLayout = (DrawerLayout) findViewById(R.id.home_drawer);
        if (mDrawerLayout != null && mToolbar != null) {
            mDrawerLayout.setStatusBarBackgroundColor(getResources().getColor(R.color.colorPrimaryDark));
            setDrawer();
        }
    }

    /**
     * Replaces rather than adds, so calling this again swaps in a new HomeFragment instead of
     * stacking a second one.
     */
    private void initHomeFragment()
    {
        HomeFragment homeFragment = new HomeFragment();
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.replace(R.id.main_content, homeFragment);
        ft.commit();
    }

    private void initListeners() {

        signInAccountBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A signed-in user goes to preferences. A guest makes this activity finish before
                // starting login, so home is not left beneath the login screen.
                if (!Consumer.getCurrent(HomeActivity.this).isGuest()) {
                    Intent intent = new Intent(HomeActivity.this, PreferencesActivity.class);
                    intent.putExtra("BACK BUTTON STRING", true);
                    mContext.startActivity(intent);
                } else {

                    finish();

                    mContext.startActivity(new Intent(HomeActivity.this, LoginActivity.class));
                    CREAAnalytics.getInstance(v.getContext()).event("Property Search", "consumer login", "click", "sign-in link - top nav");
                }
            }
        });
    }

    private void setDrawer() {
        // Both string arguments are the app name, used as the accessibility descriptions for
        // opening and closing the drawer.
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, mToolbar, R.string.app_name, R.string.app_name) {
            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);
            }

            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
            }

            @Override
            public void onDrawerStateChanged(int newState) {

            }
        };
        mDrawerLayout.setDrawerListener(mDrawerToggle);
        // Shows the toolbar's home button, which the toggle draws as the drawer icon, and hides
        // the title.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        mDrawerToggle.syncState();
    }

    /**
     * true unlocks the drawer and false locks it closed. syncState then redraws the toggle icon to
     * match the new lock state.
     */
    private void setDrawerState(boolean state)
    {
        if (state)
        {
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        }
        else
        {
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }
        mDrawerToggle.syncState();
    }

    /**
     * While mShowingMyStuff is false, the My Stuff and Feedback items are hidden.
     */
    public boolean onPrepareOptionsMenu(Menu menu) {
        if (!mShowingMyStuff) {
            mDrawerLayout.isDrawerOpen(GravityCompat.START);
            if (menu != null) {
                // findItem returns null when an id is not in the menu. The catch stops the
                // NullPointerException from setVisible from propagating.
                try {
                    menu.findItem(R.id.action_my_stuff).setVisible(false);
                    menu.findItem(R.id.action_feedback).setVisible(false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (!mShowingMyStuff) {
            getMenuInflater().inflate(R.menu.menu_home, menu);

            // Taps on a custom action view do not reach onOptionsItemSelected by themselves, so
            // the feedback item's view forwards its clicks there explicitly.
            for (int i = 0; i < menu.size(); i++) {
                final MenuItem menuItem = menu.getItem(i);
                if (menuItem.getItemId() == R.id.action_feedback) {
                    View view = menuItem.getActionView();
                    if (view != null) {
                        view.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                onOptionsItemSelected(menuItem);
                            }
                        });
                    }
                }
            }
        }
        return true;
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        // No ids are handled here, so every item, including forwarded feedback clicks, falls
        // through to the superclass.
        switch (item.getItemId()) {
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Back press order: first close the fragment tooltip; then, if the login tooltip was active,
     * let super hide it (or leave once it is already hidden) and try the touch tooltip; otherwise
     * finish.
     */
    public void onBackPressed() {

        // Clears the flag before hiding, so a second back press moves on to the next case.
        if (toolTipShow) {
            toolTipShow = false;
            HomeFragment homeFragment = (HomeFragment) getSupportFragmentManager().findFragmentById(R.id.main_content);
            homeFragment.hideToolTip();
        } else {
            if (mShowingMyStuff || toolTipShowHome) {
                toolTipShowHome = false;
                // The superclass handles this press, for example to hide the login tooltip. The
                // touch tooltip is then offered, matching what the login tooltip's dismiss
                // listener does.
                super.onBackPressed();

                showTouchTooltip();
            } else {
                finish();
            }
        }
    }

    @Override
    public void onAllListingsClicked(Location location, boolean fromCoverLayer) {

        CREAAnalytics.getInstance(this).screen("Properties Near Me Link/Tab");

        // Only preference values 0, 1 and 2 (map, list and aerial, as the breadcrumbs name them)
        // leave a breadcrumb. Any other value leaves none, but navigation goes ahead.
        switch (CREAPreference.getInstance(this).getDefaultInitialView()) {
            case 0: {
                Crittercism.leaveBreadcrumb("Near Me Search All Map view");
            }
            break;
            case 1: {
                Crittercism.leaveBreadcrumb("Near Me Search All List view");
            }
            break;
            case 2: {
                Crittercism.leaveBreadcrumb("Near Me Search All Aerial view");
            }
            break;
        }

        Intent intent = new Intent(this, SearchListingsActivity.class);
        // With no fix, the coordinates are left out and SearchListingsActivity gets only the mode
        // flags.
        if (location != null) {
            intent.putExtra("latitude", location.getLatitude());
            intent.putExtra("longitude", location.getLongitude());
        }
        intent.putExtra("search_mode", "DEFAULT");
        // Here fromCoverLayer is passed as NOT_NEAR_ME. The other two near-me handlers always pass
        // false.
        intent.putExtra("NOT_NEAR_ME", fromCoverLayer);

        startActivity(intent);
    }

    @Override
    public void onOpenHousesListingsClicked(Location location) {

        CREAAnalytics.getInstance(this).screen("Open Houses Near Me Link/Tab");

        // Same breadcrumb mapping as onAllListingsClicked, but with open-house labels.
        switch (CREAPreference.getInstance(this).getDefaultInitialView()) {
            case 0: {
                Crittercism.leaveBreadcrumb("Near Me Open Houses Map view");
            }
            break;
            case 1: {
                Crittercism.leaveBreadcrumb("Near Me Open Houses List view");
            }
            break;
            case 2: {
                Crittercism.leaveBreadcrumb("Near Me Open Houses Aerial view");
            }
            break;
        }

        Intent intent = new Intent(this, SearchListingsActivity.class);
        if (location != null) {
            intent.putExtra("latitude", location.getLatitude());
            intent.putExtra("longitude", location.getLongitude());
        }
        // OPEN_HOUSE mode with NOT_NEAR_ME false, so the search is always near the user.
        intent.putExtra("search_mode", "OPEN_HOUSE");
        intent.putExtra("NOT_NEAR_ME", false);

        startActivity(intent);
    }

    @Override
    public void onNewListingsClicked(Location location) {
        CREAAnalytics.getInstance(this).screen("New Listings Near Me Link/Tab");

        // Same breadcrumb mapping as the other near-me handlers, labelled for new listings.
        switch (CREAPreference.getInstance(this).getDefaultInitialView()) {
            case 0: {
                Crittercism.leaveBreadcrumb("Near Me New Listings Map view");
            }
            break;
            case 1: {
                Crittercism.leaveBreadcrumb("Near Me New Listings List view");
            }
            break;
            case 2: {
                Crittercism.leaveBreadcrumb("Near Me New Listings Aerial view");
            }
            break;
        }

        Intent intent = new Intent(this, SearchListingsActivity.class);
        if (location != null) {
            intent.putExtra("latitude", location.getLatitude());
            intent.putExtra("longitude", location.getLongitude());
        }
        // NEW mode selects new listings. NOT_NEAR_ME is false, as for open houses.
        intent.putExtra("search_mode", "NEW");
        intent.putExtra("NOT_NEAR_ME", false);

        startActivity(intent);
    }

    @Override
    public void onEvent(CreaEvent pEvent) {
        super.onEvent(pEvent);
        // The null and isFinishing checks ignore events that arrive before initView or while the
        // activity is closing.
        if ((pEvent instanceof SyncHelper.ConsumerUpdateToLegacyEvent) && signInAccountBtn != null && !isFinishing()) {
            signInAccountBtn.setState(Consumer.getCurrent(this).isGuest() ? CREASigninAccountButton.STATE.GUEST : CREASigninAccountButton.STATE.LOGGEDIN);
        }
    }

    private void requestPermissions() {

        // checkSelfPermission returns PERMISSION_GRANTED (0) or PERMISSION_DENIED (-1), so the sum
        // is 0 only when all five are granted. For example, with location denied and the rest
        // granted, the sum is -1 and the request is made.
        int permissions = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) +
                          ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_CALENDAR) +
                          ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CALENDAR) +
                          ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) +
                          ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_CONTACTS);

        if (permissions != PackageManager.PERMISSION_GRANTED)
        {
            // All five are requested together, and the request code is the bitwise OR of the five
            // PermissionRequest values. onRequestPermissionsResult rebuilds that same OR to
            // recognise the reply.
            ActivityCompat.requestPermissions(this,
                    new String[] { Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_CALENDAR, Manifest.permission.READ_CALENDAR, Manifest.permission.CALL_PHONE, Manifest.permission.WRITE_CONTACTS },
                            PermissionRequest.PERMISSION_REQUEST_FINE_LOCATION.Value |
                            PermissionRequest.PERMISSION_REQUEST_CALL_PHONE.Value |
                            PermissionRequest.PERMISSION_REQUEST_WRITE_CALENDAR.Value |
                            PermissionRequest.PERMISSION_REQUEST_READ_CALENDAR.Value |
                            PermissionRequest.PERMISSION_REQUEST_WRITE_CONTACT.Value);

        }
        else
        {
            //We already have the permissions needed
            initHomeFragment();
        }
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // Committing the fragment here, after the activity has fully resumed, keeps the
        // transaction out of the permission callback. The flag is cleared afterwards so later
        // resumes do not add the fragment again.
        if (returningFromRequestPermissions) {
            initHomeFragment();
        }
        returningFromRequestPermissions = false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        if (requestCode == (PermissionRequest.PERMISSION_REQUEST_FINE_LOCATION.Value |
                            PermissionRequest.PERMISSION_REQUEST_CALL_PHONE.Value |
                            PermissionRequest.PERMISSION_REQUEST_WRITE_CALENDAR.Value |
                            PermissionRequest.PERMISSION_REQUEST_READ_CALENDAR.Value |
                            PermissionRequest.PERMISSION_REQUEST_WRITE_CONTACT.Value))
        {
            // Set whether or not the permissions were granted, so the home fragment still appears
            // after a denial.
            returningFromRequestPermissions = true;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Written before super so the ORIENTATION flag is in the bundle that onCreate receives on
        // recreation.
        outState.putBoolean(ORIENTATION, true);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onTooltipShown() {
        // The drawer is locked closed while the home tooltip is showing and unlocked again when it
        // hides.
        setDrawerState(false);
    }

    @Override
    public void onTooltipHide() {
       setDrawerState(true);
    }
}
