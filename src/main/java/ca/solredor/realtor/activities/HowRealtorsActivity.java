/*
 * Shows two tabs of buying and selling how-to video lists and plays the video the user picks. On
 * tablets in landscape it plays in an embedded YouTube player next to the lists; on other devices
 * it launches HowRealtorsVideoActivity. The current video is a type (0 for buy, any other value
 * for sell) plus an index into the matching URL array from resources. initVideoURL turns that pair
 * into mVideoUrl, which the player loads once it is ready and again whenever onClick changes the
 * pair. On tablets a MyStuffFragment panel can be shown over the content; showing or hiding it
 * swaps the support action bar between the main toolbar and the panel toolbar. onCreate runs
 * initView before reading extras because the extras move mPager, and it runs initArrays only after
 * the type and number are set.
 */
package ca.solredor.realtor.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;

import ca.solredor.realtor.R;
import ca.solredor.realtor.adapters.HowRealtorsAdapter;
import ca.solredor.realtor.fragments.HowRealtorsBuyFragment;
import ca.solredor.realtor.fragments.HowRealtorsSellFragment;
import ca.solredor.realtor.fragments.MyStuffFragment;
import ca.solredor.realtor.utils.CREAUtils;
import ca.solredor.realtor.views.SlidingTabLayout;
import ca.solredor.realtor.views.VideoControlsView;

import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerFragment;

public class HowRealtorsActivity extends NavigationActivity implements HowRealtorsAdapter.HowRealtorsViewHolder.HowRealtorsClickListener, YouTubePlayer.OnInitializedListener {

        /**
         * Tag used for Log output from this activity.
         */
        private static String TAG = HowRealtorsActivity.class.getSimpleName();

        private Toolbar mToolbar;
        private VideoControlsView mPlayerControls;
        private YouTubePlayer mPlayer;

        private HowRealtorsPagerAdapter mAdapter;
        private ViewPager mPager;

        private SlidingTabLayout slidingTabLayout;

        /**
         * Index into mVideosBuy or mVideosSell, with mVideoType choosing the array; the pair
         * starts from the launching intent and onClick replaces it.
         */
        private int mVideoNumber;
        private String mVideoUrl, mVideoTitle;
        private String[] mVideosBuy;
        private String[] mVideosSell;
        private int mVideoType;
        private YouTubePlayerFragment mVideoFragment;

