// Stand-in for the YouTube Android Player API (not served here), written from its callers.
package com.google.android.youtube.player;

import android.app.Fragment;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A framework fragment (hosts look it up with getFragmentManager()) whose view is a plain dark
 * area. initialize() reports success on the main looper with a player that plays nothing but
 * keeps its state; every video lasts DURATION_MILLIS and the position follows the clock.
 */
public class YouTubePlayerFragment extends Fragment implements YouTubePlayer.Provider {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Player player;

    public YouTubePlayerFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout view = new FrameLayout(inflater.getContext());
        view.setBackgroundColor(Color.BLACK);
        return view;
    }

    @Override
    public void initialize(final String developerKey, final YouTubePlayer.OnInitializedListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (developerKey == null || developerKey.isEmpty()) {
                    listener.onInitializationFailure(YouTubePlayerFragment.this,
                            YouTubeInitializationResult.DEVELOPER_KEY_INVALID);
                    return;
                }
                if (player == null) {
                    player = new Player();
                }
                // wasRestored is always false here, whereas the library passes true when the
                // player comes back from a previously saved state.
                listener.onInitializationSuccess(YouTubePlayerFragment.this, player, false);
            }
        });
    }

    @Override
    public void onDestroy() {
        if (player != null) {
            player.release();
        }
        super.onDestroy();
    }

    private static final class Player implements YouTubePlayer {
        static final int DURATION_MILLIS = 3 * 60 * 1000;

        private final Handler handler = new Handler(Looper.getMainLooper());
        private PlayerStyle style = PlayerStyle.DEFAULT;
        private PlaybackEventListener playbackListener;
        private PlayerStateChangeListener stateListener;
        private volatile String videoId;
        private volatile boolean playing;
        private volatile int basePosition;
        private volatile long startedAt;
        private boolean released;

        private final Runnable endOfVideo = new Runnable() {
            @Override
            public void run() {
                playing = false;
                basePosition = DURATION_MILLIS;
                if (stateListener != null) stateListener.onVideoEnded();
                if (playbackListener != null) playbackListener.onStopped();
            }
        };

        @Override
        public void setPlayerStyle(PlayerStyle style) {
            // The style is kept but changes nothing, whereas the library uses it to decide which
            // player controls are shown.
            this.style = style;
        }

        @Override
        public void setPlaybackEventListener(PlaybackEventListener listener) {
            playbackListener = listener;
        }

        @Override
        public void setPlayerStateChangeListener(PlayerStateChangeListener listener) {
            stateListener = listener;
        }

        @Override
        public void loadVideo(String videoId) {
            load(videoId, true);
        }

        @Override
        public void cueVideo(String videoId) {
            load(videoId, false);
        }

        private void load(final String id, final boolean autoplay) {
            // After release, loading here quietly does nothing, whereas the library throws an
            // IllegalStateException for calls on a released player.
            if (released) return;
            handler.removeCallbacks(endOfVideo);
            videoId = id;
            basePosition = 0;
            playing = false;
            if (autoplay) startClock();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (stateListener != null) {
                        stateListener.onLoading();
                        stateListener.onLoaded(id);
                        if (autoplay) stateListener.onVideoStarted();
                    }
                    if (autoplay && playbackListener != null) playbackListener.onPlaying();
                }
            });
        }

        @Override
        public void play() {
            if (released || videoId == null || playing) return;
            if (basePosition >= DURATION_MILLIS) basePosition = 0;
            startClock();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (playbackListener != null) playbackListener.onPlaying();
                }
            });
        }

        @Override
        public void pause() {
            if (!playing) return;
            basePosition = getCurrentTimeMillis();
            playing = false;
            handler.removeCallbacks(endOfVideo);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (playbackListener != null) playbackListener.onPaused();
                }
            });
        }

        @Override
        public boolean isPlaying() {
            return playing;
        }

        @Override
        public void seekToMillis(final int millis) {
            if (released || videoId == null) return;
            basePosition = Math.max(0, Math.min(millis, DURATION_MILLIS));
            if (playing) startClock();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (playbackListener != null) playbackListener.onSeekTo(millis);
                }
            });
        }

        @Override
        public int getCurrentTimeMillis() {
            if (!playing) return basePosition;
            long elapsed = SystemClock.uptimeMillis() - startedAt;
            return (int) Math.min(DURATION_MILLIS, basePosition + elapsed);
        }

        @Override
        public int getDurationMillis() {
            return videoId == null ? 0 : DURATION_MILLIS;
        }

        @Override
        public void release() {
            released = true;
            playing = false;
            handler.removeCallbacksAndMessages(null);
        }

        private void startClock() {
            startedAt = SystemClock.uptimeMillis();
            playing = true;
            handler.removeCallbacks(endOfVideo);
            handler.postDelayed(endOfVideo, DURATION_MILLIS - basePosition);
        }
    }
}
