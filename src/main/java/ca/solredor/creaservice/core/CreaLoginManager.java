/*
 * Manages sign-in for the app through the GSAPI session and the app's own account service, and
 * reports asynchronous results as event objects on the default EventBus. Social and site logins
 * meet in handleLoginCommon, which checks the profile for first name, last name and email.
 * Complete profiles continue to getAccountInfo, which migrates guest data, clears local realtor
 * and search history and then saves the returned Consumer as current. Logout clears WebView
 * cookies and ends the session, after which onLogout notifies the account service. Registration,
 * linking, password and verification calls each map reply codes onto their own nested event
 * classes.
 */
package ca.solredor.creaservice.core;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;

import ca.solredor.creaservice.core.Database.DatabaseUtils;
import ca.solredor.creaservice.core.Database.RealtorDatabaseUtil;
import ca.solredor.creaservice.core.Database.SearchDatabaseUtil;
import ca.solredor.creaservice.core.model.events.CreaEvent;
import ca.solredor.creaservice.core.model.social.AccountInfoResponse;
import ca.solredor.creaservice.core.model.social.Consumer;
import ca.solredor.creaservice.core.requests.ConflictingAccountsResponse;
import ca.solredor.creaservice.core.requests.CreaLogoutRequest;
import ca.solredor.creaservice.core.requests.GetAccountInfoRequest;
import ca.solredor.creaservice.core.requests.IdsSetAccountInfoRequest;
import ca.solredor.creaservice.core.responses.SyncResponse;

import com.gigya.socialize.GSKeyNotFoundException;
import com.gigya.socialize.GSObject;
import com.gigya.socialize.GSResponse;
import com.gigya.socialize.GSResponseListener;
import com.gigya.socialize.android.GSAPI;
import com.gigya.socialize.android.event.GSSocializeEventListener;
import com.orhanobut.logger.Logger;
import com.lanneto.joomo.api.APIResponseErrorListener;
import com.lanneto.joomo.api.APIResponseListener;
import com.lanneto.joomo.parser.JsonParser;

import org.greenrobot.eventbus.EventBus;

/**
 * The constructor registers this object as the SDK's socialize event listener, so SDK session
 * events such as logout arrive in the callbacks below.
 */
public class CreaLoginManager implements GSSocializeEventListener {
    private static final String TAG = "CreaLoginManager";
    /**
     * Read only by the constructor, which runs once per instance, so changing this after the first
     * getInstance call does not reach the already initialized SDK.
     */
    public static String API_KEY = "YOUR_GIGYA_API_KEY";

    /**
     * Single shared instance, created on the first getInstance call; nothing in this class resets
     * it.
     */
    private static CreaLoginManager instance;

    /**
     * Replaced on each later getInstance call, so Consumer and database lookups always use
     * whichever Context was passed last.
     */
    private Context context;

    /**
     * Initializes the SDK with API_KEY and subscribes to its session events; getInstance reaches
     * this only when no instance exists yet.
     */
    private CreaLoginManager(Context context) {
        this.context = context;
        GSAPI.getInstance().initialize(context, API_KEY);

        Log.i(TAG, "initialized gigya with api key:" + API_KEY);
        GSAPI.getInstance().setSocializeEventListener(this);
    }

    /**
     * The first call builds the instance with the given Context; later calls only swap in the new
     * Context and do not initialize the SDK again.
     */
    public static CreaLoginManager getInstance(Context context) {
        if (null == instance) {
            instance = new CreaLoginManager(context);
        } else {
            instance.context = context;
        }
        return instance;
    }

    /**
     * Required by the listener interface; adding or removing a connection triggers no action here.
     */
    @Override
    public void onConnectionAdded(String provider, GSObject profile, Object context) {

    }

    @Override
    public void onConnectionRemoved(String provider, Object context) {

    }

    /**
     * Only logs, because login results are handled by the response listeners passed in login and
     * loginSite.
     */
    @Override
    public void onLogin(String provider, GSObject user, Object context) {
        Log.i(TAG, "on login");
    }

    /**
     * Reached from the SDK's session-end callback and also directly from logoutSocial when the
     * session is no longer valid. CODE_LOGOUT_SUCCESS is posted right after logoutCrea starts its
     * request, without waiting for that request's reply.
     */
    @Override
    public void onLogout(Object context) {
        Log.i(TAG, "gigya logged out");
        logoutCrea();
        handleLogoutCommon();
    }

    /**
     * This method provides functionality to login. You may pass additional params to Gigya's login call.
     *
     * @param type     the login type: site, facebook, google, twitter etc.
     * @param activity Call from here.
     */
    public void login(final CreaAccountLoginType type, Activity activity) {
        // Passes null params, so the overload creates a fresh GSObject.
        login(type, activity, null);
    }

