/*
 * Lists the user's friends with a footer row, lets the user grant or revoke each friend as a
 * waker, and lets the user schedule alarms for friends who granted the user the same. Each grant
 * list is a JSON array of user ids in a User's allowed-wakers string, parsed with Gson into a
 * HashSet<Long> on every bind and toggle. Toggling a switch rewrites the cached user in
 * PreferencesCache at once, and saveUserWithDelay then calls SaveUser once toggling has paused for
 * four seconds. Delete and schedule taps go to the AdapterWakerClickInteractions callback.
 */
package walking.nackon.com.superalarmmanager.adapters;

import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.reflect.TypeToken;

import de.hdodenhof.circleimageview.CircleImageView;

import java.lang.reflect.Type;
import java.util.HashSet;
import java.util.List;

import walking.nackon.com.superalarmmanager.R;
import walking.nackon.com.superalarmmanager.jsonModel.User;
import walking.nackon.com.superalarmmanager.network.SaveUser;
import walking.nackon.com.superalarmmanager.serialzation.JsonUtils;
import walking.nackon.com.superalarmmanager.serialzation.PreferencesCache;

public class FriendsAdapter extends RecyclerView.Adapter<FriendsAdapter.ViewHolderFriends> {
    private static final int FOOTER_VIEW = 1;
    Context mContext;
    AdapterWakerClickInteractions mAdapterClickInteractions;
    List<User> mFriends;
    /**
     * Created with the adapter, so it posts to the looper of the constructing thread and the
     * delayed save runs there.
     */
    Handler mHandler = new Handler();
    /**
     * Reassigned on every bind; each row's view keeps the listener instance it was given, tied to
     * that row's friend.
     */
    View.OnClickListener onClickListenerLayout;

    public FriendsAdapter(List<User> friends, AdapterWakerClickInteractions adapterClickInteractions, Context context) {
        mContext = context;
        mFriends = friends;
        mAdapterClickInteractions = adapterClickInteractions;
    }

