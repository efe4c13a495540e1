/*
 * Custom play/pause and seek controls for a YouTubePlayer, kept in step with it. initialize
 * registers this view as the player's playback and state listener, starts playback and starts a
 * background task that polls the current time every 100 ms and posts it to the SeekBar. Player
 * callbacks update mState, the button icon and the mPublishProgress flag that the task checks. The
 * task is cancelled on detach and restarted on reattach when a player is set. The button and user
 * drags on the SeekBar drive the player, and do nothing until initialize has supplied one.
 */
package ca.solredor.realtor.views;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import ca.solredor.realtor.R;

import com.google.android.youtube.player.YouTubePlayer;

public class VideoControlsView extends LinearLayout implements 
	YouTubePlayer.PlaybackEventListener, YouTubePlayer.PlayerStateChangeListener {

	/**
	 * Mirrors the last player callback; it is null before initialize, and in that state taps on
	 * the button are ignored.
	 */
	private enum PLAYER_STATUS { PLAYING, PAUSED, STOPPED, BUFFERING }
	
	/*-------------------------------------------------------------------
	 |  Interface:  VideoControlsListener
	 *-----------------------------------------------------------------*/
	public interface VideoControlsListener {
		public void onVideoPaused();
		public void onVideoResumed();
	}
	
	private CREAResourceTextView mTitle;
	private ImageView mControlButton;
	private SeekBar mProgressBar;
	
	private VideoControlsListener mListener;
	private YouTubePlayer mPlayer;
	private PLAYER_STATUS mState;
	private ProgressUpdateTask mProgressTask;
	/**
	 * Checked by the polling task on every tick; onPlaying sets it and onStopped clears it, while
	 * onPaused leaves it set, so the paused position keeps being posted.
	 */
	private boolean mPublishProgress = true;
	
	/**
	 * Milliseconds, used as the SeekBar maximum, so progress values share units with
	 * getCurrentTimeMillis and seekToMillis.
	 */
	private int mVideoDuration;
	// set by onError; the next onLoaded then leaves the progress bar untouched
	private boolean videoHadIssue = false;
	
	private Activity parentActivity; 
	
	public VideoControlsView(Context context) {
		
		super(context);
		
		initView();
		
		initListeners();
	}
	
	public VideoControlsView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		initView();
		
		initListeners();
	}
	
	public VideoControlsView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		initView();
		
		initListeners();
	}

	public void setControlsListener(VideoControlsListener listener) {
		mListener = listener;
	}

	private void initView() {
		// Inflated with no parent, so the root's layout attributes are dropped and addView gives
		// it default LinearLayout params.
		View controls = inflate(getContext(), R.layout.view_video_controls, null);
		mTitle = (CREAResourceTextView) controls.findViewById(R.id.video_controls_title);
		mControlButton = (ImageView) controls.findViewById(R.id.video_controls_button);
		mProgressBar = (SeekBar) controls.findViewById(R.id.video_controls_progress);
		
		addView(controls);
	}
	
	private void initListeners() {
		mControlButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Taps while BUFFERING do nothing; the icon changes only in player callbacks, not
				// here.
				if (mState != null) {
					switch (mState) {
					case PLAYING:
						if (mPlayer != null) {
							mPlayer.pause();
						}
						break;
					case PAUSED:
					case STOPPED:
						if (mPlayer != null) {
							mPlayer.play();
						}
						break;
					default:
						break;
					}
				}
			}
		});
		
		mProgressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) { }
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {	}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Only user drags seek; the polling task's setProgress calls report fromUser
				// false, so they don't feed back into the player.
				if (fromUser && mPlayer != null) {
					mPlayer.seekToMillis(progress);
				}
			}
		});
	}
	
	/**
	 * Listeners are set before play() so its callbacks reach this view, and the state is set to
	 * PLAYING at once so a tap before onPlaying arrives pauses.
	 */
	public void initialize(YouTubePlayer player, String title) {
		mTitle.setResourceId(title);
		mPlayer = player;
		mPlayer.setPlaybackEventListener(this);
		mPlayer.setPlayerStateChangeListener(this);
		mPlayer.play();
		
		mPublishProgress = true;
		mProgressTask = new ProgressUpdateTask();
		mProgressTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		
		mState = PLAYER_STATUS.PLAYING;
	}
	
	@Override
	public void finalize() {
		if (mProgressTask != null) {
			mProgressTask.cancel(true);
		}
		mPlayer = null;
		mPublishProgress = false;
	}
	
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Restarts polling only once initialize has supplied a player and no task is held, as
		// after a detach cleared it.
		if (mPlayer != null && mProgressTask == null) {
			mProgressTask = new ProgressUpdateTask();
			mProgressTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}
	
	@Override
	protected void onDetachedFromWindow() {
		if (mProgressTask != null) {
			mProgressTask.cancel(true);
			// Clearing the field lets onAttachedToWindow start a fresh task, since a cancelled
			// AsyncTask cannot be executed again.
			mProgressTask = null;
		}
		super.onDetachedFromWindow();
	}
	
	@Override
	public void onLoading() {
		
	}

	@Override
	public void onPlaying() {
		mState = PLAYER_STATUS.PLAYING;
		
		mControlButton.setImageResource(R.drawable.ic_video_control_pause);
		mPublishProgress = true;
	}

	@Override
	public void onPaused() {
		mState = PLAYER_STATUS.PAUSED;
		
		mControlButton.setImageResource(R.drawable.ic_video_control_play);
	}

	@Override
	public void onStopped() {
		mState = PLAYER_STATUS.STOPPED;
		
		mControlButton.setImageResource(R.drawable.ic_video_control_play);
		
		mPublishProgress = false;
		// Stops posting and resets the bar to 0; onPlaying turns posting back on.
		mProgressBar.setProgress(0);
	}

	@Override
	public void onBuffering(boolean arg0) {
		mState = PLAYER_STATUS.BUFFERING;
	}

	@Override
	public void onSeekTo(int seekPosition) {

	}

	@Override
	public void onLoaded(String videoId) {
		// After onError, the next onLoaded only clears the flag and keeps the previous max and
		// progress instead of reading a duration from the player.
		if (videoHadIssue){
			videoHadIssue = false;
		} else{
			mVideoDuration = mPlayer.getDurationMillis();
			mProgressBar.setMax(mVideoDuration);
			mProgressBar.setProgress(0);
		}
	}

	@Override
	public void onAdStarted() {

	}

	@Override
	public void onVideoStarted() {

	}

	@Override
	public void onVideoEnded() {

	}

	@Override
	public void onError(YouTubePlayer.ErrorReason reason) {
		videoHadIssue = true;
	}
	
/*-------------------------------------------------------------------
 |  Class:  VideoControlsView::ProgressUpdateTask
 *-----------------------------------------------------------------*/
	private class ProgressUpdateTask extends AsyncTask<Void, Integer, Void> {
		
		@Override
		protected Void doInBackground(Void... params) {
			// cancel(true) interrupts the sleep; the swallowed InterruptedException lets
			// isCancelled end the loop, and a failing player read is ignored so polling continues.
			while (!isCancelled()) {
				try {
					if (mPlayer != null && mPublishProgress) {
						publishProgress( mPlayer.getCurrentTimeMillis() );
					}
				}
				catch (Exception e) { }
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) { }
			}
			return null;
		}
		
		@Override
		protected void onProgressUpdate(Integer... progress) {
			// Runs on the UI thread; values are milliseconds measured against the max set in
			// onLoaded.
			mProgressBar.setProgress( progress[0] );
		}
	}
	
	public void setParentActivity(Activity activity){
		this.parentActivity = activity;
	}
}
