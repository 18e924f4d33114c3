package walking.nackon.com.superalarmmanager.network;

/**
 * The server's error body ({"message": ...}), thrown in place of the RetrofitError.
 */
public class ErrorRetro extends Exception {
    String message;

    @Override
    public String getMessage() {
        return message;
    }
}
