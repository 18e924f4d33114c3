package walking.nackon.com.superalarmmanager.activity;

import android.app.Activity;
import android.content.Intent;

import walking.nackon.com.superalarmmanager.R;

/**
 * Searches YouTube for a song and returns youtubeId, songName and thumbNailUrl. Placeholder: only
 * its start is in place so far.
 */
public class YouTubeSearchActivity extends Activity {

    public static void startActivityForResult(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, YouTubeSearchActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        activity.startActivityForResult(intent, requestCode);
        activity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }
}