    /**
     * This method provides functionality to login. You may pass additional params to Gigya's login call.
     *
     * @param type     the login type: site, facebook, google, twitter etc.
     * @param activity Call from here.
     * @param params   the additional params for login call.
     */
    public void login(final CreaAccountLoginType type, Activity activity, GSObject params) {
        // isLoggedIn needs both a valid SDK session and a non-guest current Consumer; when both
        // hold, no request is sent and only CODE_ALREADY_LOGGEDIN is posted.
        if (isLoggedIn()) {
            Log.i(TAG, "Already logged in! Log out first!");
            EventBus.getDefault().post(new LoginEvent(LoginEvent.CODE_ALREADY_LOGGEDIN, "Already logged in!", type));
        } else {
            try {
                // SITE is rejected by throwing; the catch below turns this into a
                // CODE_INTERNAL_ERROR event that carries this message, because site login needs
                // credentials and goes through loginSite.
                if (type == CreaAccountLoginType.SITE) {
                    throw new Exception("Use loginSite() method instead!");

                } else if (type == CreaAccountLoginType.LINKEDIN || type == CreaAccountLoginType.TWITTER || type == CreaAccountLoginType.FACEBOOK) {
                    // LinkedIn, Twitter and Facebook use the in-app web view dialog; every other
                    // provider here, for example GOOGLEPLUS or UNKNOWN, opens the external
                    // browser.
                    GSAPI.getInstance().setLoginBehavior(GSAPI.LoginBehavior.WEBVIEW_DIALOG);
                } else {
                    GSAPI.getInstance().setLoginBehavior(GSAPI.LoginBehavior.BROWSER);
                }
                // Caller-supplied params, such as the link-mode ones from linkSocialAccount, are
                // extended in place, and the provider key is always overwritten with the type's
                // string.
                if (params == null) {
                    params = new GSObject();
                }
                params.put("provider", type.getGigyaType());
                // The reply arrives asynchronously; type is captured so that every resulting event
                // reports which provider was used.
                GSAPI.getInstance().login(activity, params, new GSResponseListener() {
                    @Override
                    public void onGSResponse(String s, GSResponse gsResponse, Object o) {
                        handleLoginCommon(type, s, gsResponse, o);
                    }
                }, null);
            } catch (Exception e) {
                Log.i(TAG, "Error during sign in");
                EventBus.getDefault().post(new LoginEvent(LoginEvent.CODE_INTERNAL_ERROR, e.getMessage(), type));
            }
        }
    }


    /**
     * Sends the credentials as an accounts.login request without the isLoggedIn check that login
     * performs, and routes the reply through the same handler as social login, tagged SITE.
     */
    public void loginSite(String email, String password, final Activity activity) {
        GSObject params = new GSObject();
        params.put("loginID", email);
        params.put("password", password);
        GSAPI.getInstance().sendRequest("accounts.login", params, new GSResponseListener() {
            @Override
            public void onGSResponse(String s, GSResponse gsResponse, Object o) {
                handleLoginCommon(CreaAccountLoginType.SITE, s, gsResponse, o);
            }
        }, null);
    }

    /**
     * Turns a login reply into a failure event, an incomplete-profile success event, or a call to
     * getAccountInfo.
     */
    private void handleLoginCommon(final CreaAccountLoginType type, String methodName, GSResponse gsResponse, Object o) {
        Log.i(TAG, gsResponse.toString());

        // A nonzero or missing errorCode (default -1) counts as failure only when the data has no
        // profile object. For example, a reply with errorCode 206001 that still has a profile
        // falls through to checkRequiredFields.
        if (gsResponse.getInt("errorCode", -1) != 0) {
            if (getProfileData(gsResponse) == null) {
                Log.i(TAG, "Social Login failed");
                EventBus.getDefault().post(new LoginEvent(gsResponse.getErrorCode(), gsResponse.getErrorMessage(), gsResponse, type));
                return;
            }
        }
        Log.i(TAG, "Social Login success with error code:" + gsResponse.getErrorCode());
        // The result is written back into the reply data under hasAllRequirements, so subscribers
        // can read it from LoginEvent.getResponse().
        boolean hasAllRequirements = checkRequiredFields(gsResponse, type);
        gsResponse.getData().put("hasAllRequirements", hasAllRequirements);

        // Complete profiles continue with the UID from the reply; a missing UID becomes an empty
        // string, which getAccountInfo reports as an invalid UID. Incomplete profiles post
        // CODE_SUCCESS with the raw response, no Consumer, and hasAllRequirements set to false.
        if (hasAllRequirements) {
            getAccountInfo(type, gsResponse.getData().getString("UID", ""), null);
        } else {
            EventBus.getDefault().post(new LoginEvent(LoginEvent.CODE_SUCCESS, gsResponse.getErrorMessage(), gsResponse, type));
        }
    }

    /**
     * Returns true only when first name, last name and email are all non-empty. When a nested
     * profile object exists, only its fields are checked and the top-level keys are ignored. A
     * GSKeyNotFoundException from any lookup yields false.
     */
    private boolean checkRequiredFields(GSResponse gsResponse, CreaAccountLoginType type) {
        try {
            if (gsResponse.getData().getObject("profile", null) != null) {
                return !gsResponse.getData().getObject("profile").getString("firstName").isEmpty() &&
                        !gsResponse.getData().getObject("profile").getString("lastName").isEmpty() &&
                        !gsResponse.getData().getObject("profile").getString("email").isEmpty();
            }

            String first = gsResponse.getData().getString("firstName");
            String last = gsResponse.getData().getString("lastName");
            String email = gsResponse.getData().getString("email");
            if (!first.isEmpty() &&
                    !last.isEmpty() &&
                    !email.isEmpty()) {
                return true;
            }
            return false;
        } catch (GSKeyNotFoundException e) {
            return false;
        }
    }

    /**
     * Returns the reply's profile object, or null when the key is absent; handleLoginCommon uses
     * it only as a presence test.
     */
    private GSObject getProfileData(GSResponse gsResponse)
    {
        try {
            return gsResponse.getData().getObject("profile");
        } catch (GSKeyNotFoundException e) {
            return null;
        }
    }

