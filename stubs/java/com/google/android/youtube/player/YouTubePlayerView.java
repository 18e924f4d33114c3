// Stand-in for the YouTube Android Player API's YouTubePlayerView: a FrameLayout whose initialize() hands over (on the main looper) a player that keeps the video id, position and playing state and reports load/start events; it plays no media.
package com.google.android.youtube.player;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class YouTubePlayerView extends FrameLayout implements YouTubePlayer.Provider {
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public YouTubePlayerView(Context context) {
        super(context);
    }

    public YouTubePlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public YouTubePlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void initialize(String developerKey, final YouTubePlayer.OnInitializedListener listener) {
        final Player player = new Player();
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onInitializationSuccess(YouTubePlayerView.this, player, false);
            }
        });
    }

    private class Player implements YouTubePlayer {
        private PlayerStateChangeListener mListener;
        private String mVideoId;
        private int mLoads;
        private boolean mStarted;
        private boolean mReleased;
        /** Position when playback last started or stopped. */
        private int mPositionMillis;
        /** Uptime when playback started, -1 while not playing. */
        private long mPlayingSince = -1;

        @Override
        public void loadVideo(String videoId) {
            loadVideo(videoId, 0);
        }

        @Override
        public void loadVideo(String videoId, int timeMillis) {
            load(videoId, timeMillis, true);
        }

        @Override
        public void cueVideo(String videoId) {
            load(videoId, 0, false);
        }

        private void load(final String videoId, int timeMillis, final boolean autoPlay) {
            checkReleased();
            mVideoId = videoId;
            mPositionMillis = timeMillis;
            mPlayingSince = -1;
            mStarted = false;
            final int load = ++mLoads;
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mReleased || load != mLoads) {
                        return;
                    }
                    if (mListener != null) {
                        mListener.onLoading();
                    }
                    if (TextUtils.isEmpty(videoId)) {
                        if (mListener != null) {
                            mListener.onError(ErrorReason.NOT_PLAYABLE);
                        }
                        return;
                    }
                    if (mListener != null) {
                        mListener.onLoaded(videoId);
                    }
                    if (autoPlay && !mReleased && load == mLoads) {
                        play();
                    }
                }
            });
        }

        @Override
        public void play() {
            checkReleased();
            if (TextUtils.isEmpty(mVideoId) || mPlayingSince >= 0) {
                return;
            }
            mPlayingSince = SystemClock.uptimeMillis();
            if (!mStarted) {
                mStarted = true;
                final int load = mLoads;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!mReleased && load == mLoads && mListener != null) {
                            mListener.onVideoStarted();
                        }
                    }
                });
            }
        }

        @Override
        public void pause() {
            checkReleased();
            mPositionMillis = getCurrentTimeMillis();
            mPlayingSince = -1;
        }

        @Override
        public boolean isPlaying() {
            checkReleased();
            return mPlayingSince >= 0;
        }

        @Override
        public int getCurrentTimeMillis() {
            checkReleased();
            if (mPlayingSince < 0) {
                return mPositionMillis;
            }
            // The position grows from uptime with no video length, so it never stops, and
            // onVideoEnded and onAdStarted are never called, unlike the real player.
            return mPositionMillis + (int) (SystemClock.uptimeMillis() - mPlayingSince);
        }

        @Override
        public void setShowFullscreenButton(boolean show) {
            // This only checks for release; there is no fullscreen button or mode in this stub.
            checkReleased();
        }

        @Override
        public void setFullscreen(boolean fullscreen) {
            checkReleased();
        }

        @Override
        public void setPlayerStateChangeListener(PlayerStateChangeListener listener) {
            checkReleased();
            mListener = listener;
        }

        @Override
        public void release() {
            mReleased = true;
            mPlayingSince = -1;
        }

        private void checkReleased() {
            if (mReleased) {
                throw new IllegalStateException("This YouTubePlayer has been released");
            }
        }
    }
}
