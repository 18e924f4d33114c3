/*
 * Holds a radio station's name, stream url, logo url and nationality as plain fields. It is built
 * either directly or by copying a RadioStation's four getters in from(). The getters hand the
 * fields back unchanged.
 */
package walking.nackon.com.superalarmmanager.jsonModel;

import walking.nackon.com.superalarmmanager.realmModel.RadioStation;

/**
 * A radio station as the server lists it.
 */
public class StationModel {
    String name;
    String url;
    String thumb;
    String nationality;

    public StationModel(String name, String url, String thumb, String nationality) {
        this.name = name;
        this.url = url;
        this.thumb = thumb;
        this.nationality = nationality;
    }

    /**
     * Reads every field through the station's getters into a new StationModel, so a Realm-managed
     * station yields an unmanaged object; a null station throws NullPointerException.
     */
    public static StationModel from(RadioStation station) {
        return new StationModel(station.getName(), station.getUrl(), station.getThumb(), station.getNationality());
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