    /**
     * Fetches the account-service record for an SDK UID and, on success, saves it locally as the
     * current Consumer. A null or empty UID posts CODE_INTERNAL_ERROR and sends no request.
     */
    public void getAccountInfo(final CreaAccountLoginType type, final String UID, Activity activity) {
        if (UID == null || UID.length() == 0){
            EventBus.getDefault().post(new LoginEvent(null, LoginEvent.CODE_INTERNAL_ERROR, "invalid UID", type));
        } else {
            GetAccountInfoRequest getAccountInfoRequest = new GetAccountInfoRequest();
            getAccountInfoRequest.setPostParameters(UID);
            // activity may be null, as it is in the call from handleLoginCommon.
            getAccountInfoRequest.request(activity, new APIResponseListener() {
                        @Override
                        public void onResponse(String json) {
                            Logger.json(json);
                            JsonParser jp = new JsonParser(AccountInfoResponse.class);
                            try {
                                AccountInfoResponse response = (AccountInfoResponse) jp.parse(json);
                                // Success requires a parsed response whose errorCode id is 200 and
                                // which carries a consumer; anything else posts
                                // CODE_CREA_LOGIN_FAILED.
                                if (response != null
                                        && response.errorCode != null
                                        && response.errorCode.id == 200 &&
                                        response.consumer != null) {

                                    Log.i(TAG, "getAccountInfo:" + json);

                                    // The returned consumer must have its own non-empty UID; the
                                    // UID argument is the SDK one and is stored separately as
                                    // gigyaUID.
                                    if (response.consumer.UID != null && response.consumer.UID.length() > 0) {
                                        Consumer resp = response.consumer;

                                        // Guest data is migrated into the new consumer before the
                                        // local realtor and search tables are emptied, and the
                                        // legacy sync runs only after the consumer has been saved
                                        // as current.
                                        SyncHelper.migrateGuestIntoConsumer(context, resp, UID);
                                        RealtorDatabaseUtil.deleteAllRelaltorsNoSync(context);
                                        SearchDatabaseUtil.deleteAllSearchHistory(context);
                                        resp.gigyaUID = UID;
                                        resp.isCurrent = true;
                                        DatabaseUtils.saveConsumer(context, resp);
                                        SyncHelper.syncToLegacy(context);
                                        EventBus.getDefault().post(new LoginEvent(response.consumer, LoginEvent.CODE_SUCCESS, "success", type));
                                    } else {
                                        EventBus.getDefault().post(new LoginEvent(null, LoginEvent.CODE_CREA_LOGIN_FAILED, "Account UID is not valid.", type));
                                    }
                                } else {
                                    EventBus.getDefault().post(new LoginEvent(null, LoginEvent.CODE_CREA_LOGIN_FAILED, "Could not parse account info.", type));
                                }
                            } catch (Exception e) {
                                EventBus.getDefault().post(new LoginEvent(null, LoginEvent.CODE_INTERNAL_ERROR, e.getMessage(), type));
                            }

                        }
                    },
                    new APIResponseErrorListener() {
                        @Override
                        public void onError(boolean flag, String str, int code, String detailedError) {
                            // Transport or service failures post CODE_CREA_LOGIN_FAILED with the
                            // listener's message string; the numeric code is only logged.
                            Log.w(TAG, "getAccountInfo: error:::::" + code + "::::::code  " + code);
                            EventBus.getDefault().post(new LoginEvent(null, LoginEvent.CODE_CREA_LOGIN_FAILED, str , type));
                        }
                    }, null);

        }
    }

    /**
     * Run by logout once its SDK part is done, whether or not the accounts.logout reply reported
     * an error.
     */
    public interface LogoutCallback {
        void didLogout();
    }

    /**
     * Cookies and WebView cache are cleared first in every case. With no valid session,
     * CODE_ALREADY_LOGGED_OUT is posted and the callback runs at once; otherwise it runs after the
     * accounts.logout reply. callback must be non-null.
     */
    public void logout(final LogoutCallback callback) {
        clearCookiesAndCache();
        if (isLoggedInSocial()) {
            logoutSocial(callback);
        } else {
            EventBus.getDefault().post(new LogoutEvent(LogoutEvent.CODE_ALREADY_LOGGED_OUT, "already logged out"));
            callback.didLogout();
        }
    }

    /**
     * Convenience overload that supplies a callback which does nothing.
     */
    public void logout() {
        logout(new LogoutCallback() {
            @Override
            public void didLogout() {

            }
        });
    }

    /**
     * Only non-guest consumers are reported to the account service, identified by gigyaUID. A
     * successful reply is only logged, while a failure posts CODE_CREA_LOGOUT_FAILED.
     */
    private void logoutCrea() {
        Consumer consumer = getConsumer();
        if (!consumer.isGuest()) {
            CreaLogoutRequest request = new CreaLogoutRequest();
            request.sePostParams(consumer.gigyaUID);
            request.request(null, new APIResponseListener() {
                        @Override
                        public void onResponse(String json) {
                            Logger.json(json);

                        }
                    },
                    new APIResponseErrorListener() {
                        @Override
                        public void onError(boolean isHandledGlobally, String msg, int errorCode, String response) {
                            EventBus.getDefault().post(new LogoutEvent(LogoutEvent.CODE_CREA_LOGOUT_FAILED, "Crea Logout failed"));
                        }
                    }, null);
        }
    }

