/*
 * Keeps the stored current Consumer in step with guest data, the remote account and cached photos,
 * and reports outcomes as events on the default EventBus. syncFromNetwork fetches account info for
 * a non-guest consumer, keeps the locally stored user id and listings, saves the result, refreshes
 * the current instance and then calls syncToLegacy. syncToLegacy refreshes the realtor photo
 * cache, then the favourites photo cache, and only then saves the instance and posts success.
 * migrateGuestIntoConsumer merges the current guest into a given consumer. The two nested event
 * classes carry the results, with -1 for failure and 0 for success.
 */
package ca.solredor.creaservice.core;

import android.content.Context;

import ca.solredor.creaservice.core.Database.DatabaseUtils;
import ca.solredor.creaservice.core.model.events.CreaEvent;
import ca.solredor.creaservice.core.model.social.AccountInfoResponse;
import ca.solredor.creaservice.core.model.social.Consumer;
import ca.solredor.creaservice.core.model.social.User;
import ca.solredor.creaservice.core.requests.GetAccountInfoRequest;

import com.orhanobut.logger.Logger;
import com.lanneto.joomo.api.APIResponseErrorListener;
import com.lanneto.joomo.api.APIResponseListener;
import com.lanneto.joomo.parser.JsonParser;

import org.greenrobot.eventbus.EventBus;

/**
 * A helping class to keep Consumer in sync with the legacy class
 */
public class SyncHelper {
    private static final String TAG = "SyncHelper";


    /**
     * Acts only when the stored current consumer is a guest, the target is non-null and both have
     * a user; in every other case it returns without merging or posting anything.
     */
    public static void migrateGuestIntoConsumer(Context mContext, Consumer consumer, String gigyaUID) {
        //get current consumer first
        Consumer guestOne = Consumer.getCurrent(mContext);
        if (guestOne.isGuest()){
            if (consumer != null) {
                if (guestOne.user != null && consumer.user != null) {
                    consumer.mergeModels(mContext, guestOne, gigyaUID);
                }
            }
        }
    }

    /**
     * Synchronize the data from Consumer into the legacy class
     */

    public static void syncToLegacy(final Context mContext) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final Consumer consumer = Consumer.getCurrent(mContext);

