/*
 * Resends queued WakerData entries to the server on a worker thread. Each entry that
 * NetworkManager accepts without throwing is dropped, and the remaining entries are saved back to
 * PreferencesCache for a later run. sendUpdate starts the service.
 */
package walking.nackon.com.superalarmmanager.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.Nullable;

import java.util.ArrayList;
import java.util.Iterator;

import walking.nackon.com.superalarmmanager.jsonModel.WakerData;
import walking.nackon.com.superalarmmanager.network.NetworkManager;
import walking.nackon.com.superalarmmanager.serialzation.PreferencesCache;

public class UpdateWakerDataIntentService extends IntentService {

    public UpdateWakerDataIntentService() {
        super(UpdateWakerDataIntentService.class.getSimpleName());
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        ArrayList<WakerData> wakerDataToSend=PreferencesCache.getInstance().getWakerDataToSend();
        // Removing through the iterator lets sent entries leave the list while it is being walked.
        for(Iterator<WakerData> iterator = wakerDataToSend.iterator(); iterator.hasNext();){
            WakerData wakerData = iterator.next();
            try{
                NetworkManager.updateWakerDataOnServer(wakerData);
                iterator.remove();
            }catch (Exception e){
                // keep the entry so it is sent on a later update
            }
        }
        // The whole list is written back and is empty when every entry was sent.
        PreferencesCache.getInstance().setWakerDataToSend(wakerDataToSend);
    }


    public static void sendUpdate(Context context){
        Intent intent = new Intent(context,UpdateWakerDataIntentService.class);
        context.startService(intent);
    }
}
