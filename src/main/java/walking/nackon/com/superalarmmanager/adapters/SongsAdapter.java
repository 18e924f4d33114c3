/*
 * Lists YouTube songs in a RecyclerView, where each row shows a name and thumbnail and can open an
 * inline player, and tracks one playing song at a time. That song's id sits in mLastYouTubeId,
 * next to the last player, player view and stop button. Binding, the play button handler and
 * closeYouTubeWindow all read and reset this shared state. A play tap closes any open player,
 * starts asynchronous initialization of that row's YouTubePlayerView and reports the position to
 * the host, while a second tap on the same song collapses it. Moves, dismissals, card clicks and
 * layout changes go to the AdapterClickInteractions host, which also asks for row heights.
 */
package walking.nackon.com.superalarmmanager.adapters;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;

import java.util.List;

import walking.nackon.com.superalarmmanager.ItemTouchHelperAdapter;
import walking.nackon.com.superalarmmanager.R;
import walking.nackon.com.superalarmmanager.Utils;
import walking.nackon.com.superalarmmanager.realmModel.YouTubeSong;

public class SongsAdapter extends RecyclerView.Adapter<SongsAdapter.ViewHolderAlarm> implements ItemTouchHelperAdapter {

    /**
     * Held by reference; setSongs replaces it without calling any notify method, so refreshing the
     * list is left to the caller.
     */
    List<YouTubeSong> mSongs;
    AdapterClickInteractions mAdapterClickInteractions;
    Context mContext;

    public SongsAdapter(Context c, List<YouTubeSong> songs, AdapterClickInteractions interactions) {
        mSongs = songs;
        mAdapterClickInteractions = interactions;
        mContext = c;
    }

    public interface AdapterClickInteractions{
        void onActionButtonClick(int pos);
        void onLayoutChanged();
        void onItemDismiss(int pos);
        void onCardClick(int pos);
        void onItemMove(int fromPosition, int toPosition);
    }

    /**
     * Both touch callbacks only forward to the host; this adapter never reorders or removes
     * entries of mSongs itself.
     */
    @Override
    public void onItemMove(int fromPosition, int toPosition) {
        mAdapterClickInteractions.onItemMove(fromPosition, toPosition);
    }

    @Override
    public void onItemDismiss(int position) {
        mAdapterClickInteractions.onItemDismiss(position);

    }

    /**
     * Every row has the same type, so onCreateViewHolder ignores viewType.
     */
    @Override
    public int getItemViewType(int position) {
        return 1;
    }