                    // The steps are chained through callbacks: the favourites update starts only
                    // when the realtor update completes, and the save runs only after both.
                    consumer.updateRealtorPhotoCache(mContext, new Runnable() {
                        @Override
                        public void run() {
                            consumer.updateFavouritesPhotoCache(mContext, new Runnable() {
                                @Override
                                public void run() {
                                    //save the updated one
                                    Consumer.updateInstance(mContext);
                                    // Success carries the consumer read at the start of the chain,
                                    // with an empty message.
                                    EventBus.getDefault().post(new ConsumerUpdateToLegacyEvent(consumer, ConsumerUpdateToLegacyEvent.CODE_SUCCESS, ""));
                                }
                            });
                        }
                    });
                } catch (Exception e) {
                    // An exception raised inside the try block posts failure with a null payload
                    // and the exception's message.
                    EventBus.getDefault().post(new ConsumerUpdateToLegacyEvent(null, ConsumerUpdateToLegacyEvent.CODE_FAILURE, e.getMessage()));
                }
            }
        }).run();
    }

    /**
     * Synchronize the data from remote API into Consumer
     */
    public static void syncFromNetwork(final Context mContext) {
        //get current consumer first
        Consumer current = Consumer.getCurrent(mContext);
        // Guests are skipped, and no event is posted for them.
        if (!current.isGuest()) {
            final GetAccountInfoRequest request = new GetAccountInfoRequest();
            // Captured before the request so the callback uses this UID even if the current
            // consumer changes meanwhile.
            final String UID = current.gigyaUID;
            request.setPostParameters(UID);
            request.request(null, new APIResponseListener() {
                @Override
                public void onResponse(String s) {

                    Logger.json(s);
                    JsonParser parser = new JsonParser(AccountInfoResponse.class);
                    try {
                        AccountInfoResponse accountInfoResponse = (AccountInfoResponse) parser.parse(s);
                        // Success needs all four: a parsed response, an error code present, an id
                        // of 200, and a consumer in the body.
                        if (accountInfoResponse != null && accountInfoResponse.errorCode != null && accountInfoResponse.errorCode.id == 200 && accountInfoResponse.consumer != null) {
                            // A missing or empty server UID counts as failure and forwards the
                            // server's error description.
                            if (accountInfoResponse.consumer.UID != null && accountInfoResponse.consumer.UID.length() > 0) {
                                // The local UID overwrites the response's gigyaUID, so the stored
                                // record keeps the same key used for the lookup below.
                                accountInfoResponse.consumer.gigyaUID = UID;
                                accountInfoResponse.consumer.isCurrent = true;
                                //keep the locally stored user id and listings, then persist the consumer
                                User user = DatabaseUtils.getUserForParentId(mContext, accountInfoResponse.consumer.gigyaUID);

                                // The local user id and listings replace the server's, so a server
                                // reply cannot drop listings kept on the device; a null lookup
                                // result throws here and ends in the catch below.
                                accountInfoResponse.consumer.user.id = user.id;
                                accountInfoResponse.consumer.user.Listings.clear();
                                accountInfoResponse.consumer.user.Listings.addAll(user.Listings);
                                // Order matters: the save comes before updateInstance and
                                // syncToLegacy, because both reload the current consumer from
                                // storage.
                                DatabaseUtils.saveConsumer(mContext, accountInfoResponse.consumer);
                                Consumer.updateInstance(mContext);
                                SyncHelper.syncToLegacy(mContext);
                                // Posted after syncToLegacy has been called, carrying the server
                                // consumer with the merged local user data.
                                EventBus.getDefault().post(new ConsumerSyncFromNet(accountInfoResponse.consumer, ConsumerSyncFromNet.CODE_SUCCESS, "success"));
                            } else {
                                EventBus.getDefault().post(new ConsumerSyncFromNet(null, ConsumerSyncFromNet.CODE_FAILURE, accountInfoResponse.errorCode.description));
                            }

                        } else {
                            EventBus.getDefault().post(new ConsumerSyncFromNet(null, ConsumerSyncFromNet.CODE_FAILURE, "Could not parse account info."));
                        }
                    } catch (Exception e) {
                        // Catches parse errors and exceptions thrown during the merge, forwarding
                        // the exception message.
                        EventBus.getDefault().post(new ConsumerSyncFromNet(null, ConsumerSyncFromNet.CODE_FAILURE, e.getMessage()));
                    }
                }
            }, new APIResponseErrorListener() {
                @Override
                public void onError(boolean isHandledGlobally, String msg, int errorCode, String response) {
                    // Only the error message is forwarded; errorCode and the raw response are
                    // dropped.
                    EventBus.getDefault().post(new ConsumerSyncFromNet(null, ConsumerSyncFromNet.CODE_FAILURE, msg));
                }
            }, null);

        }
    }

    /**
     * Result of syncFromNetwork: the saved consumer on success, or null with a message on failure.
     */
    public static class ConsumerSyncFromNet extends CreaEvent<Consumer> {
        public static final int CODE_FAILURE = -1;
        public static final int CODE_SUCCESS = 0;

        public ConsumerSyncFromNet(Consumer payload, int code, String message) {
            super(payload, code, message);
        }
    }

    /**
     * Result of syncToLegacy: the updated consumer on success, or null with the exception message
     * on failure.
     */
    public static class ConsumerUpdateToLegacyEvent extends CreaEvent<Consumer> {
        public static final int CODE_FAILURE = -1;
        public static final int CODE_SUCCESS = 0;

        public ConsumerUpdateToLegacyEvent(Consumer payload, int code, String message) {
            super(payload, code, message);
        }
    }
}
