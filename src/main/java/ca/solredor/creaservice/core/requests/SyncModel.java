/*
 * Sends field changes of the signed-in consumer to the account service and reports the outcome on
 * the default EventBus. Subclasses call sync with one field or with several pairs. The guest
 * checks run first, then an IdsSetAccountInfoRequest carries the pairs, and its success and error
 * listeners each post a SyncEvent listing the field names that were sent. Results arrive
 * asynchronously, so callers learn of them by subscribing to SyncEvent.
 */
package ca.solredor.creaservice.core.requests;

import android.content.Context;
import android.support.v4.util.Pair;
import android.util.Log;

import ca.solredor.creaservice.core.CreaLoginManager;
import ca.solredor.creaservice.core.model.events.CreaEvent;
import ca.solredor.creaservice.core.responses.SyncResponse;

import com.orhanobut.logger.Logger;
import com.lanneto.joomo.api.APIResponseErrorListener;
import com.lanneto.joomo.api.APIResponseListener;
import com.lanneto.joomo.parser.JsonParser;

import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public abstract class SyncModel {


    protected void sync(Context context, String field, Object obj) {

        // Any exception from the login manager lookup or the send, such as one from a null
        // consumer, is caught and printed rather than thrown.
        try {

            //If the user is a guest, do not sync
            if (!CreaLoginManager.getInstance(context).getConsumer().isGuest()) {

                String GigyaUID = CreaLoginManager.getInstance(context).getGigyaUID();

                sync(context, GigyaUID, field, obj);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    protected void sync(Context context, String UID, String field, Object obj) {
        // Wraps the single field in a one-element array; Java cannot create generic arrays, so a
        // raw Pair array is used.
        sync(context, UID, new Pair[]{new Pair<>(field, obj)});
    }

    protected void sync(Context context, String UID, Pair<String, Object>[] pairs) {

        //Do not sync guest accounts
        if (UID.equals("CREA_GUEST")) {
            // This overload checks the UID value itself, so callers who pass a UID directly are
            // also covered. A null UID throws here.
            return;
        }

        IdsSetAccountInfoRequest idsSyncRequest = new IdsSetAccountInfoRequest();
        idsSyncRequest.changeDataParams(UID, pairs);

        // The field names are copied before the asynchronous call so each listener can report
        // which fields the outcome belongs to.
        final String[] savedFields = new String[pairs.length];
        for (int i = 0; i < savedFields.length; ++i) {
            savedFields[i] = pairs[i].first;
        }

        idsSyncRequest.request(null, new APIResponseListener() {
            @Override
            public void onResponse(String response) {

                Logger.json(response);

                JsonParser parser = new JsonParser(SyncResponse.class);

                try {
                    final SyncResponse responseObj = (SyncResponse) parser.parse(response);

                    // Only an errorCode id of 200 counts as success. A null response or a missing
                    // errorCode falls through to failure.
                    if (responseObj != null && responseObj.errorCode != null && responseObj.errorCode.id == 200) {
                        // Inside the anonymous listener, this refers to the listener, so the
                        // listener is the event's sender, not the SyncModel.
                        EventBus.getDefault().post(new SyncEvent(this, SyncEvent.CODE_SYNC_SUCCESS, "", savedFields));
                    } else {
                        String description = (responseObj != null && responseObj.errorCode != null)
                                ? responseObj.errorCode.description : "Invalid sync response";
                        EventBus.getDefault().post(new SyncEvent(this, SyncEvent.CODE_SYNC_FAILED, description, savedFields));
                    }

                } catch (Exception e) {
                    EventBus.getDefault().post(new SyncEvent(this, SyncEvent.CODE_SYNC_FAILED, e.getMessage(), savedFields));
                }
            }
        }, new APIResponseErrorListener() {
            @Override
            public void onError(boolean isHandledGlobally, String msg, int errorCode, String response) {

                Log.i(this.getClass().getSimpleName(), "sync errorMsg:"+msg+", errorCode:"+errorCode);

                EventBus.getDefault().post(new SyncEvent(this, SyncEvent.CODE_SYNC_FAILED, msg, savedFields));

            }
        }, null);
    }

    public static class SyncEvent extends CreaEvent {

        public static final int CODE_SYNC_SUCCESS = 0;
        public static final int CODE_SYNC_FAILED = -1;

        private List<String> savedFields;

        public SyncEvent(Object sender, int code, String message, String... savedFields) {
            super(sender, code, message);

            // Arrays.asList gives a fixed-size list over the passed array, so adding to or
            // removing from it throws.
            this.savedFields = Arrays.asList(savedFields);
        }

        public List<String> getSavedFieldName() {
            return savedFields;
        }
    }

}