    @Override
    public SongsAdapter.ViewHolderAlarm onCreateViewHolder(ViewGroup parent,
                                                                   int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.song_item, parent, false);
        ViewHolderAlarm vh = new ViewHolderAlarm(v);
        return vh;
    }

    /**
     * Compared against each bound song to choose that row's player visibility and icon;
     * closeYouTubeWindow clears it.
     */
    String mLastYouTubeId = "";
    /**
     * Set on each play tap and cleared in onLoaded, so only the first load after a tap starts
     * playback.
     */
    boolean mShouldPlayOnLoad = false;
    YouTubePlayer mLastPlayedYouTubePlayer;
    YouTubePlayerView mLastPlayedYouTubePlayerView;
    /**
     * Only the first card ever bound is kept, as the height sample for getUpdatedHieghtForCount.
     */
    CardView mCardView;
    Button mLastStopButton;

    private ViewGroup mLastPlayedContainer = null;

    int mLastPossision;

    @Override
    public void onBindViewHolder(final SongsAdapter.ViewHolderAlarm holder, final int position) {

        // Views are looked up on every bind, and listeners are replaced each time, so they capture
        // this bind's song and holder.
        final YouTubeSong song = mSongs.get(position);
        TextView textViewName = holder.mLinearLayout.findViewById(R.id.song_name);

        final ViewGroup adapterContainer = holder.mLinearLayout.findViewById(R.id.adapter_view_container);
        CardView cardView = holder.mLinearLayout.findViewById(R.id.clickable_csong_card);

        if (mCardView == null){
            mCardView = cardView;
        }

        final ImageView imageView = holder.mLinearLayout.findViewById(R.id.youtube_thumbnail);

        cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The holder's current adapter position is used, so the host gets the right index
                // after the row has moved.
                mAdapterClickInteractions.onCardClick(holder.getAdapterPosition());
            }
        });


        textViewName.setText(song.getName());

        // Thumbnails are cached on disk in source form and loaded without a transform.
        Glide.with(mContext).load(song.getThumbUrl()).skipMemoryCache(false)
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .dontTransform()
                .into(imageView);

        final YouTubePlayerView youTubePlayerView = holder.mLinearLayout.findViewById(R.id.youtube_player_view);
        final Button buttonTrackAction = holder.mLinearLayout.findViewById(R.id.play_button);

        // When the playing song's row is rebound, its player view and stop button become the
        // tracked ones, so a later close collapses that view and resets that button. Any other
        // song's row, maybe recycled from the playing one, shows no player and the play icon.
        if (mLastYouTubeId.equals(song.getYoutubeId())){
            youTubePlayerView.setVisibility(View.VISIBLE);
            mLastPlayedYouTubePlayerView = youTubePlayerView;
            mLastStopButton = buttonTrackAction;
            buttonTrackAction.setBackgroundResource(R.drawable.ic_stop_black_24dp);
        } else {
            youTubePlayerView.setVisibility(View.GONE);
            buttonTrackAction.setBackgroundResource(R.drawable.ic_play_arrow_black_24dp);
        }


        buttonTrackAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                mShouldPlayOnLoad = true;

                // Tapping the playing song stops it with the collapse animation; tapping any other
                // song switches to it.
                if (mLastYouTubeId.equals(song.getYoutubeId())){

                    dismissPlayerAndView(true);
                }
                else{
                    // Trace: with song A open, tapping B closes A at once and clears the id;
                    // prepareAdapterForVideoLoad then hides the keyboard and records B, and its
                    // own dismiss finds no tracked view.
                    dismissPlayerAndView(false);

                    YouTubeSong item = getItem(holder.getAdapterPosition());
                    prepareAdapterForVideoLoad(v, item);
                    initRelevantYouTubeView(youTubePlayerView, song.getYoutubeId());
                    mLastYouTubeId = song.getYoutubeId();

                    // Only the first container that played is kept, as the height source for
                    // updatePlayHeight.
                    if (mLastPlayedContainer == null) {
                        mLastPlayedContainer = adapterContainer;
                    }

                    // Called only after the new player view is shown and tracked.
                    mAdapterClickInteractions.onActionButtonClick(holder.getAdapterPosition());
                }

                // After a stop the id was just cleared, so this shows the play icon; after a start
                // the id matches, so the stop icon shows and the button is tracked.
                updateButtonView(song, buttonTrackAction);
            }
        });
    }

    /**
     * Sets the icon from whether this song is the tracked one, and outside the matching case also
     * closes any open player without animation.
     */
    private void updateButtonView(YouTubeSong song, Button button) {

        if (!song.getYoutubeId().equals(mLastYouTubeId)) {
            button.setBackgroundResource(R.drawable.ic_play_arrow_black_24dp);
            dismissPlayerAndView(false);
        } else {
            button.setBackgroundResource(R.drawable.ic_stop_black_24dp);
            mLastStopButton = button;
        }
    }

    /**
     * Has no effect when no player view is tracked, and then leaves mLastYouTubeId unchanged as
     * well.
     */
    public void dismissPlayerAndView(boolean withAnimation){

        // Before initialization succeeds the player is still null; the view is closed all the
        // same, as in closePlayer.
        if (mLastPlayedYouTubePlayerView != null) {
            closeYouTubeWindow(mLastPlayedYouTubePlayerView,withAnimation);
        }
    }

    /**
     * Acts only when the song differs from the tracked one, so a repeated call for the same song
     * leaves the keyboard and player alone.
     */
    private void prepareAdapterForVideoLoad(View v, YouTubeSong youTubeSong) {

        if (!youTubeSong.getYoutubeId().equals(mLastYouTubeId)){
            Utils.hideKeyboard(mContext, v);
            mLastYouTubeId = youTubeSong.getYoutubeId();
            dismissPlayerAndView(false);
        }
    }

    private void initRelevantYouTubeView(final YouTubePlayerView youTubePlayerView, final String youtubeId) {

        // Initialization is asynchronous. The view is shown and tracked at once, and the player is
        // stored only on success, while its song is still the one to play.
        youTubePlayerView.initialize("YOUR_YOUTUBE_API_KEY",
                new YouTubePlayer.OnInitializedListener() {

                    @Override
                    public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer youTubePlayer, boolean b) {

                        // The window was closed or another song tapped before the player was ready.
                        if (!youtubeId.equals(mLastYouTubeId)) {
                            youTubePlayer.release();
                            return;
                        }
                        // Fullscreen is turned off and its button hidden, so the video plays
                        // inside the row's view.
                        mLastPlayedYouTubePlayer = youTubePlayer;
                        youTubePlayer.setShowFullscreenButton(false);
                        youTubePlayer.setFullscreen(false);
                        youTubePlayer.loadVideo(youtubeId);

                        youTubePlayer.setPlayerStateChangeListener(new YouTubePlayer.PlayerStateChangeListener() {
                            @Override
                            public void onLoading() {

                            }

                            @Override
                            public void onLoaded(String s) {

                                // The flag is cleared after every load, so a later onLoaded of
                                // this player does not start playback by itself.
                                if (mShouldPlayOnLoad) {
                                    youTubePlayer.play();
                                }
                                mShouldPlayOnLoad = false;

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
                            public void onError(YouTubePlayer.ErrorReason errorReason) {

                            }
                        });
                    }

                    @Override
                    public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult youTubeInitializationResult) {

                    }
                });

        // Because the view is tracked before success, a close during initialization clears
        // mLastYouTubeId, and onInitializationSuccess then releases the new player.
        youTubePlayerView.setVisibility(View.VISIBLE);
        mLastPlayedYouTubePlayerView = youTubePlayerView;
    }


    @Override
    public int getItemCount() {
        return mSongs.size();
    }

    /**
     * The row layout's root must be a LinearLayout; any other root makes this cast throw.
     */
    public static class ViewHolderAlarm extends RecyclerView.ViewHolder {
        public LinearLayout mLinearLayout;

        public ViewHolderAlarm(View v) {
            super(v);
            mLinearLayout = (LinearLayout) v;
        }
    }

    /**
     * Zero means the height has not been measured yet.
     */
    int updatedHieght;

    /**
     * Returns 0 until a song has been played; once the first played container measures, say, 600,
     * later calls return 600 even for other rows.
     */
    public int getUpdatedHieghtForPlay() {
        updatePlayHeight();
        return updatedHieght;
    }

    void updatePlayHeight(){
        // A container that is not laid out yet reports 0, so the read is tried again on the next
        // call.
        if (mLastPlayedContainer != null && updatedHieght == 0) {
            updatedHieght = mLastPlayedContainer.getHeight();

        }
    }

    int mCardViewHeight;

    /**
     * Before any card is bound this returns 450 whatever the count; with a card measured at 200
     * and a count of 3 it returns 600.
     */
    public int getUpdatedHieghtForCount(int count) {

        if (mCardViewHeight == 0) {
            if (mCardView == null) {
                return 450;
            } else {
                mCardViewHeight = mCardView.getHeight();
            }
        }

        return mCardViewHeight * count;
    }


    /**
     * Throws IndexOutOfBoundsException for a position outside mSongs.
     */
    public YouTubeSong getItem(int pos) {
        return mSongs.get(pos);
    }

    public void setSongs(List<YouTubeSong> songs) {
        this.mSongs = songs;
    }


    /**
     * Same as dismissPlayerAndView(false), for the host to call, for example when playback must
     * end.
     */
    public void closePlayer() {

        if (mLastPlayedYouTubePlayerView != null) {
            closeYouTubeWindow(mLastPlayedYouTubePlayerView,false);
        }
    }


   /**
    * The shared state is reset before the view is hidden, so a new song can start while the
    * collapse animation is still running.
    */
   void closeYouTubeWindow(final View v, boolean animate){

        if (mLastStopButton != null){
            mLastStopButton.setBackgroundResource(R.drawable.ic_play_arrow_black_24dp);
            mLastStopButton = null;
        }

        // the player may not be initialized yet when only the view is set
        if (mLastPlayedYouTubePlayer != null) {
            mLastPlayedYouTubePlayer.release();
        }
        // Cleared even when no player was stored, which makes a pending initialization release its
        // player.
        mLastPlayedYouTubePlayer = null;
        mLastPlayedYouTubePlayerView = null;
        mLastYouTubeId ="";

        // A view that is already hidden is left alone, and the host gets no onLayoutChanged for
        // it.
        if (v.getVisibility() == View.VISIBLE) {

            if (animate){
                // The measured height is kept so it can be restored after the collapse, and the
                // view reopens at full size.
                final int height = v.getHeight();
                // collapse the view to zero height, then hide it and restore its height
                final ValueAnimator va = ValueAnimator.ofInt(height, 0);
                va.addUpdateListener(animation -> {
                    final Integer val = (Integer) animation.getAnimatedValue();
                    Log.i("animationValues",""+val);
                    v.getLayoutParams().height = val;
                    v.requestLayout();
                });

                va.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(final Animator animation) {
                        v.setVisibility(View.GONE);
                        v.getLayoutParams().height = height;

                        // Only the animated path notifies the host, once the view has reached zero
                        // height and been hidden.
                        mAdapterClickInteractions.onLayoutChanged();
                    }
                });
                va.setDuration(400);
                va.setRepeatCount(0);
                va.start();
            }
            else{
                // Hidden at once, with no onLayoutChanged call.
                v.setVisibility(View.GONE);
            }

        }
    }

}
