package walking.nackon.com.superalarmmanager.realmModel;

import io.realm.RealmObject;

/**
 * A radio station an alarm plays, as picked in RadioSearchActivity.
 */
public class RadioStation extends RealmObject {

    private String name;

    // the stream url
    private String url;

    // the logo url
    private String thumb;

    private String nationality;

    public RadioStation() {

    }

    public RadioStation(String name, String url, String thumb, String nationality) {
        this.name = name;
        this.url = url;
        this.thumb = thumb;
        this.nationality = nationality;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public String getThumb() {
        return thumb;
    }

    public String getNationality() {
        return nationality;
    }
}
