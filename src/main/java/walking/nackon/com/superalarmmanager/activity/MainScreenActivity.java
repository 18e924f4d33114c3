/*
 * Hosts the main ViewPager, filled by AppPagerAdapter with a dot TabLayout, and picks the page to
 * show when the screen resumes. On create it saves the user if Utils.isUserLogined is false. It
 * also gives the pages a listener so the clock fragment can refresh the alarms page or jump to
 * page 1, and it schedules SuperAlarmManager's next alarm. bringToFront starts the screen with a
 * flag asking for the first page; onCreate or onNewIntent reads the flag and onResume acts on it
 * once.
 */
package walking.nackon.com.superalarmmanager.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;

import walking.nackon.com.superalarmmanager.R;
import walking.nackon.com.superalarmmanager.SuperAlarmManager;
import walking.nackon.com.superalarmmanager.Utils;
import walking.nackon.com.superalarmmanager.adapters.AppPagerAdapter;
import walking.nackon.com.superalarmmanager.fragment.MainClockFragment;
import walking.nackon.com.superalarmmanager.network.SaveUser;
import walking.nackon.com.superalarmmanager.serialzation.RealmController;

public class MainScreenActivity extends FragmentActivity implements ViewPager.OnPageChangeListener {

    private static final String ROLL_TO_CLOCK = "role_to_page";
    ViewPager mPager;
    private AppPagerAdapter mPagerAdapter;
    /**
     * Set from the ROLL_TO_CLOCK extra of the latest intent and cleared after each onResume.
     */
    private boolean shouldShowClock;
    /**
     * True only between onCreate and the first onResume that follows.
     */
    private boolean created;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_screen);
        created = true;

        if (!Utils.isUserLogined())
            SaveUser.saveUser(this, false);

        mPager = findViewById(R.id.viewpager);
        shouldShowClock = getIntent().getBooleanExtra(ROLL_TO_CLOCK, false);
        MainClockFragment.OnCreateTaskListener listener = new MainClockFragment.OnCreateTaskListener() {
            @Override
            public void onColorChangedListener() {
                mPagerAdapter.refreshAlarmsAdapter();
            }

            @Override
            public void onCreateTaskCalled() {
                // Creating a task moves the pager to page 1.
                mPager.setCurrentItem(1);
            }
        };
        mPagerAdapter = new AppPagerAdapter(getSupportFragmentManager(), this, listener);
        mPager.setAdapter(mPagerAdapter);
        final TabLayout tabLayout = findViewById(R.id.tabDots);
        tabLayout.setupWithViewPager(mPager, true);
        // Keeps up to three pages on each side of the current one alive, so the pages are not
        // rebuilt while swiping.
        mPager.setOffscreenPageLimit(3);
        scheduleAlarm();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        shouldShowClock = intent.getBooleanExtra(ROLL_TO_CLOCK, false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The page is chosen only on the first resume after creation or when the first page was
        // asked for. Example: a fresh start with two stored alarms lands on page 1, while
        // bringToFront(context, true) lands on page 0. Other resumes keep the current page because
        // both flags are cleared below.
        if (created || shouldShowClock) {
            if (RealmController.getInstance().getAlarms().size() > 0 && !shouldShowClock)
                mPager.setCurrentItem(1);
            else
                mPager.setCurrentItem(0);
        }
        created = false;
        shouldShowClock = false;
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops every listener held by the SuperAlarmManager singleton when this screen goes away.
        SuperAlarmManager.getInstance().clearListeners();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    void scheduleAlarm() {
        // Hands whatever getNextAlarm returns to scheduleAlarm, so the schedule is refreshed each
        // time the screen is created.
        SuperAlarmManager.getInstance().scheduleAlarm(this, SuperAlarmManager.getInstance().getNextAlarm());
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    public static void bringToFront(Context context) {
        bringToFront(context, false);
    }

    public static void bringToFront(Context context, boolean shouldShowClock) {
        Intent intent = new Intent(context, MainScreenActivity.class);
        intent.putExtra(ROLL_TO_CLOCK, shouldShowClock);
        context.startActivity(intent);
    }

}