    private void handleLogoutCommon() {
        // Posts success unconditionally; the outcome of logoutCrea's request is not reflected
        // here.
        EventBus.getDefault().post(new LogoutEvent(LogoutEvent.CODE_LOGOUT_SUCCESS, "success"));
    }

    /**
     * When the session is still valid, logout goes through the SDK request; otherwise onLogout is
     * run directly to finish the local part.
     */
    private void logoutSocial(final LogoutCallback callback) {
        if (GSAPI.getInstance().getSession().isValid()) {
            logoutInternal(callback);
        } else {
            onLogout(null);
        }
    }

    /**
     * The UID sent is the current Consumer's account-service UID, not gigyaUID. A nonzero reply
     * code is posted as a LogoutEvent with that code and message, and the callback runs either
     * way.
     */
    private void logoutInternal(final LogoutCallback callback) {
        GSObject params = new GSObject();
        params.put("UID", Consumer.getCurrent(context).UID);
        GSAPI.getInstance().sendRequest("accounts.logout", params, new GSResponseListener() {
                    @Override
                    public void onGSResponse(String s, GSResponse gsResponse, Object o) {
                        if (gsResponse.getErrorCode() != 0) {
                            EventBus.getDefault().post(new LogoutEvent(gsResponse.getErrorCode(), gsResponse.getErrorMessage()));
                        }
                        callback.didLogout();
                    }
                },
                null);
    }

    /**
     * True only with both a valid SDK session and a non-guest current Consumer, so a session
     * without a saved account, or a saved account without a valid session, counts as logged out.
     */
    @Deprecated
    public boolean isLoggedIn() {
        return isLoggedInSocial() && isLoggedInCrea();
    }

    private boolean isLoggedInSocial() {
        // The null check comes first so that isValid is never called on a missing session.
        return GSAPI.getInstance().getSession() != null && GSAPI.getInstance().getSession().isValid();
    }

    private boolean isLoggedInCrea() {
        Consumer c = getConsumer();
        return !c.isGuest();
    }

    public Consumer getConsumer() {
        // Reads the current Consumer through the latest Context on every call; nothing is cached
        // in this class.
        return Consumer.getCurrent(context);
    }

    public String getSecureUID() {
        // Account-service UID of the current Consumer, the same value sent by logoutInternal and
        // the password-change requests.
        return getConsumer().UID;
    }

    public String getGigyaUID() {
        // SDK UID that getAccountInfo stored in the Consumer; logoutCrea sends this value.
        return getConsumer().gigyaUID;
    }

    public void registerAccount(String firstName, String lastName, String email, String RegToken) {

        // Blank or null name and email arguments are left out of the profile instead of being sent
        // as empty strings.
        GSObject profile = new GSObject();
        if (firstName != null && !firstName.isEmpty()) {
            profile.put("firstName", firstName);
        }
        if (lastName != null && !lastName.isEmpty()) {
            profile.put("lastName", lastName);
        }
        if (email != null && !email.isEmpty()) {
            profile.put("email", email);
        }

        GSObject params = new GSObject();

        // A conflict reply is recognized below by its error code, and that event keeps RegToken so
        // a subscriber can pass it on to getConflictingProviders or the link methods, which all
        // take a token.
        params.put("conflictHandling", "saveProfileAndFail");
        params.put("profile", profile);

        params.put("regToken", RegToken);

        GSAPI.getInstance().sendRequest("accounts.setAccountInfo", params, new GSResponseListener() {
            @Override
            public void onGSResponse(String methodName, GSResponse gsResponse, Object requestCtx) {

                // Only zero counts as success; any code other than the conflict code becomes
                // CODE_REG_FAILED with the SDK message.
                if (gsResponse.getErrorCode() == 0) {

                    EventBus.getDefault().post(new RegisterAccountEvent(RegisterAccountEvent.CODE_REG_SUCCESS, ""));

                } else if (gsResponse.getErrorCode() == 200010) { //Conflict error - login ID already exists
                    EventBus.getDefault().post(new RegisterAccountEvent(RegisterAccountEvent.CODE_REG_LOGIN_ID_EXISTS, gsResponse.getErrorMessage(), RegToken));

                } else {
                    EventBus.getDefault().post(new RegisterAccountEvent(RegisterAccountEvent.CODE_REG_FAILED, gsResponse.getErrorMessage()));
                }
            }

        }, null);
    }

