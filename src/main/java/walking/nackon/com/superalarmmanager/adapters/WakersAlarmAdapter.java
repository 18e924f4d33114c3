/*
 * Shows User rows with a name and photo in a RecyclerView and reports card and trash taps to the
 * host by position through AdapterClickInteractions. The list is held by reference: addFriend and
 * removeItem change it and notify the RecyclerView, while setFriends swaps it for another list and
 * refreshes all rows. The trash icon appears only after setTrashOn, which calls no notify method,
 * so rows bound earlier keep their look until they are rebound.
 */
package walking.nackon.com.superalarmmanager.adapters;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.List;

import walking.nackon.com.superalarmmanager.R;
import walking.nackon.com.superalarmmanager.jsonModel.User;

public class WakersAlarmAdapter extends RecyclerView.Adapter<WakersAlarmAdapter.ViewHolderFriends> {

    /**
     * Only setTrashOn changes this, and only to true.
     */
    boolean showTrash = false;
    List<User> mFriends;
    Context mContext;
    AdapterClickInteractions mAdapterClickInteractions;

    public WakersAlarmAdapter(List<User> friends, AdapterClickInteractions adapterClickInteractions,Context c) {
        mContext = c;
        mFriends = friends;
        this.mAdapterClickInteractions = adapterClickInteractions;
    }

    public interface AdapterClickInteractions{
        void onCardClick(int pos);
        void onTrashClicked(int pos);
    }

    @Override
    public ViewHolderFriends onCreateViewHolder(ViewGroup parent,
                                                   int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.alarm_friend_item, parent, false);
        ViewHolderFriends vh = new ViewHolderFriends(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(final WakersAlarmAdapter.ViewHolderFriends holder, final int position) {

        final User friend = mFriends.get(position);

        CardView cardView = holder.mLinearLayout.findViewById(R.id.clickable_card);

        cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Reports the position from this bind; removeItem's notifyDataSetChanged rebinds
                // every row, so the captured positions are current again after a removal.
                mAdapterClickInteractions.onCardClick(position);

            }
        });

        ImageView trashImage = holder.mLinearLayout.findViewById(R.id.trash);

        if (showTrash) {
            trashImage.setVisibility(View.VISIBLE);
            trashImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    mAdapterClickInteractions.onTrashClicked(position);
                }
            });
        }

        TextView textViewName = holder.mLinearLayout.findViewById(R.id.name_text_view);
        ImageView wakerImage = holder.mLinearLayout.findViewById(R.id.waker_image);

        // TextUtils.isEmpty treats both null and empty as no photo.
        if (!TextUtils.isEmpty(friend.getPic())){
            Glide.with(mContext).load(friend.getPic()).skipMemoryCache(false)
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .dontTransform()
                    .into(wakerImage);

        } else {
            // a recycled row drops the previous user's photo and any load still coming for it
            Glide.clear(wakerImage);
        }
        textViewName.setText(friend.getName());
    }

    @Override
    public int getItemCount() {
        return mFriends.size();
    }

    /**
     * The item layout's root must be a LinearLayout, or this cast throws.
     */
    public static class ViewHolderFriends extends RecyclerView.ViewHolder {
        public LinearLayout mLinearLayout;

        public ViewHolderFriends(View v) {
            super(v);
            mLinearLayout = (LinearLayout) v;
        }
    }

    public User getItem(int pos) {
        return mFriends.get(pos);
    }

    public void setFriends(List<User> users) {
        this.mFriends = users;

        // A full refresh, because the new list may differ from the old one in any way.
        notifyDataSetChanged();

    }

    /**
     * Returns the adapter's own list, so changes made through it skip every notify call.
     */
    public List<User> getFriends() {
        return mFriends;
    }

    public void addFriend(User u) {
        mFriends.add(u);
        // The new user goes at the last index; with 4 friends the list grows to 5 and index 4 is
        // inserted.
        notifyItemInserted(mFriends.size() - 1);
    }

    public void setTrashOn() {
        showTrash = true;
    }

    public void removeItem(int pos) {
        // Removes by index and throws for an index out of range; the full refresh rebinds the
        // positions that shifted down.
        mFriends.remove(pos);
        notifyDataSetChanged();
    }
}
