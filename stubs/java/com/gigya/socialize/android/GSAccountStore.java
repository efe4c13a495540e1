// Stand-in for the Gigya socialize SDK (not served here), written from its callers.
package com.gigya.socialize.android;

import com.gigya.socialize.GSObject;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * The accounts, kept in memory for the life of the process, and the answers to the accounts API
 * methods the app sends. An account has a UID, a profile (firstName, lastName, email), the login
 * providers it can be reached by ("site" when it has an e-mail and password, else a social
 * provider name), and registered/verified flags. An unfinished registration is an unregistered
 * account reached by its regToken.
 *
 * Social providers have no login page here: each provider name stands for one fixed person,
 * below. Twitter gives no e-mail, so its first login asks for the missing fields.
 */
final class GSAccountStore {
    private static final String[][] PROVIDER_PEOPLE = {
            {"facebook", "Frank", "Facebook", "frank.facebook@example.com"},
            {"googleplus", "Grace", "Google", "grace.google@example.com"},
            {"linkedin", "Lina", "Linkedin", "lina.linkedin@example.com"},
            {"twitter", "Tom", "Twitter", null},
    };
    private static final int MAX_FAILED_LOGINS = 10;
    private static final long LOCK_MILLIS = 5 * 60 * 1000L;
    private static final int MIN_PASSWORD_LENGTH = 6;

    private static final class Account {
        final String uid = UUID.randomUUID().toString().replace("-", "");
        final long created = System.currentTimeMillis();
        String firstName, lastName, email, password, regToken, loginProvider;
        final List<String> oldPasswords = new ArrayList<>();
        final List<String> providers = new ArrayList<>();
        boolean registered, verified;
        int failedLogins;
        long lockedUntil, lastLogin;
    }

    private static final Map<String, Account> accounts = new LinkedHashMap<>();
    private static final Map<String, Account> byRegToken = new HashMap<>();
    private static final Set<String> openRegTokens = new HashSet<>();

    private GSAccountStore() {
    }

    static synchronized GSObject handle(String method, GSObject p, GSSession session, String apiKey) {
        switch (method) {
            case "login":
                return providerLogin(p, session, apiKey);
            case "accounts.login":
                return siteLogin(p, session, apiKey);
            case "accounts.initRegistration": {
                String token = newToken();
                openRegTokens.add(token);
                GSObject o = ok();
                o.put("regToken", token);
                return o;
            }
            case "accounts.register":
                return register(p);
            case "accounts.finalizeRegistration":
                return finalizeRegistration(p, apiKey);
            case "accounts.setAccountInfo":
                return setAccountInfo(p, session);
            case "accounts.getAccountInfo": {
                Account a = byUidOrSession(p, session);
                return a == null ? error(403005, "Unauthorized user") : accountData(ok(), a, apiKey);
            }
            case "accounts.getConflictingAccount":
                return conflictingAccount(p);
            case "accounts.resetPassword":
                return resetPassword(p);
            case "accounts.resendVerificationCode": {
                String email = p.getString("email", null);
                String token = p.getString("regToken", null);
                if (isEmpty(email) && isEmpty(token)) {
                    return error(400002, "Missing required parameter");
                }
                boolean known = (token != null && (byRegToken.containsKey(token) || openRegTokens.contains(token)))
                        || byEmail(email, false) != null;
                return known ? ok() : error(403047, "No user with this login ID");
            }
            case "accounts.logout":
                session.setUID(null);
                return ok();
            default:
                return error(400096, "Method not supported: " + method);
        }
    }

    // ---------------------------------------------------------------- logins