    /**
     * Runs three chained requests: initRegistration obtains a regToken, register sends email,
     * password and names with it, and finalizeRegistration completes it. Each stage starts only
     * from the previous stage's success callback, and a failure at any stage posts one
     * RegisterSiteUserEvent and ends the chain.
     */
    public void registerSite(final String email, final String firstName, final String lastName, final String password) {

        final GSObject params = new GSObject();
        GSAPI.getInstance().sendRequest("accounts.initRegistration", params, new GSResponseListener() {
            @Override
            public void onGSResponse(String methodName, GSResponse gsResponse, Object requestContext) {

                // A missing token counts as failure even when the error code is zero; the failure
                // event then carries null as its data.
                final String regToken = gsResponse.getString("regToken", null);

                if (gsResponse.getErrorCode() == 0 && regToken != null) {

                    GSObject profile = new GSObject();
                    profile.put("firstName", firstName);
                    profile.put("lastName", lastName);

                    GSObject gsParams = new GSObject();
                    gsParams.put("email", email);
                    gsParams.put("password", password);
                    gsParams.put("profile", profile);
                    gsParams.put("regToken", regToken);
                    GSAPI.getInstance().sendRequest("accounts.register", gsParams, new GSResponseListener() {
                        @Override
                        public void onGSResponse(String s, GSResponse gsResponse, Object o) {

                            // A CODE_PENDING_REG reply from register ends the chain, but its event
                            // still carries the regToken, as the plain failure event does.
                            if (gsResponse.getErrorCode() == 0) {
                                GSObject gsParams = new GSObject();
                                gsParams.put("regToken", regToken);

                                GSAPI.getInstance().sendRequest("accounts.finalizeRegistration", gsParams, new GSResponseListener() {

                                    @Override
                                    public void onGSResponse(String method, GSResponse gsResponse, Object requestContext) {

                                        // The event data is read from the regToken key of this
                                        // reply; with error code zero but no such key, the chain
                                        // ends in CODE_FAILURE.
                                        String gigyaUUID = gsResponse.getString("regToken", null);

                                        if (gsResponse.getErrorCode() == 0 && gigyaUUID != null) {
                                            EventBus.getDefault().post(new RegisterSiteUserEvent(gigyaUUID, RegisterSiteUserEvent.CODE_SUCCESS, "success"));
                                        } else if (gsResponse.getErrorCode() == RegisterSiteUserEvent.CODE_PENDING_REG) {
                                            EventBus.getDefault().post(new RegisterSiteUserEvent(gigyaUUID, RegisterSiteUserEvent.CODE_PENDING_REG, gsResponse.getErrorMessage()));

                                        } else {
                                            EventBus.getDefault().post(new RegisterSiteUserEvent(gigyaUUID, RegisterSiteUserEvent.CODE_FAILURE, "failed at accounts.finalizeRegistration call"));
                                        }
                                    }
                                }, null);
                            } else if (gsResponse.getErrorCode() == RegisterSiteUserEvent.CODE_PENDING_REG) {
                                EventBus.getDefault().post(new RegisterSiteUserEvent(regToken, RegisterSiteUserEvent.CODE_PENDING_REG, gsResponse.getErrorMessage()));

                            } else {
                                EventBus.getDefault().post(new RegisterSiteUserEvent(regToken, RegisterSiteUserEvent.CODE_FAILURE, gsResponse.getErrorMessage()));
                            }
                        }
                    }, null);
                } else {
                    EventBus.getDefault().post(new RegisterSiteUserEvent(regToken, RegisterSiteUserEvent.CODE_FAILURE, "failed at accounts.initRegistration call"));
                }
            }
        }, null);
    }

    /**
     * Posted for login outcomes. The Consumer is attached only on full success from
     * getAccountInfo, and the raw GSResponse is attached for SDK-level failures and incomplete
     * profiles.
     */
    public static class LoginEvent extends CreaEvent<Consumer> {
        /**
         * The zero and negative codes are set by this class itself; the positive ones match error
         * codes that are passed through unchanged from SDK replies.
         */
        public static final int CODE_SUCCESS = 0;
        public static final int CODE_INTERNAL_ERROR = -1;
        public static final int CODE_ALREADY_LOGGEDIN = -2;
        public static final int CODE_CREA_LOGIN_FAILED = -3;

        public static final int CODE_PENDING_REG = 206001;

        private GSResponse response;
        private CreaAccountLoginType providerType;

        public static final int CODE_USER_EXISTS = 403043;

        public static final int CODE_OP_CANCELED = 200001;
        public static final int CODE_PENDING_VERIFICATION = 206002; // User registered but not verified

        //Site errors:
        public static final int CODE_LOCKED_OUT_NEW = 401020;
        public static final int CODE_LOCKED_OUT = 403120;
        public static final int CODE_INVALID_LOGIN_DATA = 403042;

        public static final int CODE_MISSING_PARAM = 400002;

        /**
         * Used by getAccountInfo, the only path that attaches a Consumer.
         */
        public LoginEvent(Consumer data, int code, String message, CreaAccountLoginType type) {
            super(data, code, message);
            providerType = type;
        }

        public LoginEvent(int code, String message, CreaAccountLoginType type) {
            super(code, message);
            providerType = type;
        }

        /**
         * Used by handleLoginCommon so that subscribers can inspect the full SDK reply, including
         * the added hasAllRequirements flag.
         */
        public LoginEvent(int code, String message, GSResponse response, CreaAccountLoginType type) {
            super(code, message);
            this.response = response;
            providerType = type;
        }

        public GSResponse getResponse() {
            return response;
        }

        public CreaAccountLoginType getProviderType() {
            return providerType;
        }
    }

    /**
     * Posted by the logout paths; besides these constants, the code can also be an SDK error code
     * copied from an accounts.logout reply.
     */
    public static class LogoutEvent extends CreaEvent<String> {
        public static final int CODE_LOGOUT_SUCCESS = 0;
        public static final int CODE_ALREADY_LOGGED_OUT = -1;
        public static final int CODE_INTERNAL_ERROR = -2;
        public static final int CODE_CREA_LOGOUT_FAILED = -3;

        public LogoutEvent(int code, String message) {
            super(code, message);
        }
    }

    /**
     * Data holds the regToken, or the value read from the finalize reply; it is null when
     * initRegistration returned no token.
     */
    public static class RegisterSiteUserEvent extends CreaEvent<String> {
        public static final int CODE_SUCCESS = 0;
        public static final int CODE_FAILURE = -1;
        public static final int CODE_PENDING_REG = 206001;

