/*
 * Robolectric tests that launch MainScreenActivity from its launcher intent and check the clock
 * page, which is page 0 of the ViewPager. They cover the clock digits, the date and the countdown
 * text, the overlay that follows a light sensor, the edit and colour buttons, and the layout after
 * rotation. Shared helpers launch the activity, advance the paused main looper by a given time,
 * look up pages by tag, and read text or colours from views. The first test starts StandInServer,
 * and the class stops it after all tests have run.
 */
package walking.nackon.com.superalarmmanager.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.Date;

import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import io.realm.RealmList;
import walking.nackon.com.superalarmmanager.AppStartTest;
import walking.nackon.com.superalarmmanager.Dialogs.DialogPicker;
import walking.nackon.com.superalarmmanager.R;
import walking.nackon.com.superalarmmanager.SuperAlarmManager;
import walking.nackon.com.superalarmmanager.activity.CreateAlertActivity;
import walking.nackon.com.superalarmmanager.activity.MainScreenActivity;
import walking.nackon.com.superalarmmanager.customView.ClockView;
import walking.nackon.com.superalarmmanager.realmModel.Alarm;
import walking.nackon.com.superalarmmanager.realmModel.YouTubeSong;
import walking.nackon.com.superalarmmanager.serialzation.PreferencesCache;
import walking.nackon.com.superalarmmanager.serialzation.RealmController;
import walking.nackon.com.superalarmmanager.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class MainClockFragmentTest {

    @AfterClass
    public static void stopServer() throws Exception {
        // Reaches the server through start(), as the tests do, so it is stopped whichever test
        // last left it running.
        StandInServer.start().stop();
    }

    private static ActivityController<MainScreenActivity> launch() {
        Context app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // setup() runs create, start and resume and makes the activity visible; the idle(0) after
        // it runs tasks already posted to the main looper, so the pager's pages are attached
        // before any lookup.
        ActivityController<MainScreenActivity> controller = Robolectric.buildActivity(MainScreenActivity.class, intent).setup();
        idle(0);
        return controller;
    }

    private static void idle(long millis) {
        // Moves the paused looper's clock forward by millis and runs every task due in that time;
        // with 0 it runs only tasks that are already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static Fragment page(MainScreenActivity activity, int page) {
        // Uses the tag format "android:switcher:<viewId>:<position>" that a FragmentPagerAdapter
        // gives its pages; the result is null if that page has not been created.
        return activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + page);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String digits(View clock) {
        // Joins the four single-digit views into HH:mm, so "0", "7", "0" and "5" give "07:05".
        return text(clock, R.id.clock_text_hour_left) + text(clock, R.id.clock_text_hour_right) + ":"
                + text(clock, R.id.clock_text_minute_left) + text(clock, R.id.clock_text_minute_right);
    }

    private static int colour(View root, int id) {
        View view = root.findViewById(id);
        // An ImageView's colour is read from its PorterDuffColorFilter tint, any other view's from
        // its text colour; an ImageView with no filter or another filter type makes this throw.
        return view instanceof ImageView ? ((PorterDuffColorFilter) ((ImageView) view).getColorFilter()).getColor()
                : ((TextView) view).getCurrentTextColor();
    }

    // opens DialogPicker with the given click and picks its swatch at position i
    private static int pick(MainScreenActivity activity, Runnable open, int i) {
        open.run();
        idle(0);
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            // The isShowing check skips a picker fragment whose dialog is no longer shown, such as
            // one left over from an earlier pick.
            if (f instanceof DialogPicker && ((DialogPicker) f).getDialog().isShowing()) {
                // The swatches must be direct children of the picker's root view, so i counts from
                // its first child.
                View swatch = ((ViewGroup) f.getView()).getChildAt(i);
                swatch.performClick();
                // Two seconds let the colour change and any animation finish before the views are
                // read.
                idle(2000);
                // The swatch's tag holds its colour int, which the caller compares with the
                // colours the views now show.
                return (Integer) swatch.getTag();
            }
        }
        throw new AssertionError("no colour picker shown");
    }

    private static void light(SensorManager sensors, Sensor sensor, float lux) {
        // Sends a one-value event, the lux reading, to every listener registered with the shadow
        // manager, then waits 2 s for the overlay fade.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(sensor).setValues(new float[]{lux}).build());
        idle(2000);
    }

    @Test
    public void clockPageShowsTimeCountdownAndColour() throws Exception {
        StandInServer.start();
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        // The light sensor is added before launch so that the page can find it and register a
        // listener.
        Sensor lightSensor = ShadowSensor.newInstance(Sensor.TYPE_LIGHT);
        shadowOf(sensors).addSensor(lightSensor);
        // The time is read before launch and again in the assertion, so the check passes even if
        // the minute turns during launch.
        String before = new SimpleDateFormat("HH:mm").format(new Date());
        ActivityController<MainScreenActivity> controller = launch();
        final MainScreenActivity activity = controller.get();
        final View clockPage = page(activity, 0).getView();
        final ClockView clock = (ClockView) clockPage.findViewById(R.id.clock_view_main);
        String shown = digits(clock);
        assertTrue(shown, shown.equals(before) || shown.equals(new SimpleDateFormat("HH:mm").format(new Date())));
        assertTrue(text(clockPage, R.id.date).contains(DateUtils.formatDateTime(activity, System.currentTimeMillis(), DateUtils.FORMAT_SHOW_DATE)));
        assertEquals("No alarm set", text(clockPage, R.id.next_alarm));
        AppStartTest.runStartedServices(); // SaveUser registers the user the alarm cards read

        // bright room: the black overlay fades to 0.15, dark room: back to 0.88
        light(sensors, lightSensor, 300);
        // 0.15 × 255 = 38.25, which truncates to alpha 38.
        assertEquals(38, Color.alpha(((ColorDrawable) clockPage.findViewById(R.id.animated_background).getBackground()).getColor()));
        light(sensors, lightSensor, 3);
        // 0.88 × 255 = 224.4, which gives alpha 224.
        assertEquals(224, Color.alpha(((ColorDrawable) clockPage.findViewById(R.id.animated_background).getBackground()).getColor()));

        // no alarm: the edit button turns to the alarms page
        ViewPager pager = (ViewPager) activity.findViewById(R.id.viewpager);
        clockPage.findViewById(R.id.editAlarmImageView).performClick();
        // Page 1 of the pager is the alarms page.
        assertEquals(1, pager.getCurrentItem());

        // an alarm in 90 minutes, stored and scheduled as the app does: the countdown follows
        Calendar at = Calendar.getInstance();
        // Calendar carries the hour and the day over, so a time near midnight still lands 90
        // minutes ahead.
        at.add(Calendar.MINUTE, 90);
        Alarm alarm = new Alarm();
        alarm.setYoutubeSongs(new RealmList<YouTubeSong>());
        // alarm is the object that gets stored, and updated carries the values given to
        // createOrUpdateAlarm, following the app's editor.
        Alarm updated = new Alarm();
        updated.setAlarmName("Work");
        updated.setHour(at.get(Calendar.HOUR_OF_DAY));
        updated.setMinute(at.get(Calendar.MINUTE));
        updated.setActivated(true);
        updated.setSoundType(2);
        // Days and wakers are kept as JSON array text; "[]" stores none.
        updated.setDays("[]");
        updated.setWakers("[]");
        // This needs the user saved by the services run above; without it getUser() has no
        // registered id.
        updated.setCreatorId(PreferencesCache.getInstance().getUser().getId());
        RealmController.getInstance().createOrUpdateAlarm(alarm, updated, false);
        SuperAlarmManager manager = SuperAlarmManager.getInstance();
        long alarmId = manager.getNextAlarm();
        // The time before scheduling is kept so that, if the page read the clock early, the
        // expected countdown can be taken from it instead.
        long asked = System.currentTimeMillis();
        long due = manager.scheduleAlarm(activity, alarmId);
        long left = due - System.currentTimeMillis();
        // the page read the clock in between, maybe just before a second turned
        if (!text(clockPage, R.id.next_alarm).endsWith(String.format("%02d seconds", left / 1000 % 60))) left = due - asked;
        // Example: left = 5,370,500 ms gives 5370500 / 60000 % 60 = 29 minutes and 5370500 / 1000
        // % 60 = 30 seconds, which shows as "01 hours, 29 minutes, 30 seconds".
        assertEquals(String.format("01 hours, %02d minutes, %02d seconds", left / 60000 % 60, left / 1000 % 60),
                text(clockPage, R.id.next_alarm));
        idle(1500); // the timer ticks each second
        // After 1.5 s the text shows exactly one tick fewer, so 1000 is taken off rather than
        // 1500.
        left -= 1000;
        assertEquals(String.format("01 hours, %02d minutes, %02d seconds", left / 60000 % 60, left / 1000 % 60),
                text(clockPage, R.id.next_alarm));

        // with an alarm the edit button opens it in the editor
        clockPage.findViewById(R.id.editAlarmImageView).performClick();
        Intent edit = shadowOf(activity).getNextStartedActivity();
        assertEquals(CreateAlertActivity.class.getName(), edit.getComponent().getClassName());
        // The default of 0 makes the assertion fail if the editor intent carries no alarm id.
        assertEquals(alarmId, edit.getLongExtra(CreateAlertActivity.ALARMS_EXTRA, 0));
        controller.pause().resume(); // back from the editor
        idle(0);

        // the colour button and a long press open the picker; the colour goes to the clock, its
        // widgets, the stored setting and the alarm cards
        int red = pick(activity, new Runnable() {
            public void run() {
                clockPage.findViewById(R.id.color_picker_button).performClick();
            }
        }, 2);
        // The list covers both kinds of view the colour reaches: digit and label TextViews, and
        // the tinted ImageView buttons.
        for (int id : new int[]{R.id.clock_text_hour_left, R.id.clock_text_minute_right, R.id.date, R.id.next_alarm,
                R.id.next_alarm_text_desc, R.id.editAlarmImageView, R.id.color_picker_button}) {
            assertEquals(red, colour(clockPage, id));
        }
        assertEquals(red, PreferencesCache.getInstance().getClockColor());
        // Child 0 of the alarm list is the card for the one stored alarm, "Work".
        View card = ((RecyclerView) page(activity, 1).getView().findViewById(R.id.alarm_list)).getChildAt(0);
        assertEquals("Work", text(card, R.id.alarm_name));
        assertEquals(red, colour(card, R.id.clock_text_hour_left));

        int white = pick(activity, new Runnable() {
            public void run() {
                // A long press on the clock opens the same picker as the colour button.
                clock.performLongClick();
            }
        }, 1);
        assertEquals(white, colour(clockPage, R.id.clock_text_minute_left));
        assertEquals(white, PreferencesCache.getInstance().getClockColor());

        // the clock's own light listener: a second call replaces the first, the closed screen drops it
        clock.changeByLight(activity);
        clock.changeByLight(activity);
        // Two listeners are left: the page's own and the clock's. Had the second call added a
        // listener instead of replacing one, there would be three.
        assertEquals(2, shadowOf(sensors).getListeners().size());
        controller.pause().stop().destroy();
        // Destroying the activity must unregister every light listener.
        assertTrue(shadowOf(sensors).getListeners().isEmpty());
    }

    @Test
    public void countdownTextHasDaysOnlyFromOneDayAndClockTakesEachDigit() {
        MainScreenActivity activity = launch().get();
        MainClockFragment fragment = (MainClockFragment) page(activity, 0);
        // 90,061,000 ms is 1 day + 1 h + 1 min + 1 s; 7 days less 1 ms shows 06 days 23:59:59
        // because milliseconds are dropped; 86,399,999 ms is 1 ms short of a day, so there is no
        // days part; 3,723,000 ms is 1 h 2 min 3 s; 999 ms shows all zeros.
        long[] millis = {90061000L, 7 * 86400000L - 1, 86399999L, 3723000L, 999L};
        String[] shown = {"01 days, 01 hours, 01 minutes, 01 seconds", "06 days, 23 hours, 59 minutes, 59 seconds",
                "23 hours, 59 minutes, 59 seconds", "01 hours, 02 minutes, 03 seconds", "00 hours, 00 minutes, 00 seconds"};
        for (int i = 0; i < millis.length; i++) {
            fragment.setTextByMillis(millis[i]);
            assertEquals(shown[i], text(fragment.getView(), R.id.next_alarm));
        }

        // A standalone ClockView checks setClock apart from any page.
        ClockView clock = new ClockView(activity);
        for (String time : new String[]{"07:05", "23:59"}) {
            clock.setClock(time);
            assertEquals(time, digits(clock));
        }
        // background_Mm keeps "8" whatever time is set.
        assertEquals("8", text(clock, R.id.background_Mm));
    }

    @Test
    public void turnedScreenRelaysOutTheClockPageAndKeepsItsLinks() {
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        // Adding the sensor lets the rotated page register a light listener, which the pause below
        // must remove.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_LIGHT));
        ActivityController<MainScreenActivity> controller = launch();
        // "+land" adds the landscape qualifier to the current ones, and configurationChange
        // recreates the activity with it.
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange();
        idle(0);
        controller.pause(); // the turned page's one light listener stops
        assertTrue(shadowOf(sensors).getListeners().isEmpty());
        controller.resume();
        // After configurationChange, get() returns the recreated activity, not the one launched
        // first.
        MainScreenActivity activity = controller.get();
        View clockPage = page(activity, 0).getView();
        TextView digit = (TextView) clockPage.findViewById(R.id.clock_text_minute_right);
        // Math.round(470 / 2.1f) = 224, and the digit's text size must lie within 0.5 px of it.
        assertEquals(Math.round(470 / 2.1f), digit.getTextSize(), 0.5f);
        // Even at the larger size, each digit view holds a single character.
        assertEquals(1, digit.getText().length());
        clockPage.findViewById(R.id.editAlarmImageView).performClick();
        assertEquals(1, ((ViewPager) activity.findViewById(R.id.viewpager)).getCurrentItem());

        // taken off the screen, the page hears no more of the next alarm
        activity.getSupportFragmentManager().beginTransaction().remove(page(activity, 0)).commitNow();
        // No assertion follows, so the test only needs scheduling to complete without throwing
        // once the page is removed.
        SuperAlarmManager.getInstance().scheduleAlarm(activity, SuperAlarmManager.getInstance().getNextAlarm());
    }
}
