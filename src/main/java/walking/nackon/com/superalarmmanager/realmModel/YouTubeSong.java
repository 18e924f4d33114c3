package walking.nackon.com.superalarmmanager.realmModel;

import io.realm.RealmObject;

/**
 * A YouTube video an alarm plays, as picked in YouTubeSearchActivity.
 */
public class YouTubeSong extends RealmObject {

    private String name;
    private String youtubeId;
    private String thumbUrl;

    // the user who added the song, 0 until set
    private long creatorId;

    public YouTubeSong() {

    }

    public YouTubeSong(String name, String youtubeId, String thumbUrl) {
        this.name = name;
        this.youtubeId = youtubeId;
        this.thumbUrl = thumbUrl;
    }

    public String getName() {
        return name;
    }

    public String getYoutubeId() {
        return youtubeId;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }

    public long getCreatorId() {
        return creatorId;
    }

    public void setCreatorId(long creatorId) {
        this.creatorId = creatorId;
    }
}