    @Override
    public ViewHolderFriends onCreateViewHolder(ViewGroup parent, int viewType) {
        ViewHolderFriends holder;
        if (viewType == FOOTER_VIEW) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.list_item_footer, parent, false);
            holder = new FooterViewHolder(v);
        } else {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.global_friend_item, parent, false);
            holder = new ViewHolderFriends(v);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(final ViewHolderFriends holder, int position) {
        // Footer holders have no friend views, so binding is skipped and mFriends is never indexed
        // at its size.
        if (!(holder instanceof FooterViewHolder)) {
            final User friend = mFriends.get(position);
            final User user = PreferencesCache.getInstance().getUser();

            SwitchCompat wakerSwitch = holder.mLinearLayout.findViewById(R.id.waker_switch);
            TextView textViewName = holder.mLinearLayout.findViewById(R.id.name_text_view);
            CircleImageView wakerImage = holder.mLinearLayout.findViewById(R.id.waker_image);
            ViewGroup wakerScheduleLayout = holder.mLinearLayout.findViewById(R.id.schedule_waker_layout);
            TextView textViewScheduleAlarm = holder.mLinearLayout.findViewById(R.id.schedual_alarm_text_view);
            TextView textViewScheduleAlarmStatus = holder.mLinearLayout.findViewById(R.id.schedual_alarm_to_status);
            ImageView trashImage = holder.mLinearLayout.findViewById(R.id.delete_trash);

            Type type = new TypeToken<HashSet<Long>>() {
            }.getType();
            // The current user's own grants, the ids of friends allowed to wake this user, which
            // decide the switch state below.
            final HashSet<Long> allowedWakersIdsForUser = JsonUtils.getGson().fromJson(user.getAllowedWakers(), type);

            trashImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the position at tap time so the right friend and index are passed even
                    // after earlier rows were removed.
                    mAdapterClickInteractions.deleteItem(mFriends.get(holder.getAdapterPosition()), holder.getAdapterPosition());
                }
            });

            onClickListenerLayout = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Uses the friend captured at this bind rather than a position.
                    mAdapterClickInteractions.onScheduleWakerAlarm(friend.getId());
                }
            };

            wakerScheduleLayout.setOnClickListener(onClickListenerLayout);

            // detach the listener of a recycled row so setting the state does not change the previous friend
            wakerSwitch.setOnCheckedChangeListener(null);

            // set the waker switch
            if (allowedWakersIdsForUser.contains(friend.getId())) wakerSwitch.setChecked(true);
            else wakerSwitch.setChecked(false);

            //add listener ( for make the care taker)
            wakerSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Reads the user again from the cache instead of using the one captured at
                    // bind, so grants changed on other rows since this row was bound are not
                    // overwritten.
                    final User user = PreferencesCache.getInstance().getUser();

                    Type type = new TypeToken<HashSet<Long>>() {
                    }.getType();
                    HashSet<Long> allowedWakersIdsForUser = JsonUtils.getGson().fromJson(user.getAllowedWakers(), type);

                    if (isChecked) allowedWakersIdsForUser.add(friend.getId());
                    else allowedWakersIdsForUser.remove(friend.getId());

                    // Serializes the edited set back; for example, grants 3 and 8 with friend 5
                    // checked become a set holding 3, 5 and 8.
                    user.setAllowedWakers(JsonUtils.getGson().toJson(allowedWakersIdsForUser));
                    PreferencesCache.getInstance().putUser(user);
                    //call server after opening a timer
                    saveUserWithDelay();
                }
            });

            //get all the friends that user is his waker (to allow him scheduling alarms)
            HashSet<Long> friendsAllowedUsers = JsonUtils.getGson().fromJson(friend.getAllowedWakers(), type);
            // The friend's own grants decide the schedule button: it is enabled only when the
            // user's id is among them.
            if (friendsAllowedUsers.contains(user.getId())) {
                wakerScheduleLayout.setOnClickListener(onClickListenerLayout);
                textViewScheduleAlarm.setTextColor((ContextCompat.getColor(mContext, R.color.colorPrimaryText)));
                wakerScheduleLayout.setBackgroundResource(R.drawable.button_background);
                // Rows are recycled, so the enabled branch must clear a grey filter left by a
                // disabled friend shown earlier in this row.
                wakerImage.clearColorFilter();
                textViewScheduleAlarm.setText(mContext.getResources().getString(R.string.schedule_alarm) + " " + friend.getName());
                textViewScheduleAlarmStatus.setVisibility(View.GONE);
            } else {
                // Removing the listener makes a disabled button ignore taps, undoing the listener
                // set above.
                wakerScheduleLayout.setOnClickListener(null);
                wakerScheduleLayout.setBackgroundResource(R.drawable.button_background_disabled);
                textViewScheduleAlarm.setTextColor((ContextCompat.getColor(mContext, R.color.grey_bold)));
                // OVERLAY blends the grey over the picture to mark the friend as unavailable.
                wakerImage.setColorFilter(ContextCompat.getColor(mContext, R.color.grey_bold), PorterDuff.Mode.OVERLAY);
                textViewScheduleAlarm.setText(mContext.getResources().getString(R.string.schedule_alarm) + " " + friend.getName());
                textViewScheduleAlarmStatus.setVisibility(View.VISIBLE);
                textViewScheduleAlarmStatus.setText(mContext.getResources().getString(R.string.disabled_by) + " " + friend.getName());
            }

            // A friend with a picture gets it through Glide with the memory cache on, the source
            // kept in the disk cache and no transformation.
            if (!TextUtils.isEmpty(friend.getPic())) {
                //put in image
                Glide.with(mContext).
                        load(friend.getPic()).
                        skipMemoryCache(false).
                        diskCacheStrategy(DiskCacheStrategy.SOURCE).
                        dontTransform().
                        into(wakerImage);
            } else {
                // a load still coming for the row's previous friend must not cover the blank image
                Glide.clear(wakerImage);
                wakerImage.setImageResource(R.drawable.com_facebook_profile_picture_blank_square);
            }

            // set the name
            textViewName.setText(friend.getName());
        }
    }

    /**
     * Debounces server saves: each call cancels every pending message on this handler and posts a
     * new save 4000 ms later, so toggles at 0 s and 3 s lead to a single save at 7 s.
     */
    private void saveUserWithDelay() {
        mHandler.removeCallbacksAndMessages(null);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // By the time this runs, PreferencesCache already holds every toggle made before
                // it.
                SaveUser.saveUser(mContext, false);
            }
        }, 4000);
    }

    @Override
    public int getItemViewType(int position) {
        // The index equal to the friend count is the footer; with no friends, position 0 is.
        if (position == mFriends.size()) {
            return FOOTER_VIEW;
        }

        return super.getItemViewType(position);
    }

    @Override
    public int getItemCount() {
        // A null list gives no rows; otherwise the footer adds one, so 0 friends give 1 row and 5
        // give 6.
        return mFriends == null ? 0 : mFriends.size() == 0 ? 1 : mFriends.size() + 1;
    }

    public User getItem(int pos) {
        return mFriends.get(pos);
    }

    public void setFriends(List<User> users) {
        // Notifies the view so every row is rebound against the new list.
        mFriends = users;
        notifyDataSetChanged();
    }

    public interface AdapterWakerClickInteractions {
        /**
         * Scheduling receives the friend's id, while deleteItem gets the friend and its position
         * at tap time.
         */
        void onScheduleWakerAlarm(long id);

        void deleteItem(User user, int adapterPosition);
    }

    public static class ViewHolderFriends extends RecyclerView.ViewHolder {
        public LinearLayout mLinearLayout;

        public ViewHolderFriends(View itemView) {
            super(itemView);
            // The friend and footer layouts must have a LinearLayout root for this cast.
            this.mLinearLayout = (LinearLayout) itemView;
        }
    }

    public class FooterViewHolder extends ViewHolderFriends {

        public FooterViewHolder(View itemView) {
            super(itemView);
        }
    }
}
