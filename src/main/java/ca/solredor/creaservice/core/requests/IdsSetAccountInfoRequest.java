/*
 * Fills the form fields of a POST to Consumer.svc/idsSetAccountInfo for three kinds of account
 * change: a password change, a profile and user update, or a partial data update. Each variant
 * sets UID. Profile and user objects are turned into JSON by JsonParser and stored in the profile
 * and data fields. Key/value pairs are gathered into a map and serialized by a Gson configured to
 * skip User values.
 */
package ca.solredor.creaservice.core.requests;

import android.support.v4.util.Pair;

import ca.solredor.creaservice.core.model.social.Consumer;
import ca.solredor.creaservice.core.model.social.User;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.lanneto.joomo.parser.JsonParser;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class IdsSetAccountInfoRequest extends BaseFormPostRequest{

    public IdsSetAccountInfoRequest() {
        super("Consumer.svc/idsSetAccountInfo?");
    }


    /**
     * Sends the current and the new password together with UID in one form; nothing here checks
     * them.
     */
    public void chanePasswordParams(String uid, String password, String newPassword) {
        mFormParams.setParam("UID", uid);
        mFormParams.setParam("password", password);
        mFormParams.setParam("newPassword", newPassword);
    }

    /**
     * A null profile or user leaves that form field unset, so passing both as null sends only the
     * UID.
     */
    public void changeProfileInfoParams(String uid, Consumer.ProfileSyncModel profile, Object user) {
        mFormParams.setParam("UID", uid);
        if(profile!= null) {
            String profileJson = new JsonParser(null).create(profile);
            mFormParams.setParam( "profile", profileJson);
        }
        if(user != null) {
            String userJson = new JsonParser(null).create(user);
            mFormParams.setParam("data", userJson);
        }
    }

    /**
     * Pairs go into a HashMap, so a later pair with a repeated key overwrites an earlier one. With
     * no pairs, data is sent as an empty JSON object "{}".
     */
    public void changeDataParams(String uid, Pair<String,Object>... data) {
        Map<String,Object> map  = new HashMap<>();
        for(Pair<String,Object> item: data){
            map.put(item.first, item.second);
        }
        changeDataParams(uid, map);
    }

    /**
     * The Gson instance is built on every call. It registers the same Date adapter that JsonParser
     * uses, so dates in the map are handled by that adapter.
     */
    private void changeDataParams(String uid, Map<String,Object> userData) {

        Gson gson = new GsonBuilder()
                .setExclusionStrategies(new UserExclusion())
                .registerTypeAdapter(Date.class, new JsonParser.DateDeserializer())
                .create();


        mFormParams.setParam("UID", uid);
        mFormParams.setParam("data", gson.toJson(userData));
    }



    /**
     * Gson skips values and fields whose class is exactly User; the == check does not match
     * subclasses of User.
     */
    private class UserExclusion implements ExclusionStrategy {

        @Override
        public boolean shouldSkipClass(Class<?> clazz) {
            return clazz == User.class;
        }

        @Override
        public boolean shouldSkipField(FieldAttributes field) {
            return false;
        }

    }
}
