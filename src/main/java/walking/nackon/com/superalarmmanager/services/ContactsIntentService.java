/*
 * Reads the contact list on an IntentService worker thread. startContactsUpdate queues an intent,
 * and onHandleIntent stores Utils.getContactList's result in PreferencesCache, ignoring the
 * intent's contents.
 */
package walking.nackon.com.superalarmmanager.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.Nullable;

import walking.nackon.com.superalarmmanager.Utils;
import walking.nackon.com.superalarmmanager.serialzation.PreferencesCache;

/**
 * Reads the device contacts' phone numbers and caches them for finding friends.
 */
public class ContactsIntentService extends IntentService {

    public ContactsIntentService() {
        super(ContactsIntentService.class.getSimpleName());
    }

    /**
     * Each call queues one more run, and IntentService handles them one after another, so repeated
     * calls each rewrite the cached contacts.
     */
    public static void startContactsUpdate(Context context) {
        context.startService(new Intent(context, ContactsIntentService.class));
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        PreferencesCache.getInstance().setContacts(Utils.getContactList(this));
    }
}
