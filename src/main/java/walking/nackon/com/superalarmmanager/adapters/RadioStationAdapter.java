/*
 * Shows a list of radio stations as cards with a name and a Glide-loaded thumbnail, and reports
 * card taps through AdapterClickInteractions. There is one row type and no footer, so each
 * position maps straight to an index in the station list.
 */
package walking.nackon.com.superalarmmanager.adapters;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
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
import walking.nackon.com.superalarmmanager.jsonModel.StationModel;

public class RadioStationAdapter extends RecyclerView.Adapter<RadioStationAdapter.ViewHolderAlarm> {
    /**
     * Must be non-null, because getItemCount reads its size directly.
     */
    List<StationModel> mStations;
    AdapterClickInteractions mAdapterClickInteractions;
    Context mContext;

    public RadioStationAdapter(Context context, List<StationModel> stations, AdapterClickInteractions adapterClickInteractions) {
        mStations = stations;
        mAdapterClickInteractions = adapterClickInteractions;
        mContext = context;
    }

    @Override
    public ViewHolderAlarm onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.station_item, parent, false);
        return new ViewHolderAlarm(v);
    }

    @Override
    public void onBindViewHolder(final ViewHolderAlarm holder, final int position) {

        final StationModel station = mStations.get(position);

        TextView textViewName = holder.mLinearLayout.findViewById(R.id.song_name);
        final CardView cardView = holder.mLinearLayout.findViewById(R.id.clickable_csong_card);
        final ImageView imageView = holder.mLinearLayout.findViewById(R.id.youtube_thumbnail);

        cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the position this row was bound at, which the host can hand back to
                // getItem to find the station.
                mAdapterClickInteractions.onCardClick(position);
            }
        });

        textViewName.setText(station.getName());

        // Keeps the memory cache on, stores the source in the disk cache and applies no
        // transformation, so the thumbnail keeps its original shape.
        Glide.with(mContext).
                load(station.getThumb()).
                skipMemoryCache(false).
                diskCacheStrategy(DiskCacheStrategy.SOURCE).
                dontTransform().
                into(imageView);

    }


    @Override
    public int getItemCount() {
        return mStations.size();
    }

    public StationModel getItem(int pos) {
        return mStations.get(pos);
    }

    public void setStations(List<StationModel> stations) {
        // Only replaces the reference; rows show the new stations after the caller notifies the
        // adapter.
        this.mStations = stations;
    }

    public static class ViewHolderAlarm extends RecyclerView.ViewHolder {
        public LinearLayout mLinearLayout;

        public ViewHolderAlarm(View itemView) {
            super(itemView);
            // The station_item root must be a LinearLayout for this cast.
            this.mLinearLayout = (LinearLayout) itemView;
        }
    }

    public interface AdapterClickInteractions {
        void onCardClick(int pos);
    }
}
