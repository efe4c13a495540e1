/*
 * Deprecated helpers that keep the current Consumer's realtor list and the stored Individual
 * records in step. The store and remove methods change the database through DatabaseUtils, update
 * consumer.user.Realtors, save the consumer and then call syncRealtorsData. The NoSync variants
 * skip that sync, and RemoveMyRealtorNoSync leaves the consumer's list untouched. Realtors read
 * back pass through reconstructRealtor so their contact lists and organization are rebuilt.
 */
package ca.solredor.creaservice.core.Database;

import android.content.Context;
import android.text.TextUtils;

import ca.solredor.creaservice.core.model.Email;
import ca.solredor.creaservice.core.model.Phone;
import ca.solredor.creaservice.core.model.Website;
import ca.solredor.creaservice.core.model.database.Individual;
import ca.solredor.creaservice.core.model.social.Consumer;
import ca.solredor.creaservice.core.model.social.Realtor;

import com.j256.ormlite.android.apptools.OpenHelperManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

@Deprecated
public class RealtorDatabaseUtil {

    public static boolean StoreMyRealtor(Context context, Individual realtor) {
        // A realtor missing either name is refused before anything is stored or added to the
        // consumer.
        if (realtor.FirstName == null || realtor.LastName == null) {
            return false;
        }
        boolean result = DatabaseUtils.StoreIndividual(context,realtor);

        // The consumer is updated and saved even when StoreIndividual failed, so the returned
        // result reflects only the database store.
        Consumer consumer = Consumer.getCurrent(context);

        consumer.user.Realtors.add(Realtor.from(realtor));
        consumer.save(context);

        consumer.syncRealtorsData(context);
        return result;
    }


    public static boolean StoreMyRealtorNoSync(Context context, Individual realtor) {
        // Unlike StoreMyRealtor, no name check is made and syncRealtorsData is not called.
        boolean result = DatabaseUtils.StoreIndividual(context,realtor);
        Consumer consumer = Consumer.getCurrent(context);
        consumer.user.Realtors.add(Realtor.from(realtor));
        consumer.save(context);

        return result;
    }

    public static boolean RemoveMyRealtor(Context context, Individual realtor) {
        if (realtor == null || TextUtils.isEmpty(realtor.IndividualID)) {
            return false;
        }

        // Realtors not found by id in the database are refused, so the consumer's list is neither
        // changed nor synced for them.
        if(!isInMyRealtor(context,realtor))
            return false;

        boolean result = DatabaseUtils.deleteRealtorById(context,realtor.IndividualID);

        Consumer consumer = Consumer.getCurrent(context);
        consumer.user.Realtors.remove(Realtor.from(realtor));
        consumer.save(context);

        consumer.syncRealtorsData(context);
        return result;
    }


    public static boolean RemoveMyRealtorNoSync(Context context, Individual realtor) {
        if (realtor == null || TextUtils.isEmpty(realtor.IndividualID)) {
            return false;
        }
        if(!isInMyRealtor(context,realtor))
            return false;
        return DatabaseUtils.deleteRealtorById(context,realtor.IndividualID);
    }

    public static List<Individual> getAllMyRealtors(Context context) {
        List<Individual> realtors = DatabaseUtils.getAllMyRealtors(context);
        for(Individual r : realtors){
            reconstructRealtor(r);
        }
        return realtors;
    }

    public static boolean isInMyRealtor(Context context, Individual realtor) {
        if (realtor == null || TextUtils.isEmpty(realtor.IndividualID)) {
            return false;
        }
        return DatabaseUtils.isInMyRealtor(context, realtor.IndividualID);
    }


    public static void deleteAllRelaltorsNoSync(final Context context) {
        DatabaseHelper helper = OpenHelperManager.getHelper(context, DatabaseHelper.class);
        try {
            // All deletions run inside ORMLite's callBatchTasks on that DAO; each goes through
            // RemoveMyRealtorNoSync, so the consumer's list is not changed and no sync happens.
            helper.getDao(4).callBatchTasks(new Callable<Void>() {
                @Override
                public Void call() throws Exception {
                    List<Individual> realtors = getAllMyRealtors(context);
                    for (Individual r : realtors) {
                        RemoveMyRealtorNoSync(context, r);
                    }
                    return null;
                }
            });
        } catch (Exception ex) {

            ex.printStackTrace();
        } finally {
            // Pairs with getHelper above and runs even after an exception, which is otherwise only
            // printed.
            OpenHelperManager.releaseHelper();
        }
    }



    private static void reconstructRealtor(Individual realtor) {
        try {
            if(realtor.Phones == null)realtor.Phones = new ArrayList<>();
            if(realtor.Websites == null)realtor.Websites = new ArrayList<>();
            if(realtor.Emails == null)realtor.Emails = new ArrayList<>();
            for(Phone phone : realtor.PhoneCollection){
                realtor.Phones.add(phone);
            }
            for(Website website : realtor.WebsiteCollection){
                realtor.Websites.add(website);
            }
            for(Email email : realtor.EmailCollection){
                realtor.Emails.add(email);
            }
            // The organization is rebuilt the same way; if it is null, reconstructOffice catches
            // the error itself.
            OfficeDatabaseUtils.reconstructOffice(realtor.Organization);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


}
