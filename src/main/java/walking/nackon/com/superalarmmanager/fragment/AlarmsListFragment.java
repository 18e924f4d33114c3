/*
 * Shows the stored alarms in a vertical list and keeps the scheduled alarm and the "next alert"
 * label in step with that list. onCreateView builds the adapter from RealmController's alarms. Its
 * callbacks open an alarm for editing, delete one, or switch one on or off, and the floating
 * button opens the editor for a new alarm. Deleting, toggling and onResume all end in
 * schedualNext, which asks SuperAlarmManager to schedule its next alarm and writes the returned
 * time, or the no-notifications text, into the label. onResume also reloads the alarms and scrolls
 * to the one whose id matches SuperAlarmManager's next alarm.
 */
package walking.nackon.com.superalarmmanager.fragment;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.github.clans.fab.FloatingActionButton;

import io.realm.RealmResults;

import java.util.Calendar;
import java.util.Locale;

import walking.nackon.com.superalarmmanager.R;
import walking.nackon.com.superalarmmanager.SuperAlarmManager;
import walking.nackon.com.superalarmmanager.activity.AlarmSettingsActivity;
import walking.nackon.com.superalarmmanager.activity.CreateAlertActivity;
import walking.nackon.com.superalarmmanager.adapters.AlarmsAdapter;
import walking.nackon.com.superalarmmanager.realmModel.Alarm;
import walking.nackon.com.superalarmmanager.serialzation.RealmController;

public class AlarmsListFragment extends Fragment implements View.OnClickListener {

    public static final String ALARMS_EXTRA = "extra_alarms";
    private RecyclerView mRecyclerView;
    private AlarmsAdapter mAdapter;
    private RecyclerView.LayoutManager mLayoutManager;
    /**
     * Written only by schedualNext, which therefore must not run before onCreateView has assigned
     * this view.
     */
    private TextView mTextViewNextAlert;

    /**
     * No arguments are stored; the fragment reads all its data from RealmController when its view
     * is created.
     */
    public static AlarmsListFragment newInstance() {
        AlarmsListFragment fragment = new AlarmsListFragment();

        return fragment;
    }

    public AlarmsListFragment() {
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Needed for onOptionsItemSelected to receive the home item.
        setHasOptionsMenu(true);
        View view = inflater.inflate(R.layout.fragment_alarm_list, container, false);
        mRecyclerView = view.findViewById(R.id.alarm_list);
        mLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        mTextViewNextAlert = view.findViewById(R.id.next_alert_textview);
        ImageView imageViewSettings = view.findViewById(R.id.settings_button);
        imageViewSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlarmSettingsActivity.startAlarmSettings(getContext());
            }
        });
        mRecyclerView.setLayoutManager(mLayoutManager);
        // The font is loaded from assets each time the view is created and handed to the adapter
        // for drawing the alarm times.
        Typeface tf = Typeface.createFromAsset(getContext().getAssets(), "font/digital.ttf");
        mAdapter = new AlarmsAdapter(
                RealmController.getInstance().getAlarms(),
                getContext(),
                new AlarmsAdapter.AdapterClickInteractions() {
                    @Override
                    public void onCardClick(int pos) {
                        // The editor receives the alarm's id, not the list position.
                        CreateAlertActivity.startActivity(getActivity(),mAdapter.getItem(pos).getId());
                    }

                    @Override
                    public void oTrashClick(int pos) {
                        try{
                            // Deleting by position relies on the adapter's order matching the
                            // order of RealmController's alarms. The results are fetched again
                            // before notifyItemRemoved so that the adapter's count is already one
                            // less. If any step throws, the exception is printed and the later
                            // steps are skipped.
                            RealmController.getInstance().deleteAlarm(pos);
                            mAdapter.setAlarms(RealmController.getInstance().getAlarms());
                            mAdapter.notifyItemRemoved(pos);
                            // The next alarm is rescheduled so the pending alarm and the label
                            // reflect the list without the deleted entry.
                            schedualNext();
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onToggleChanged(long alarmId,boolean isActivated) {
                        // The new state is saved before rescheduling, so that schedualNext sees
                        // it.
                        RealmController.getInstance().updateActivated(alarmId,isActivated);
                        schedualNext();
                    }
                }, tf);
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();
        FloatingActionButton floatingActionButton = view.findViewById(R.id.action_b);
        floatingActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // NEW_ALERT_ID opens the editor for a new alarm rather than an existing id.
                CreateAlertActivity.startActivity(getActivity(),CreateAlertActivity.NEW_ALERT_ID);
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The data is reloaded on each resume, so alarms created or edited in other screens
        // appear.
        RealmResults<Alarm> alarms = RealmController.getInstance().getAlarms();
        mAdapter.setAlarms(alarms);
        long nextAlarm = SuperAlarmManager.getInstance().getNextAlarm();
        // Linear search by id. If the next alarm sits at index 3, the list scrolls to position 3;
        // if no id matches, the scroll position stays as it was.
        for(int i=0;i<alarms.size();i++)
        {
            if(alarms.get(i).getId() == nextAlarm)
            {
                mRecyclerView.scrollToPosition(i);
                break;
            }
        }

        mAdapter.notifyDataSetChanged();
        schedualNext();
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            getActivity().onBackPressed();
        }
        // Every item is reported as handled, including ones other than home.
        return true;
    }

    public void refreshAdapter()
    {
        // Only redraws; it does not fetch alarms again.
        mAdapter.notifyDataSetChanged();
    }

    private void schedualNext() {
        // Schedules the next alarm and shows its time; NO_ALARM_TO_SET shows the
        // no-notifications text instead.
        long nextAlarmTime = SuperAlarmManager.getInstance().scheduleAlarm(getContext(),SuperAlarmManager.getInstance().getNextAlarm());
            if (nextAlarmTime == SuperAlarmManager.NO_ALARM_TO_SET) {
                mTextViewNextAlert.setText(R.string.no_notifications);
            } else {
                // Calendar.MONTH counts from zero, so March is 2 and prints as 03. A time of 7:05
                // on day 5 of March prints as "05/03/<year> - 07:05". The fixed English locale
                // keeps the digits Latin whatever the device locale.
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(nextAlarmTime);
                int year = calendar.get(Calendar.YEAR);
                int month = calendar.get(Calendar.MONTH) + 1;
                int day = calendar.get(Calendar.DAY_OF_MONTH);
                int minute = calendar.get(Calendar.MINUTE);
                int hour = calendar.get(Calendar.HOUR_OF_DAY);
                mTextViewNextAlert.setText(String.format(new Locale("en"), "%02d/%02d/%d - %02d:%02d",day,month,year,hour,minute));

            }
    }



}
