/*
 * Shows a Realm query's alarms as cards in a RecyclerView, followed by one footer row at the index
 * equal to the alarm count. getItemViewType and onCreateViewHolder pick the footer or alarm
 * layout. onBindViewHolder fills only alarm rows: the creator picture, the sound-type icon, the
 * clock text and the on/off switch. Taps on the trash icon, the card and the switch go to the
 * AdapterClickInteractions callback, resolved against the holder's position at tap time. The
 * creator lookup and clock colour read PreferencesCache, which must hold the current user.
 */
package walking.nackon.com.superalarmmanager.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import de.hdodenhof.circleimageview.CircleImageView;

import io.realm.RealmResults;

import walking.nackon.com.superalarmmanager.R;
import walking.nackon.com.superalarmmanager.customView.ClockView;
import walking.nackon.com.superalarmmanager.jsonModel.User;
import walking.nackon.com.superalarmmanager.realmModel.Alarm;
import walking.nackon.com.superalarmmanager.serialzation.PreferencesCache;

public class AlarmsAdapter extends RecyclerView.Adapter<AlarmsAdapter.ViewHolderAlarm> {
    /**
     * View type for the trailing footer row; alarm rows keep the default type from
     * super.getItemViewType, so the two never clash.
     */
    private static final int FOOTER_VIEW = 1;

    private final Typeface mTf;
    RealmResults<Alarm> mAlarms;
    AdapterClickInteractions mAdapterClickInteractions;
    Context mContext;

    public AlarmsAdapter(RealmResults<Alarm> alarms, Context context, AdapterClickInteractions adapterClickInteractions, Typeface tf) {
        mAlarms = alarms;
        mAdapterClickInteractions = adapterClickInteractions;
        mContext = context;
        mTf = tf;
    }

    @Override
    public int getItemViewType(int position) {
        // Positions 0 to size-1 are alarms and index size is the extra row that getItemCount adds,
        // so with 3 alarms position 3 is the footer, and with none position 0 is.
        if (position == mAlarms.size()) {
            return FOOTER_VIEW;
        }

        return super.getItemViewType(position);
    }