        public RegisterSiteUserEvent(String data, int code, String message) {
            super(data, code, message);
        }
    }

    /**
     * Only the conflict case uses the three-argument constructor, so getRegToken is null for
     * success and plain failure events.
     */
    public static class RegisterAccountEvent extends CreaEvent<String> {
        public static final int CODE_REG_SUCCESS = 0;
        public static final int CODE_REG_FAILED = -1;
        public static final int CODE_REG_LOGIN_ID_EXISTS = 200010;
        private String regToken;
        public RegisterAccountEvent(int code, String message) {
            super(code, message);
        }
        public RegisterAccountEvent(int code, String message, String regToken) {
            super(code, message);
            this.regToken = regToken;
        }

        public String getRegToken() {
            return regToken;
        }
    }


    /**
     * Posted sticky by getConflictingProviders, so a subscriber that registers after the reply
     * still receives the latest event of this type.
     */
    public static class GotConflictingProvidersEvent extends CreaEvent<ConflictingAccountsResponse.ConflictingAccount> {
        public static final int CODE_SUCCESS = 0;
        public static final int CODE_INTERNAL_ERROR = -1;
        String regToken;
        private CreaAccountLoginType providerType;

        public GotConflictingProvidersEvent(ConflictingAccountsResponse.ConflictingAccount data, int code, String message, CreaAccountLoginType type, String regToken) {
            super(data, code, message);
            this.providerType = type;
            this.regToken = regToken;
        }

        public CreaAccountLoginType getProviderType() {
            return providerType;
        }

        public String getRegToken() {
            return regToken;
        }

    }

    /**
     * Each constant carries the provider string that is sent to the SDK as the provider param;
     * fromGigyaType reverses that mapping.
     */
    public enum CreaAccountLoginType {

        SITE("site"),
        FACEBOOK("facebook"),
        LINKEDIN("linkedin"),
        GOOGLEPLUS("googleplus"),
        TWITTER("twitter"),
        UNKNOWN("unknown");

        private String typeStr;

        CreaAccountLoginType(String provider) {
            typeStr = provider;
        }

        public String getGigyaType() {
            return typeStr;
        }

        /**
         * Matching is exact and case-sensitive; unrecognized strings, including UNKNOWN's own
         * "unknown", return UNKNOWN. A null argument throws NullPointerException at the first
         * equals call.
         */
        public static CreaAccountLoginType fromGigyaType(String gigyaType) {
            if (gigyaType.equals(FACEBOOK.getGigyaType())) {
                return FACEBOOK;
            } else if (gigyaType.equals(LINKEDIN.getGigyaType())) {
                return LINKEDIN;
            } else if (gigyaType.equals(GOOGLEPLUS.getGigyaType())) {
                return GOOGLEPLUS;
            } else if (gigyaType.equals(TWITTER.getGigyaType())) {
                return TWITTER;
            } else if (gigyaType.equals(SITE.getGigyaType())) {
                return SITE;
            }
            return UNKNOWN;
        }
    }

    /**
     * Builds provider-specific login params: SITE gets an empty object, LinkedIn and Twitter set
     * pendingRegistration to false, Google Plus and Facebook request extra permission scopes, and
     * UNKNOWN gets null.
     */
    private GSObject getPermissions(CreaAccountLoginType type){
        GSObject permissions = new GSObject();
        switch (type) {
            case SITE:
                break;
            case LINKEDIN:
            case TWITTER:
                permissions.put("pendingRegistration", false);
                break;
            case GOOGLEPLUS:
                permissions.put("googlePlusExtraPermissions", "profile,email");
                break;
            case FACEBOOK:
                permissions.put("facebookReadPermissions",  "public_profile,email,user_birthday,user_location");
                break;
            default:
                permissions = null;

        }
        return permissions;
    }

    /**
     * Looks up the existing account that conflicts with a regToken. type and regToken are echoed
     * in every event so the subscriber can continue linking with them.
     */
    public void getConflictingProviders(final String regToken, final CreaAccountLoginType type) {
        GSObject params = new GSObject();
        params.put("regToken", regToken);
        GSAPI.getInstance().sendRequest("accounts.getConflictingAccount", params, new GSResponseListener() {
            @Override
            public void onGSResponse(String method, GSResponse gsResponse, Object requestContext) {

                JsonParser jp = new JsonParser(ConflictingAccountsResponse.class);


                if (gsResponse.getErrorCode() == 0) {
                    try {

                        // The whole reply data is serialized back to JSON and parsed into
                        // ConflictingAccountsResponse; a parse failure posts CODE_INTERNAL_ERROR
                        // with an empty message.
                        ConflictingAccountsResponse response = (ConflictingAccountsResponse) jp.parse(gsResponse.getData().toJsonString());
                        EventBus.getDefault().postSticky(new GotConflictingProvidersEvent(response.conflictingAccount, gsResponse.getErrorCode(), gsResponse.getErrorMessage(), type, regToken));
                    } catch (Exception e) {
                        EventBus.getDefault().postSticky(new GotConflictingProvidersEvent(null, GotConflictingProvidersEvent.CODE_INTERNAL_ERROR, "", type, regToken));
                    }
                } else {
                    // SDK errors pass their own code and message through unchanged.
                    EventBus.getDefault().postSticky(new GotConflictingProvidersEvent(null, gsResponse.getErrorCode(), gsResponse.getErrorMessage(), type, regToken));
                }
            }
        }, null);
    }

