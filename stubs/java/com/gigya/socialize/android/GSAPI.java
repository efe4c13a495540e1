// Stand-in for the Gigya socialize SDK (not served here), written from its callers.
package com.gigya.socialize.android;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.gigya.socialize.GSObject;
import com.gigya.socialize.GSResponse;
import com.gigya.socialize.GSResponseListener;
import com.gigya.socialize.android.event.GSSocializeEventListener;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Entry point of the sign-in service. Requests go to the service through GSAccountStore on a
 * worker thread, one at a time, and every answer reaches its listener through the main looper, as
 * the service's answers would. The service is at the API domain given to initialize (by default
 * localhost:8080, the replacement server the app's default settings point at).
 */
public class GSAPI {
    /** How a provider's login page would be shown; kept, with no page to show. */
    public enum LoginBehavior { WEBVIEW_DIALOG, BROWSER }

    private static GSAPI instance;

    private final GSSession session = new GSSession();
    private Handler handler;
    private String apiKey;
    private String apiDomain = "localhost:8080";
    private static final ExecutorService worker = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "sign-in service");
            t.setDaemon(true);
            return t;
        }
    });
    private Context context;
    private LoginBehavior loginBehavior = LoginBehavior.BROWSER;
    private GSSocializeEventListener eventListener;

    private GSAPI() {
    }

    public static synchronized GSAPI getInstance() {
        if (instance == null) {
            instance = new GSAPI();
        }
        return instance;
    }

    public void initialize(Context context, String apiKey) {
        initialize(context, apiKey, apiDomain);
    }

    public void initialize(Context context, String apiKey, String apiDomain) {
        this.context = context != null ? context.getApplicationContext() : null;
        this.apiKey = apiKey;
        this.apiDomain = apiDomain;
    }

    public void setSocializeEventListener(GSSocializeEventListener listener) {
        this.eventListener = listener;
    }

    public void setLoginBehavior(LoginBehavior behavior) {
        this.loginBehavior = behavior;
    }

    /** Never null; isValid() tells whether someone is signed in. */
    public GSSession getSession() {
        return session;
    }

    /** No runtime permissions are asked by this stand-in, so none are handled. */
    public boolean handleAndroidPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        return false;
    }

    /** Provider login: params carry "provider" (and "loginMode"/"regToken" when linking). */
    public void login(Activity activity, GSObject params, GSResponseListener listener, Object context) {
        answer("login", params, listener, context);
    }

    public void sendRequest(String method, GSObject params, GSResponseListener listener, Object context) {
        answer(method, params, listener, context);
    }

    private void answer(final String method, final GSObject params, final GSResponseListener listener,
                        final Object userContext) {
        worker.execute(new Runnable() {
            @Override
            public void run() {
                GSObject data = GSAccountStore.handle(method, params != null ? params : new GSObject(),
                        session, apiKey, "http://" + apiDomain + "/");
                answered(method, data, listener, userContext);
            }
        });
    }

    private void answered(final String method, final GSObject data, final GSResponseListener listener,
                          final Object userContext) {
        final int code = data.getInt("errorCode", 0);
        final boolean loggedOut = "accounts.logout".equals(method) && code == 0;
        GSObject sessionInfo = data.getObject("sessionInfo", null);
        final boolean loggedIn = sessionInfo != null;
        if (loggedIn) {
            session.set(data.getString("UID", null), sessionInfo.getString("sessionToken", null));
        } else if (loggedOut) {
            session.set(null, null);
        }
        post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onGSResponse(method, new GSResponse(method, data), userContext);
                }
                if (eventListener != null && loggedIn) {
                    eventListener.onLogin(data.getString("loginProvider", "site"), data, userContext);
                }
                if (eventListener != null && loggedOut) {
                    eventListener.onLogout(userContext);
                }
            }
        });
    }

    private synchronized void post(Runnable r) {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        handler.post(r);
    }
}