    @Override
    public ViewHolderAlarm onCreateViewHolder(ViewGroup parent, int viewType) {
        ViewHolderAlarm holder;
        if (viewType == FOOTER_VIEW) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.list_item_footer, parent, false);
            holder = new FooterViewHolder(v);
        } else {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.alert_item, parent, false);
            holder = new ViewHolderAlarm(v);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(final ViewHolderAlarm holder, final int position) {
        // Footer holders carry only the footer layout, so nothing is bound for them and mAlarms is
        // never indexed at its size.
        if (!(holder instanceof FooterViewHolder)) {
            final Alarm alarm = mAlarms.get(position);

            TextView textViewName = holder.mLinearLayout.findViewById(R.id.alarm_name);
            ClockView clockView = holder.mLinearLayout.findViewById(R.id.time);
            CardView cardView = holder.mLinearLayout.findViewById(R.id.card_view);
            SwitchCompat activateAlarmToggle = holder.mLinearLayout.findViewById(R.id.toggle_on_off);
            ImageView trash = holder.mLinearLayout.findViewById(R.id.trash);
            CircleImageView circleImageViewAlertCreatorPicture = holder.mLinearLayout.findViewById(R.id.alert_creator_picture);
            CircleImageView circleImageViewAlertType = holder.mLinearLayout.findViewById(R.id.alert_type_picture);


            //get the alert creator from prefs
            User friendById = PreferencesCache.getInstance().getFriendById(alarm.getCreatorId());
            // The creator's picture shows only for alarms made by someone else who is found among
            // the cached friends; an alarm the user made, or one from an unknown creator, hides it
            // with GONE so it takes no space.
            if (alarm.getCreatorId() != PreferencesCache.getInstance().getUser().getId() && friendById != null) {
                circleImageViewAlertCreatorPicture.setVisibility(View.VISIBLE);
                //put in image
                Glide.with(mContext).
                        load(friendById.getPic()).
                        skipMemoryCache(false).
                        diskCacheStrategy(DiskCacheStrategy.SOURCE).
                        dontTransform().
                        into(circleImageViewAlertCreatorPicture);
            } else {
                circleImageViewAlertCreatorPicture.setVisibility(View.GONE);
            }
            // Sound type codes 0, 1 and 2 each set their own icon drawable.
            switch (alarm.getSoundType()) {
                case 0:
                    circleImageViewAlertType.setImageDrawable(mContext.getDrawable(R.drawable.ic_radio_black_24dp));
                    break;
                case 1:
                    circleImageViewAlertType.setImageDrawable(mContext.getDrawable(R.drawable.youtube));
                    break;
                case 2:
                    circleImageViewAlertType.setImageDrawable(mContext.getDrawable(R.drawable.ringtone));
                    break;
            }


            trash.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition gives the row's position when tapped rather than when
                    // bound, so the callback stays right after rows above it are removed or
                    // inserted without a rebind.
                    mAdapterClickInteractions.oTrashClick(holder.getAdapterPosition());
                }
            });

            clockView.setColor(PreferencesCache.getInstance().getClockColor());
            clockView.setTextSize(60);
            clockView.setBgTrans(0.03f);

            // Pads single-digit parts with a leading zero, so hour 7 and minute 5 give "07:05"
            // while 14 and 30 give "14:30".
            clockView.setClock((alarm.getHour() < 10 ? "0" + alarm.getHour() : alarm.getHour()) + ":" +
                    (alarm.getMinute() < 10 ? "0" + alarm.getMinute() : alarm.getMinute()));

            cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mAdapterClickInteractions.onCardClick(holder.getAdapterPosition());
                }
            });

            textViewName.setText(alarm.getAlarmName());
            // detach the listener of a recycled row so setting the state does not toggle the previous alarm
            activateAlarmToggle.setOnCheckedChangeListener(null);
            activateAlarmToggle.setChecked(alarm.isActivated());
            activateAlarmToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Looks the alarm up again by its current position and passes its id, so the
                    // callback acts on the alarm now shown in this row.
                    mAdapterClickInteractions.onToggleChanged(mAlarms.get(holder.getAdapterPosition()).getId(), isChecked);
                }
            });
        }

    }


    @Override
    public int getItemCount() {
        // Null results give no rows at all; otherwise one row is added for the footer, so 0 alarms
        // give 1 row and 4 alarms give 5.
        return mAlarms == null ? 0 : mAlarms.size() == 0 ? 1 : mAlarms.size() + 1;
    }

    /**
     * Indexes the results directly, so the footer position, equal to the size, is not a valid
     * argument.
     */
    public Alarm getItem(int pos) {
        return mAlarms.get(pos);
    }

    /**
     * Only swaps the reference; the RecyclerView shows the new results after the caller notifies
     * the adapter.
     */
    public void setAlarms(RealmResults<Alarm> alarms) {
        this.mAlarms = alarms;
    }

    public static class ViewHolderAlarm extends RecyclerView.ViewHolder {
        public LinearLayout mLinearLayout;

        public ViewHolderAlarm(View itemView) {
            super(itemView);
            // Both the footer and the alarm layouts must have a LinearLayout as their root, or
            // this cast throws.
            this.mLinearLayout = (LinearLayout) itemView;
        }
    }

    public class FooterViewHolder extends ViewHolderAlarm {

        public FooterViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Implemented by the host screen; card and trash taps pass adapter positions, while the switch
     * passes the alarm id and its new state.
     */
    public interface AdapterClickInteractions {
        void onCardClick(int pos);

        void onToggleChanged(long id, boolean isChecked);

        void oTrashClick(int adapterPosition);
    }
}
