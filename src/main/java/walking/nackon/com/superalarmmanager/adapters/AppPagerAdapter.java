/*
 * Supplies a three-page ViewPager with a clock page, the alarm list and the friends page, building
 * each fragment on demand in getItem. It keeps the alarm list fragment it built so
 * refreshAlarmsAdapter can forward a refresh to it, and records the last position it built.
 */
package walking.nackon.com.superalarmmanager.adapters;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import walking.nackon.com.superalarmmanager.fragment.AlarmsListFragment;
import walking.nackon.com.superalarmmanager.fragment.FriendsFragment;
import walking.nackon.com.superalarmmanager.fragment.MainClockFragment;

public class AppPagerAdapter extends FragmentPagerAdapter {
    final int PAGE_COUNT = 3;
    private String tabTitles[] = new String[]{"Alarm Clock", "Timer", "Stop Watch"};
    private int currentPosission;
    private AlarmsListFragment mAlarmsListFragment;
    private MainClockFragment.OnCreateTaskListener mOnCreateTaskListener;

    public AppPagerAdapter(FragmentManager fm, Context context, MainClockFragment.OnCreateTaskListener onCreateTaskListener) {
        super(fm);
        mOnCreateTaskListener = onCreateTaskListener;
    }

    @Override
    public int getCount() {
        return PAGE_COUNT;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment;
        // FragmentPagerAdapter calls getItem only when a page's fragment must be created, so this
        // holds the last page built, not necessarily the one on screen.
        currentPosission = position;

        if (position == 0) {
            fragment = MainClockFragment.newInstance(mOnCreateTaskListener);
        } else if (position == 1) {
            // Stored so refreshAlarmsAdapter can reach the list; it stays null until page 1 is
            // first created.
            fragment = mAlarmsListFragment = AlarmsListFragment.newInstance();
        } else if (position == 2) {
            fragment = FriendsFragment.newInstance();
        } else {
            //not handled
            fragment = MainClockFragment.newInstance(mOnCreateTaskListener);
        }

        return fragment;
    }


    @Override
    public CharSequence getPageTitle(int position) {
        // Returning null gives every page no title.
        return null;
    }

    public int getCurrentPosission() {
        return currentPosission;
    }

    public void refreshAlarmsAdapter() {
        if (mAlarmsListFragment != null) mAlarmsListFragment.refreshAdapter();
    }
}
