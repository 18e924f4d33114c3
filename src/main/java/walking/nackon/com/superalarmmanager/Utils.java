package walking.nackon.com.superalarmmanager;

import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.ContactsContract;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.util.HashSet;

import walking.nackon.com.superalarmmanager.jsonModel.User;
import walking.nackon.com.superalarmmanager.serialzation.PreferencesCache;

public class Utils {

    /**
     * E.164 country calling codes are prefix-free: 1 and 7 have one digit, these have two and the
     * rest three.
     */
    private static final String COUNTRY_CODE = "^(1|7|2[07]|3[0-469]|4[013-9]|5[1-8]|6[0-6]|8[1246]|9[0-58]|\\d{3})";

    /**
     * Friends find each other by Facebook id or by verified phone number, so a user with neither
     * is not logged in.
     */
    public static boolean isUserLogined() {
        User user = PreferencesCache.getInstance().getUser();
        return user != null && (!TextUtils.isEmpty(user.getFace()) || !TextUtils.isEmpty(user.getPhoneNumber()));
    }

    /**
     * The device contacts' phone numbers in the form verified numbers are stored in.
     */
    public static HashSet<String> getContactList(Context context) {
        HashSet<String> numbers = new HashSet<>();
        Cursor cursor = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER}, null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String number = phoeNumberWithOutCountryCode(cursor.getString(0));
                if (!TextUtils.isEmpty(number)) {
                    numbers.add(number);
                }
            }
            cursor.close();
        }
        return numbers;
    }

    /**
     * The national number without country code or trunk prefix: "+972 52-123-4567" and
     * "052-1234567" both give "521234567".
     */
    public static String phoeNumberWithOutCountryCode(String pn) {
        String number = PhoneNumberUtils.normalizeNumber(pn);
        if (number.startsWith("00")) {
            number = "+" + number.substring(2);
        }
        if (number.startsWith("+")) {
            number = number.substring(1).replaceFirst(COUNTRY_CODE, "");
        }
        return number.replaceFirst("^0+", "");
    }

    public static void hideKeyboard(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static boolean isWiFiConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return wifi != null && wifi.isConnected();
    }
}