    /**
     * Logs in with site credentials in link mode against the given regToken.
     */
    public void linkSiteAccount(String email, String password, String regToken) {
        GSObject params = new GSObject();
        params.put("loginID", email);
        params.put("password", password);
        params.put("regToken", regToken);
        params.put("loginMode", "link");

        GSAPI.getInstance().sendRequest("accounts.login", params, new GSResponseListener() {
            @Override
            public void onGSResponse(String method, GSResponse gsResponse, Object requestContext) {

                // Success is judged by LinkAccountEvent.CODE_SUCCESS rather than zero, and any
                // other code is passed through as is; for example, a reply with code 0 is posted
                // with code 0 and the reply's message.
                if (gsResponse.getErrorCode() == LinkAccountEvent.CODE_SUCCESS) {
                    EventBus.getDefault().post(new LinkAccountEvent(null, LinkAccountEvent.CODE_SUCCESS, ""));
                } else {
                    EventBus.getDefault().post(new LinkAccountEvent(null, gsResponse.getErrorCode(), gsResponse.getErrorMessage()));
                }
            }
        }, null);
    }

    /**
     * Starts a provider login in link mode with the regToken plus that provider's permission
     * params. The result arrives as a LoginEvent, not a LinkAccountEvent, and because login
     * refuses when isLoggedIn is true, this only sends a request while the user is not fully
     * logged in.
     */
    public void linkSocialAccount(CreaAccountLoginType type, String regToken, Activity activity) {

        GSObject params = this.getPermissions(type);
        params.put("loginMode", "link");
        params.put("regToken", regToken);

        this.login(type, activity, params);
    }

    /**
     * linkSiteAccount copies SDK reply codes straight into this event, so these constants are
     * compared against raw SDK codes.
     */
    public static class LinkAccountEvent extends CreaEvent<String> {
        public static final int CODE_SUCCESS = 200009;
        public static final int CODE_ERROR = -1;
        public static final int CODE_ERR_ACCOUNT_PENDING_REG = 206001;
        public static final int CODE_ERR_PERMISSION_DENIED = 500026;
        public static final int CODE_ERR_LINKING_SAME_ACCOUNTS = 409002;
        public static final int CODE_ERR_INVALID_CREDENTIALS = 403042;

        public LinkAccountEvent(String data, int code, String message) {
            super(data, code, message);
        }
    }

    // method for handling resend verification email functionality
    // @param email user's email address
    public void resendVerificationCode(String email, String RegToken) {
        // Any reply code other than zero becomes CODE_ERROR and keeps only the SDK message.
        GSObject params = new GSObject();
        params.put("email", email);
        params.put("regToken", RegToken);

        GSAPI.getInstance().sendRequest("accounts.resendVerificationCode", params, new GSResponseListener() {
            @Override
            public void onGSResponse(String method, GSResponse gsResponse, Object requestContext) {
                if (gsResponse.getErrorCode() == ResendVerificationEmailEvent.CODE_SUCCESS) {
                    EventBus.getDefault().post(new ResendVerificationEmailEvent("", ResendVerificationEmailEvent.CODE_SUCCESS, ""));

                } else {
                    EventBus.getDefault().post(new ResendVerificationEmailEvent("", ResendVerificationEmailEvent.CODE_ERROR, gsResponse.getErrorMessage()));

                }
            }
        }, null);
    }

    /**
     * Data is always an empty string; only the code and message vary.
     */
    public static class ResendVerificationEmailEvent extends CreaEvent<String> {

        public static final int CODE_SUCCESS = 0;
        public static final int CODE_ERROR = -1;

        public ResendVerificationEmailEvent(String data, int code, String message) {
            super(data, code, message);
        }
    }

    // Clear the WebView cache and all cookies
    public void clearCookiesAndCache() {

        // A temporary WebView is created only to clear the WebView cache, including files on disk;
        // creating it needs a Context that can host views and, under Android rules, the main
        // thread.
        new WebView(context).clearCache(true);

        CookieManager cookieManager = CookieManager.getInstance();
        // API 21 and later remove cookies asynchronously and then flush them to storage; older
        // versions start CookieSyncManager before the removal and sync afterwards so that the
        // deletion is written out.
        if (Build.VERSION.SDK_INT >= 21) {
            cookieManager.removeAllCookies(null);
            cookieManager.flush();
        } else {
            CookieSyncManager cookieSyncMngr = CookieSyncManager.createInstance(context);
            cookieSyncMngr.startSync();
            cookieManager.removeAllCookie();
            cookieManager.removeSessionCookie();
            cookieSyncMngr.stopSync();
            cookieSyncMngr.sync();
        }
    }

