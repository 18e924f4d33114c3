/*
 * Boots the app under Robolectric through its manifest launcher, then moves the ViewPager across
 * its three pages. For each page it prints the visible texts and saves a PNG of the whole window.
 * runStartedServices is shared with other tests: it drains the services the app asked to start and
 * runs each IntentService inline, so work the app hands to services finishes before any assertion.
 * The server is started once before the class and stopped once after it.
 */
package walking.nackon.com.superalarmmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.IntentService;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import walking.nackon.com.superalarmmanager.server.StandInServer;

/**
 * The app's start, as Android does it: the manifest's Application, then its launcher activity.
 * Prints the texts of each of the three pages and writes a screenshot of each into target/.
 * The README's start command runs this class.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {

    /** Runs the services the app started, as Android would. */
    public static void runStartedServices() throws Exception {
        // Polls Robolectric's record of started-service intents until it is empty; services
        // started while one is being handled join the same queue, so the loop runs them too.
        Application app = RuntimeEnvironment.getApplication();
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            Class<?> service = Class.forName(intent.getComponent().getClassName());
            // Only IntentService subclasses are run; any other service intent is taken off the
            // queue and dropped.
            if (IntentService.class.isAssignableFrom(service)) {
                // handleIntent calls onHandleIntent on the test thread, so its effects are in
                // place when this method returns.
                Robolectric.buildIntentService(service.asSubclass(IntentService.class), intent).create().handleIntent();
            }
        }
    }

    /** The stand-in server is up before the app starts. */
    @BeforeClass
    public static void startServer() throws Exception {
        StandInServer.start();
    }

    @AfterClass
    public static void stopServer() throws Exception {
        StandInServer.start().stop();
    }

    @Test
    public void launcherShowsClockAlarmsAndFriendsPages() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The package manager supplies the launcher intent, so the test follows whatever activity
        // the manifest marks as launcher rather than a fixed class.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        // Runs the work the activity posted to the main thread while starting, before the services
        // it started are run.
        shadowOf(Looper.getMainLooper()).idle();
        runStartedServices();

        ViewPager pager = (ViewPager) activity.findViewById(R.id.viewpager);
        assertEquals(3, pager.getAdapter().getCount());
        String[] names = {"clock", "alarms", "friends"};
        for (int page = 0; page < 3; page++) {
            pager.setCurrentItem(page, false);
            shadowOf(Looper.getMainLooper()).idle();
            // Finds each page's fragment by the tag a FragmentPagerAdapter gives position page;
            // the non-smooth setCurrentItem followed by idle ensures that page's fragment exists
            // by then.
            View view = ((FragmentActivity) activity).getSupportFragmentManager()
                    .findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + page).getView();
            assertNotNull(view);
            StringBuilder texts = new StringBuilder();
            collectTexts(view, texts);
            System.out.println("== " + names[page] + " page:" + texts);
            View root = activity.getWindow().getDecorView();
            // The bitmap takes the decor view's laid-out size, and with NATIVE graphics mode the
            // draw produces real pixels.
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            // target/ must already exist, or FileOutputStream throws FileNotFoundException and the
            // test fails.
            try (FileOutputStream out = new FileOutputStream("target/page-" + names[page] + ".png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
    }

    private static void collectTexts(View view, StringBuilder texts) {
        // Walks depth-first. isShown is false for a hidden view or one with a hidden ancestor, so
        // a hidden branch is skipped whole; a page whose shown labels are a then b prints as " [a]
        // [b]".
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append(" [").append(((TextView) view).getText()).append(']');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