    private static GSObject siteLogin(GSObject p, GSSession session, String apiKey) {
        String loginID = p.getString("loginID", null);
        String password = p.getString("password", null);
        if (isEmpty(loginID) || isEmpty(password)) {
            return error(400002, "Missing required parameter");
        }
        Account a = siteAccount(loginID);
        if (a == null) {
            return error(403042, "Invalid LoginID", "No account with this login ID");
        }
        long now = System.currentTimeMillis();
        if (a.lockedUntil > now) {
            return error(403120, "Account temporarily locked out");
        }
        if (!password.equals(a.password)) {
            if (++a.failedLogins >= MAX_FAILED_LOGINS) {
                a.lockedUntil = now + LOCK_MILLIS;
                a.failedLogins = 0;
            }
            return error(403042, "Invalid LoginID", "Wrong password");
        }
        a.failedLogins = 0;
        if ("link".equals(p.getString("loginMode", null))) {
            Account pending = pendingByToken(p.getString("regToken", null));
            if (pending == null) {
                return error(400006, "Invalid parameter value", "Unknown regToken");
            }
            if (pending == a) {
                return error(409002, "Linking accounts of the same identity");
            }
            link(pending, a);
            return accountData(error(200009, "Account linked"), a, apiKey);
        }
        if (!a.registered) {
            GSObject o = error(206001, "Account Pending Registration");
            o.put("regToken", a.regToken);
            return o;
        }
        if (!a.verified) {
            GSObject o = error(206002, "Account Pending Verification");
            o.put("regToken", a.regToken);
            o.put("email", a.email);
            return o;
        }
        return signIn(a, "site", session, apiKey);
    }

    private static GSObject providerLogin(GSObject p, GSSession session, String apiKey) {
        String provider = p.getString("provider", null);
        if (isEmpty(provider)) {
            return error(400002, "Missing required parameter");
        }
        if ("site".equals(provider)) {
            return error(400006, "Invalid parameter value", "site accounts sign in with accounts.login");
        }
        if ("link".equals(p.getString("loginMode", null))) {
            Account pending = pendingByToken(p.getString("regToken", null));
            if (pending == null) {
                return error(400006, "Invalid parameter value", "Unknown regToken");
            }
            Account target = byProvider(provider);
            if (target == pending) {
                return error(409002, "Linking accounts of the same identity");
            }
            if (target == null || target != conflictOf(pending)) {
                return error(403042, "Invalid login credentials",
                        "The " + provider + " account is not the conflicting account");
            }
            link(pending, target);
            signIn(target, provider, session, apiKey);
            return accountData(error(200009, "Account linked"), target, apiKey);
        }
        Account a = byProvider(provider);
        if (a == null) {
            a = new Account();
            a.providers.add(provider);
            a.firstName = provider;
            for (String[] person : PROVIDER_PEOPLE) {
                if (person[0].equals(provider)) {
                    a.firstName = person[1];
                    a.lastName = person[2];
                    a.email = person[3];
                }
            }
            accounts.put(a.uid, a);
        }
        if (a.registered) {
            return signIn(a, provider, session, apiKey);
        }
        if (a.regToken == null) {
            a.regToken = newToken();
            byRegToken.put(a.regToken, a);
        }
        if (a.email != null && conflictOf(a) != null) {
            // A site or other account already has this e-mail: no profile in this answer.
            GSObject o = error(403043, "Login identifier exists");
            o.put("regToken", a.regToken);
            return o;
        }
        if (isComplete(a)) {
            a.registered = true;
            a.verified = true;
            return signIn(a, provider, session, apiKey);
        }
        // Fields are missing: the profile comes back with the regToken to finish the registration.
        GSObject o = error(206001, "Account Pending Registration");
        o.put("regToken", a.regToken);
        o.put("profile", profile(a));
        o.put("loginProvider", provider);
        return o;
    }

    private static GSObject signIn(Account a, String provider, GSSession session, String apiKey) {
        a.loginProvider = provider;
        a.lastLogin = System.currentTimeMillis();
        session.setUID(a.uid);
        return accountData(ok(), a, apiKey);
    }

    /** Moves the pending account's providers and missing profile fields into the target. */
    private static void link(Account pending, Account target) {
        for (String provider : pending.providers) {
            if (!target.providers.contains(provider)) {
                target.providers.add(provider);
            }
        }
        if (isEmpty(target.firstName)) target.firstName = pending.firstName;
        if (isEmpty(target.lastName)) target.lastName = pending.lastName;
        accounts.remove(pending.uid);
        byRegToken.remove(pending.regToken);
    }

    // ---------------------------------------------------------------- registration