        private RelativeLayout myStuffContainer, myStuffBackDimer;
        /**
         * True while the tablet My Stuff panel is visible; while it is true the options menu is
         * left empty, and back or home close the panel instead of acting normally.
         */
        private boolean mShowingMyStuff;
        private Fragment myStuffFragment;
        private Toolbar mMyStuffToolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_how_realtors);
        setTitle(CREAUtils.getStringByResourceID(this, "1950"));


        //init views
        initView();

        //setup listeners
        initListeners();

        //init extras
        Bundle extras = getIntent().getExtras();
        if(extras != null) {
            // The single "how_realtors_video_type" extra picks both the starting tab and the video
            // type, so tab 0 pairs with buy videos and tab 1 with sell videos.
            int currentItem = extras.getInt("how_realtors_video_type", 0);
            mPager.setCurrentItem(currentItem);
            mVideoNumber = extras.getInt("how_realtors_video");
            mVideoTitle = extras.getString("how_realtors_video_title");
            mVideoType = extras.getInt("how_realtors_video_type");
        }else{
            // With no extras, the first buying video is preselected, and its title comes from
            // index 0 of hrh_buying_title.
            mVideoNumber = 0;
            mVideoType = 0;
            mVideoTitle = getResources().getStringArray(R.array.hrh_buying_title)[0];
        }

        //init names and urls
        initArrays();
    }

    private void initView(){

        mToolbar = (Toolbar) findViewById(R.id.realtor_toolbar);

        if (mToolbar != null){
            setSupportActionBar(mToolbar);
        }

        // mDrawerLayout is not declared in this class, so it is an inherited field.
        mDrawerLayout = (DrawerLayout) findViewById(R.id.home_drawer);

        // The drawer toggle needs both the drawer and the toolbar, so setDrawer runs only when
        // both are found in the layout.
        if (mDrawerLayout != null && mToolbar != null) {
            mDrawerLayout.setStatusBarBackgroundColor(getResources().getColor(R.color.colorPrimaryDark));
            setDrawer();
        }
        // The adapter creates both list fragments up front; setViewPager then keeps the tabs in
        // step with the pager.
        mAdapter = new HowRealtorsPagerAdapter(getSupportFragmentManager(),this);
        mPager = (ViewPager) findViewById(R.id.pager);
        mPager.setAdapter(mAdapter);
        slidingTabLayout = (SlidingTabLayout) findViewById(R.id.how_realtors_sliding_tabs);
        slidingTabLayout.setDistributeEvenly(true);
        slidingTabLayout.setViewPager(mPager);

        //if tablet-landscape
        if(CREAUtils.isTabletLandscape(this)) {
                // Only the tablet-landscape layout has the embedded player and controls.
                // initialize reports back through onInitializationSuccess or
                // onInitializationFailure on this activity, so mPlayer stays null until that
                // callback runs.
                mVideoFragment = (YouTubePlayerFragment)getFragmentManager().findFragmentById(R.id.youtube_fragment);
                mVideoFragment.initialize(getText(R.string.youtube_player_key).toString(), this);
                mPlayerControls = (VideoControlsView)findViewById(R.id.video_controls);
                mPlayerControls.setParentActivity(this);
        }

        //if tablet
        if(CREAUtils.isTablet(this)) {
            myStuffContainer = (RelativeLayout)findViewById(R.id.my_stuff_fragment_container);
            myStuffBackDimer = (RelativeLayout)findViewById(R.id.back_dim_layout);

            // Each time the view is set up, a new MyStuffFragment replaces whatever is in the
            // panel container.
            myStuffFragment = new MyStuffFragment();

            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.my_stuff_fragment_container, myStuffFragment).commit();

            mMyStuffToolbar = (Toolbar) findViewById(R.id.realtor_toolbar_stuff);
            mMyStuffToolbar.setTitle(CREAUtils.getStringByResourceID(this, "1665", R.string.my_stuff_title));
        }


    }

    private void initListeners(){

    }

    private void setDrawer() {
        // This toggle ties the navigation icon on mToolbar to the drawer; the two app_name strings
        // are the accessibility descriptions for the open and close actions.
        ActionBarDrawerToggle mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, mToolbar, R.string.app_name,
                R.string.app_name) {

            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);
                // invalidateOptionsMenu runs onPrepareOptionsMenu again, so the menu items follow
                // whether the drawer is open.
                invalidateOptionsMenu();

            }

            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                invalidateOptionsMenu();

            }

            // On a tablet, any change of drawer state, including the start of a drag, hides the My
            // Stuff panel and its dimmer, so the panel and the drawer are never shown together.
            @Override
            public void onDrawerStateChanged(int newState) {
                if (CREAUtils.isTablet(ca.solredor.realtor.activities.HowRealtorsActivity.this)) {
                    if (mShowingMyStuff) {
                        showMyStuff(false);
                    }
                    myStuffContainer.setVisibility(View.GONE);
                    myStuffBackDimer.setVisibility(View.GONE);
                }
            }
        };

        // setDrawerListener replaces the previous listener, so when showMyStuff(false) calls
        // setDrawer again, a new toggle bound to mToolbar takes over.
        mDrawerLayout.setDrawerListener(mDrawerToggle);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        mDrawerToggle.syncState();
    }

    /**
     * Showing the panel makes its toolbar the action bar, so the up arrow belongs to the panel.
     * Hiding it restores mToolbar and runs setDrawer again to rebind the drawer icon and listener.
     */
    private void showMyStuff(boolean show){
        if(show){
            myStuffContainer.setVisibility(View.VISIBLE);
            myStuffBackDimer.setVisibility(View.VISIBLE);
            mMyStuffToolbar.setVisibility(View.VISIBLE);
            // The flag is set before setSupportActionBar because that call rebuilds the options
            // menu, and onCreateOptionsMenu checks the flag to leave the menu empty.
            mShowingMyStuff = true;

            setSupportActionBar(mMyStuffToolbar);

            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(true);

        }else{
            myStuffContainer.setVisibility(View.GONE);
            myStuffBackDimer.setVisibility(View.GONE);
            mMyStuffToolbar.setVisibility(View.GONE);
            mShowingMyStuff = false;

            setSupportActionBar(mToolbar);
            setDrawer();
        }
    }

    /**
     * Both URL arrays must be loaded before any initVideoURL call, including the ones made later
     * from onClick.
     */
    private void initArrays(){
        mVideosBuy = getResources().getStringArray(R.array.hrh_buying_url);
        mVideosSell = getResources().getStringArray(R.array.hrh_selling_url);

        initVideoURL();
    }

    private void initVideoURL(){
        // For example, type 1 with number 2 selects mVideosSell[2]; the number must be inside the
        // chosen array's bounds.
        if(mVideoType == 0){
            mVideoUrl = mVideosBuy[mVideoNumber];
        }else{
            mVideoUrl = mVideosSell[mVideoNumber];
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Item visibility is skipped while the panel is showing, because onCreateOptionsMenu
        // inflates nothing in that state.
        if(!mShowingMyStuff) {
            boolean drawerOpen = mDrawerLayout.isDrawerOpen(GravityCompat.START);
            // With the drawer open only feedback is visible; with it closed only My Stuff is
            // visible.
            menu.findItem(R.id.action_my_stuff).setVisible(!drawerOpen);
            menu.findItem(R.id.action_feedback).setVisible(drawerOpen);
        }
        return super.onPrepareOptionsMenu(menu);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if(!mShowingMyStuff) {
            //Inflate the menu
            getMenuInflater().inflate(R.menu.menu_home, menu);
            // The feedback item has an action view, and a click on an action view does not reach
            // onOptionsItemSelected by itself, so a listener sends the click there.
            for (int i = 0; i < menu.size(); i++) {
                MenuItem item = menu.getItem(i);
                if (item.getItemId() == R.id.action_feedback) {
                    View itemChooser = item.getActionView();
                    if (itemChooser != null) {

                        final MenuItem menuItem = item;
                        itemChooser.setOnClickListener(new View.OnClickListener() {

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


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {


        // Handle menu item selection
        int id = item.getItemId();

        // On tablets My Stuff toggles the panel according to the container's visibility; on phones
        // it opens MyStuffActivity. This branch returns true, while the other branches go on to
        // super.
        if (id == R.id.action_my_stuff) {//handle My Stuff here
            if (CREAUtils.isTablet(this)) {
                if(myStuffContainer.getVisibility() == View.GONE){
                    showMyStuff(true);
                }else{
                    showMyStuff(false);
                }
            } else {
                Intent intent = new Intent(this, MyStuffActivity.class);
                startActivity(intent);
            }
            return true;
        }else if(id == R.id.action_feedback){
            mDrawerLayout.closeDrawers();
            CREAUtils.sendFeedback(this);
        }else if (id == android.R.id.home && mShowingMyStuff){
            showMyStuff(false);
        }

        return super.onOptionsItemSelected(item);
    }
    @Override
    public void onBackPressed() {
        // Back closes the panel first and finishes the activity only when no panel is open.
        if(mShowingMyStuff){
            showMyStuff(false);
        }else{
            finish();
        }
    }

    /**
     * Called with a list row's position, title and type. On tablets in landscape a click on the
     * current video does nothing. Otherwise the selection is updated, and if the player is ready
     * the new URL is loaded and the controls get the new title; if the player is not ready yet,
     * onInitializationSuccess later loads whatever is current. On other devices the same three
     * extras are passed to the full-screen activity.
     */
    @Override
    public void onClick(int position, String title, int type) {
        if(CREAUtils.isTabletLandscape(this)){
            try{
                if(mVideoNumber != position || mVideoType != type){
                    mVideoNumber = position;
                    mVideoTitle = title;
                    mVideoType = type;
                    initVideoURL();

                    if(mPlayer != null){
                        mPlayer.loadVideo(mVideoUrl);
                        mPlayerControls.initialize(mPlayer, mVideoTitle);
                    }
                }
            }catch (Exception e){
                Log.e(TAG, "Could not play the chosen video", e);
            }
        }else{
            Intent in = new Intent(this, HowRealtorsVideoActivity.class);
            in.putExtra("how_realtors_video", position);
            in.putExtra("how_realtors_video_type", type);
            in.putExtra("how_realtors_video_title", title);
            startActivity(in);
        }
    }

    /******************************************************************************************
     * ************************************* YOUTUBE *********************************************
     * ******************************************************************************************/
    @Override
    public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer youTubePlayer, boolean wasRestored) {
        mPlayer = youTubePlayer;
        // CHROMELESS hides YouTube's own controls; mPlayerControls is bound to the player in their
        // place.
        mPlayer.setPlayerStyle(YouTubePlayer.PlayerStyle.CHROMELESS);
        // A restored player keeps its current video, so loading again would restart it.
        if (!wasRestored) {
            mPlayer.loadVideo(mVideoUrl);
        }
        mPlayerControls.initialize(mPlayer, mVideoTitle);
    }

  @Override
    public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult youTubeInitializationResult){
        //For now do nothing
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // mPlayerControls is assigned only in the tablet-landscape layout.
        if(mPlayerControls != null)
            mPlayerControls.finalize();
    }

    /**
     * Reloads mVideoUrl from the start. It needs mPlayer, so it works only after
     * onInitializationSuccess.
     */
    public void ReinitializePlayer(){

        mPlayer.loadVideo(mVideoUrl);

    }

    /**
     * Two fixed pages. The buy and sell fragments are created once in the constructor, and getItem
     * returns those same instances.
     */
    public class HowRealtorsPagerAdapter extends FragmentPagerAdapter{

        private int NUM_ITEMS = 2;
        private int[] titles = new int[]{R.string.how_realtors_buy_tab,R.string.how_realtors_sell_tab};
        /**
         * Parallel to titles: index i of each array labels tab i.
         */
        private String[] title_resourceID = new String[]{"1785","1792"};
        private Context mContext;

        private HowRealtorsBuyFragment mBuyFragment;
        private HowRealtorsSellFragment mSellFragment;

        public HowRealtorsPagerAdapter(FragmentManager fragmentManager, Context context) {
            super(fragmentManager);
            mContext = context;

            mBuyFragment = new HowRealtorsBuyFragment();
            mSellFragment = new HowRealtorsSellFragment();
        }

        @Override
        public int getCount() {
            return NUM_ITEMS;
        }

        @Override
        public Fragment getItem(int position) {

            Fragment fragment;

            switch (position){
                case 0:
                    fragment= mBuyFragment;
                    break;
                case 1:
                    fragment =  mSellFragment;
                    break;
                default:
                    // getCount caps the positions at two, so only 0 and 1 are expected here.
                    fragment = null;
                    break;
            }

            return fragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // For example, position 1 looks up "1792" together with how_realtors_sell_tab and
            // returns the result in upper case.
            return CREAUtils.getStringByResourceID(mContext,title_resourceID[position],titles[position]).toUpperCase();
        }
    }

}