    public void resetPassword(String loginID) {
        GSObject params = new GSObject();
        // The login ID is sent under the key loginId. Three codes keep their own
        // ResetPasswordEvent constants, and every other code becomes CODE_ERROR.
        params.put("loginId", loginID);

        GSAPI.getInstance().sendRequest("accounts.resetPassword", params, new GSResponseListener() {
            @Override
            public void onGSResponse(String method, GSResponse gsResponse, Object requestContext) {
                if (gsResponse.getErrorCode() == ResetPasswordEvent.CODE_SUCCESS) {
                    EventBus.getDefault().post(new ResetPasswordEvent("", ResetPasswordEvent.CODE_SUCCESS, gsResponse.getErrorMessage()));

                } else if (gsResponse.getErrorCode() == ResetPasswordEvent.CODE_INVALID_CREDENTIALS) {
                    EventBus.getDefault().post(new ResetPasswordEvent("", ResetPasswordEvent.CODE_INVALID_CREDENTIALS, gsResponse.getErrorMessage()));

                } else if (gsResponse.getErrorCode() == ResetPasswordEvent.CODE_USER_DOESNT_EXIST) {
                    EventBus.getDefault().post(new ResetPasswordEvent("", ResetPasswordEvent.CODE_USER_DOESNT_EXIST, gsResponse.getErrorMessage()));

                } else {
                    EventBus.getDefault().post(new ResetPasswordEvent("", ResetPasswordEvent.CODE_ERROR, gsResponse.getErrorMessage()));

                }
            }
        }, null);
    }

    /**
     * CODE_INVALID_CREDENTIALS has the same value as LoginEvent.CODE_INVALID_LOGIN_DATA and
     * ChangePasswordEvent.CODE_INVALID_EXISTING_PASSWORD, so one SDK reply code maps onto all
     * three.
     */
    public static class ResetPasswordEvent extends CreaEvent<String> {
        public static final int CODE_SUCCESS = 0;
        public static final int CODE_ERROR = -1;
        public static final int CODE_INVALID_CREDENTIALS = 403042;
        public static final int CODE_USER_DOESNT_EXIST = 403047;


        public ResetPasswordEvent(String data, int code, String message) {
            super(data, code, message);
        }
    }

    /**
     * Changes the password through the SDK, identified by the current Consumer's account-service
     * UID; changePassword does the same through the app's own service.
     */
    public void changeUniquePassword(String password, String newPassword) {
        GSObject params = new GSObject();
        params.put("UID", Consumer.getCurrent(context).UID);
        params.put("password", password);
        params.put("newPassword", newPassword);

        GSAPI.getInstance().sendRequest("accounts.setAccountInfo", params, new GSResponseListener() {
            @Override
            public void onGSResponse(String method, GSResponse gsResponse, Object requestContext) {

                Log.d(TAG, "gsResponse.getErrorCode():" + gsResponse.getErrorCode());

                // Zero and two specific codes keep their values; every other code becomes
                // CODE_ERROR with the SDK message.
                if (gsResponse.getErrorCode() == ChangePasswordEvent.CODE_SUCCESS) {
                    EventBus.getDefault().post(new ChangePasswordEvent("", ChangePasswordEvent.CODE_SUCCESS, gsResponse.getErrorMessage()));
                } else if (gsResponse.getErrorCode() == ChangePasswordEvent.CODE_INVALID_EXISTING_PASSWORD) {
                    EventBus.getDefault().post(new ChangePasswordEvent("", ChangePasswordEvent.CODE_INVALID_EXISTING_PASSWORD, gsResponse.getErrorMessage()));
                } else if (gsResponse.getErrorCode() == ChangePasswordEvent.CODE_OLD_PASSWORD_USED) {
                    EventBus.getDefault().post(new ChangePasswordEvent("", ChangePasswordEvent.CODE_OLD_PASSWORD_USED, gsResponse.getErrorMessage()));
                } else {
                    EventBus.getDefault().post(new ChangePasswordEvent("", ChangePasswordEvent.CODE_ERROR, gsResponse.getErrorMessage()));
                }
            }
        }, null);
    }

    /**
     * Sends the change through the account service. Success needs a parsed SyncResponse whose
     * errorCode id is 200; otherwise the service's description becomes the message.
     */
    public void changePassword(String password, final String newPassword) {

        IdsSetAccountInfoRequest request = new IdsSetAccountInfoRequest();
        request.chanePasswordParams(Consumer.getCurrent(context).UID, password, newPassword);
        request.request(null, new APIResponseListener() {
            @Override
            public void onResponse(String json) {
                Logger.json(json);
                JsonParser jp = new JsonParser(SyncResponse.class);

                try {
                    SyncResponse response = (SyncResponse) jp.parse(json);
                    if (response != null && response.errorCode != null && response.errorCode.id == 200) {
                        EventBus.getDefault().post(new ChangePasswordEvent("", ChangePasswordEvent.CODE_SUCCESS, ""));
                    } else {
                        EventBus.getDefault().post(new ChangePasswordEvent("", ChangePasswordEvent.CODE_ERROR, response.errorCode.description));
                    }
                } catch (Exception e) {
                    EventBus.getDefault().post(new ChangePasswordEvent("", ChangePasswordEvent.CODE_ERROR, e.getMessage()));
                }

            }
        }, new APIResponseErrorListener() {
            @Override
            public void onError(boolean flag, String str, int code, String detailedError) {
                EventBus.getDefault().post(new ChangePasswordEvent("", ChangePasswordEvent.CODE_ERROR, str));
            }
        }, null);
    }

    /**
     * Shared by both password-change paths; only changeUniquePassword can produce the two positive
     * codes.
     */
    public static class ChangePasswordEvent extends CreaEvent<String> {
        public static final int CODE_SUCCESS = 0;
        public static final int CODE_ERROR = -1;
        public static final int CODE_INVALID_EXISTING_PASSWORD = 403042;
        public static final int CODE_OLD_PASSWORD_USED = 401030;

        public ChangePasswordEvent(String data, int code, String message) {
            super(data, code, message);
        }
    }


}