    private static GSObject register(GSObject p) {
        String email = p.getString("email", null);
        String password = p.getString("password", null);
        String token = p.getString("regToken", null);
        if (isEmpty(email) || isEmpty(password) || isEmpty(token)) {
            return error(400002, "Missing required parameter");
        }
        if (!openRegTokens.contains(token)) {
            return error(400006, "Invalid parameter value", "Unknown regToken");
        }
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            return error(400009, "Validation error", "email is not valid");
        }
        if (password.length() < MIN_PASSWORD_LENGTH) {
            return error(400009, "Validation error", "password does not meet the complexity requirements");
        }
        if (byEmail(email, true) != null) {
            return error(400003, "Unique identifier exists", "email already in use");
        }
        openRegTokens.remove(token);
        Account a = new Account();
        a.email = email;
        a.password = password;
        a.providers.add("site");
        GSObject profile = p.getObject("profile", null);
        if (profile != null) {
            a.firstName = profile.getString("firstName", null);
            a.lastName = profile.getString("lastName", null);
        }
        a.regToken = token;
        accounts.put(a.uid, a);
        byRegToken.put(token, a);
        GSObject o = ok();
        o.put("UID", a.uid);
        o.put("regToken", token);
        return o;
    }

    /** No e-mail is sent, so a finalized registration is verified at once. */
    private static GSObject finalizeRegistration(GSObject p, String apiKey) {
        String token = p.getString("regToken", null);
        if (isEmpty(token)) {
            return error(400002, "Missing required parameter");
        }
        Account a = byRegToken.get(token);
        if (a == null) {
            return error(400006, "Invalid parameter value", "Unknown regToken");
        }
        a.registered = true;
        a.verified = true;
        GSObject o = accountData(ok(), a, apiKey);
        o.put("regToken", token);
        return o;
    }

    private static GSObject setAccountInfo(GSObject p, GSSession session) {
        String token = p.getString("regToken", null);
        GSObject profile = p.getObject("profile", null);
        if (token != null) {
            Account a = pendingByToken(token);
            if (a == null) {
                return error(400006, "Invalid parameter value", "Unknown regToken");
            }
            applyProfile(a, profile);
            if (a.email != null && conflictOf(a) != null) {
                // The profile is kept (saveProfileAndFail); the e-mail belongs to another account.
                GSObject o = error(200010, "Login identifier exists");
                o.put("regToken", token);
                return o;
            }
            if (isComplete(a)) {
                a.registered = true;
                a.verified = true;
            }
            return ok();
        }
        Account a = byUidOrSession(p, session);
        if (a == null) {
            return error(403005, "Unauthorized user");
        }
        String newPassword = p.getString("newPassword", null);
        if (newPassword != null) {
            String password = p.getString("password", null);
            if (isEmpty(password)) {
                return error(400002, "Missing required parameter");
            }
            if (!password.equals(a.password)) {
                return error(403042, "Invalid login credentials", "Wrong password");
            }
            if (newPassword.equals(a.password) || a.oldPasswords.contains(newPassword)) {
                return error(401030, "Old password used");
            }
            if (newPassword.length() < MIN_PASSWORD_LENGTH) {
                return error(400009, "Validation error", "password does not meet the complexity requirements");
            }
            a.oldPasswords.add(a.password);
            a.password = newPassword;
        }
        applyProfile(a, profile);
        return ok();
    }

    private static GSObject conflictingAccount(GSObject p) {
        String token = p.getString("regToken", null);
        if (isEmpty(token)) {
            return error(400002, "Missing required parameter");
        }
        Account pending = pendingByToken(token);
        if (pending == null) {
            return error(400006, "Invalid parameter value", "Unknown regToken");
        }
        GSObject o = ok();
        Account other = conflictOf(pending);
        if (other != null) {
            GSObject c = new GSObject();
            c.put("loginID", other.email);
            c.put("loginProviders", other.providers);
            o.put("conflictingAccount", c);
        }
        return o;
    }

    private static GSObject resetPassword(GSObject p) {
        String loginId = p.getString("loginId", p.getString("loginID", null));
        if (isEmpty(loginId)) {
            return error(400002, "Missing required parameter");
        }
        // No e-mail is sent; the account is only known to exist.
        return siteAccount(loginId) != null ? ok() : error(403047, "No user with this login ID");
    }

    // ---------------------------------------------------------------- lookups

    private static Account siteAccount(String email) {
        for (Account a : accounts.values()) {
            if (a.providers.contains("site") && email.equalsIgnoreCase(a.email)) {
                return a;
            }
        }
        return null;
    }

    /** An account with this e-mail that is registered or can sign in with it. */
    private static Account byEmail(String email, boolean usableOnly) {
        if (email == null) {
            return null;
        }
        for (Account a : accounts.values()) {
            if (email.equalsIgnoreCase(a.email)
                    && (!usableOnly || a.registered || a.providers.contains("site"))) {
                return a;
            }
        }
        return null;
    }

    private static Account byProvider(String provider) {
        for (Account a : accounts.values()) {
            if (a.providers.contains(provider)) {
                return a;
            }
        }
        return null;
    }

    /** Another registered account with the same e-mail, or null. */
    private static Account conflictOf(Account pending) {
        for (Account a : accounts.values()) {
            if (a != pending && a.registered && a.email != null && a.email.equalsIgnoreCase(pending.email)) {
                return a;
            }
        }
        return null;
    }

    private static Account pendingByToken(String token) {
        Account a = token == null ? null : byRegToken.get(token);
        return a != null && !a.registered ? a : null;
    }

    private static Account byUidOrSession(GSObject p, GSSession session) {
        String uid = p.getString("UID", null);
        Account a = uid == null ? null : accounts.get(uid);
        if (a == null && session.getUID() != null) {
            a = accounts.get(session.getUID());
        }
        return a;
    }

    // ---------------------------------------------------------------- answers

    private static void applyProfile(Account a, GSObject profile) {
        if (profile == null) {
            return;
        }
        a.firstName = profile.getString("firstName", a.firstName);
        a.lastName = profile.getString("lastName", a.lastName);
        a.email = profile.getString("email", a.email);
    }

    private static boolean isComplete(Account a) {
        return !isEmpty(a.firstName) && !isEmpty(a.lastName) && !isEmpty(a.email);
    }

    private static GSObject profile(Account a) {
        GSObject profile = new GSObject();
        if (a.firstName != null) profile.put("firstName", a.firstName);
        if (a.lastName != null) profile.put("lastName", a.lastName);
        if (a.email != null) profile.put("email", a.email);
        return profile;
    }

    private static GSObject accountData(GSObject o, Account a, String apiKey) {
        String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
        o.put("UID", a.uid);
        o.put("UIDSignature", sign(apiKey, timestamp + "_" + a.uid));
        o.put("signatureTimestamp", timestamp);
        o.put("loginProvider", a.loginProvider != null ? a.loginProvider : a.providers.get(0));
        o.put("isRegistered", a.registered);
        o.put("isVerified", a.verified);
        o.put("isActive", true);
        o.put("created", isoTime(a.created));
        if (a.lastLogin > 0) o.put("lastLogin", isoTime(a.lastLogin));
        o.put("socialProviders", String.join(",", a.providers));
        o.put("profile", profile(a));
        return o;
    }

    private static GSObject ok() {
        return status(0, "");
    }

    private static GSObject error(int code, String message) {
        return error(code, message, message);
    }

    private static GSObject error(int code, String message, String details) {
        GSObject o = status(code, message);
        o.put("errorDetails", details);
        return o;
    }

    private static GSObject status(int code, String message) {
        GSObject o = new GSObject();
        o.put("callId", UUID.randomUUID().toString().replace("-", ""));
        o.put("errorCode", code);
        if (code != 0) o.put("errorMessage", message);
        o.put("statusCode", code == 0 ? 200 : code / 1000);
        o.put("statusReason", code == 0 ? "OK" : message);
        o.put("time", isoTime(System.currentTimeMillis()));
        return o;
    }

    private static String newToken() {
        return "st2." + UUID.randomUUID().toString().replace("-", "");
    }

    private static String isoTime(long millis) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date(millis));
    }

    private static String sign(String key, String text) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            byte[] k = (key == null || key.isEmpty() ? "stand-in" : key).getBytes(StandardCharsets.UTF_8);
            mac.init(new SecretKeySpec(k, "HmacSHA1"));
            return Base64.getEncoder().encodeToString(mac.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            return "";
        }
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }
}
