package walking.nackon.com.superalarmmanager.jsonModel;

/**
 * The app's user and its friends, as stored in preferences and exchanged with the server.
 * Two users are the same user when their server ids match.
 */
public class User {
    long id; // assigned by the server, 0 until then
    String name;
    String face; // Facebook id
    String pic;
    String gcm;
    String phoneNumber;
    String allowedWakers; // JSON array of friend ids, "[]" for none

    public User() {
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFace() {
        return face;
    }

    public void setFace(String face) {
        this.face = face;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public void setGcm(String gcm) {
        this.gcm = gcm;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getAllowedWakers() {
        return allowedWakers;
    }

    public void setAllowedWakers(String allowedWakers) {
        this.allowedWakers = allowedWakers;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof User && ((User) o).id == id;
    }

    @Override
    public int hashCode() {
        return (int) (id ^ (id >>> 32));
    }
}
