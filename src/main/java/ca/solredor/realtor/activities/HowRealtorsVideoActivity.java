/*
 * Plays one how-to video in a full-screen portrait player, chosen by the type, index and title
 * extras that HowRealtorsActivity sends. onCreate reads the extras and resolves the URL in
 * initArrays before initView starts the YouTube fragment, so mVideoUrl is set by the time
 * onInitializationSuccess loads it and binds the VideoControlsView. Back and home both finish the
 * activity.
 */
package ca.solredor.realtor.activities;

import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import ca.solredor.realtor.R;
import ca.solredor.realtor.views.VideoControlsView;

import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerFragment;

public class HowRealtorsVideoActivity extends BaseActivity implements YouTubePlayer.OnInitializedListener {

        private static String TAG = HowRealtorsVideoActivity.class.getSimpleName();

        private VideoControlsView mPlayerControls;
        private YouTubePlayer mPlayer;

        private int mVideoNumber;
        private String mVideoUrl, mVideoTitle;
        private int mVideoType;

        private String[] mVideosBuy,mVideosSell;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_how_realtors_video);

        //check if it is in landscape mode, we don't want to allow it
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // finish only schedules the close; the rest of onCreate still runs in this call.
            finish();
           }

        Bundle extras = getIntent().getExtras();
        // With no extras the fields keep their defaults: type 0, index 0 and a null title.
        if(extras != null) {
            mVideoNumber = extras.getInt("how_realtors_video");
            mVideoTitle = extras.getString("how_realtors_video_title");
            mVideoType = extras.getInt("how_realtors_video_type");
        }

        initArrays();

        //init views
        initView();
    }

    private void initView(){

        Toolbar mToolbar = (Toolbar) findViewById(R.id.realtor_toolbar);

        if (mToolbar != null){
            setSupportActionBar(mToolbar);
        }

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        // The toolbar shows no title and gets a black background, matching the player area.
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.BLACK));

        YouTubePlayerFragment youTubePlayerFragment = (YouTubePlayerFragment)getFragmentManager().findFragmentById(R.id.youtube_fragment);
        youTubePlayerFragment.initialize(getText(R.string.youtube_player_key).toString(), this);

        mPlayerControls = (VideoControlsView)findViewById(R.id.video_controls);
        mPlayerControls.setParentActivity(this);
    }

    private void initArrays(){
        mVideosBuy = getResources().getStringArray(R.array.hrh_buying_url);
        mVideosSell = getResources().getStringArray(R.array.hrh_selling_url);

        // Type 0 selects the buying array and any other type the selling array; for example, type
        // 1 with index 3 gives mVideosSell[3].
        if(mVideoType == 0){
            mVideoUrl = mVideosBuy[mVideoNumber];
        }else{
            mVideoUrl = mVideosSell[mVideoNumber];
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Handle menu item selection
        if (item.getItemId() == android.R.id.home) {
            backPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        backPressed();
    }

    /**
     * Both the home arrow and the back key come here, so they behave the same way.
     */
    private void backPressed(){
        finish();
    }


    /******************************************************************************************
     * ************************************* YOUTUBE *********************************************
     * ******************************************************************************************/
    @Override
    public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer youTubePlayer, boolean wasRestored) {

        mPlayer = youTubePlayer;
        // CHROMELESS removes YouTube's controls; mPlayerControls is bound to the player instead,
        // and a restored player keeps its video without reloading.
        mPlayer.setPlayerStyle(YouTubePlayer.PlayerStyle.CHROMELESS);
        if (!wasRestored) {
            mPlayer.loadVideo(mVideoUrl);
        }
        mPlayerControls.initialize(mPlayer, mVideoTitle);
    }

    @Override
    public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult youTubeInitializationResult) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mPlayerControls.finalize();
    }


    /**
     * Reloads the current URL from the start; mPlayer must already be set by
     * onInitializationSuccess.
     */
    public void ReinitializePlayer(){

        mPlayer.loadVideo(mVideoUrl);

    }

}
