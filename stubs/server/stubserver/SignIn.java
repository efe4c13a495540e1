/*
 * Stand-in for the sign-in service the app reaches through its SDK (stubs/java/com/gigya/socialize
 * sends each request here): its accounts.* methods and the provider login (socialize.login), and
 * the page its verification e-mails link to. The accounts are kept in memory. The API server's
 * Consumer.svc account endpoints read and change the same accounts (names, login e-mail, status),
 * as the app's own server does with the service's accounts.
 *
 * An account has a UID, a profile (firstName, lastName, email), the login providers it can be
 * reached by ("site" when it has an e-mail and password, else a social provider name), and
 * registered/verified flags. An unfinished registration is an unregistered account reached by its
 * regToken. A site registration is unverified until the link of its verification e-mail is opened;
 * until then its login answers 206002. A login opens a session (sessionInfo.sessionToken), which
 * the SDK sends back as oauth_token.
 *
 * Social providers have no login page here: each provider name stands for one fixed person,
 * below. Twitter gives no e-mail, so its first login asks for the missing fields.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.UUID;

import static stubserver.ApiServer.blank;
import static stubserver.ApiServer.str;

/**
 * Answers each sign-in method by name from handle, and the four other synchronized methods let the
 * API server read and change the same in-memory accounts, all under the object's lock. Besides the
 * account map, three indexes are kept: byRegToken finds an unfinished account by its regToken,
 * openRegTokens holds tokens from initRegistration that register has not used yet, and sessions
 * maps a session token to a UID. A site sign-up runs initRegistration, register,
 * finalizeRegistration, then the e-mail link (verifyEmail), and only then does accounts.login open
 * a session. A provider login whose e-mail belongs to another registered account stops with
 * 403043; a later call with loginMode "link" and the same regToken moves its providers into that
 * account and deletes the pending one. Every answer comes from status, where the HTTP-like
 * statusCode is the error code divided by 1000 (206001 gives 206, 403042 gives 403), and
 * accountData adds the UID, flags and profile.
 */
final class SignIn {

    private static final String[][] PROVIDER_PEOPLE = {
            {"facebook", "Frank", "Facebook", "frank.facebook@example.com"},
            {"googleplus", "Grace", "Google", "grace.google@example.com"},
            {"linkedin", "Lina", "Linkedin", "lina.linkedin@example.com"},
            {"twitter", "Tom", "Twitter", null}};
    private static final int MAX_FAILED_LOGINS = 10, MIN_PASSWORD_LENGTH = 8;
    private static final long LOCK_MILLIS = 30 * 60 * 1000L;

    private static final class Account {
        final String uid = UUID.randomUUID().toString().replace("-", "");
        final long created = System.currentTimeMillis();
        String firstName, lastName, email, password, regToken, loginProvider, verifyToken;
        final List<String> oldPasswords = new ArrayList<>(), providers = new ArrayList<>();
        boolean registered, verified;
        int failedLogins;
        long lockedUntil, lastLogin;
    }

    private final ApiServer server;
    private final Map<String, Account> accounts = new LinkedHashMap<>();
    private final Map<String, Account> byRegToken = new HashMap<>();
    private final Set<String> openRegTokens = new HashSet<>();
    private final Map<String, String> sessions = new HashMap<>();

    SignIn(ApiServer server) { this.server = server; }

    synchronized JsonObject handle(String method, Map<String, String> p, String base) {
        switch (method) {
            case "socialize.login": return providerLogin(p);
            case "accounts.login": return siteLogin(p);
            case "accounts.initregistration": {
                String token = newToken();
                openRegTokens.add(token);
                JsonObject o = ok();
                o.addProperty("regToken", token);
                return o;
            }
            case "accounts.register": return register(p, base);
            case "accounts.finalizeregistration": return finalizeRegistration(p);
            case "accounts.setaccountinfo": return setAccountInfo(p);
            case "accounts.getaccountinfo": {
                Account a = byUidOrSession(p);
                return a == null ? error(403005, "Unauthorized user") : accountData(ok(), a);
            }
            case "accounts.getconflictingaccount": return conflictingAccount(p);
            case "accounts.resetpassword": {
                String loginId = p.get("loginID");
                if (blank(loginId)) return error(400002, "Missing required parameter");
                // No e-mail is sent; the account is only known to exist.
                return siteAccount(loginId) != null ? ok() : error(403047, "No user with this login ID");
            }
            case "accounts.resendverificationcode": {
                String email = p.get("email"), token = p.get("regToken");
                if (blank(email) && blank(token)) return error(400002, "Missing required parameter");
                Account a = token == null ? null : byRegToken.get(token);
                if (a == null) a = byEmail(email, false);
                if (a == null && !openRegTokens.contains(token)) return error(403047, "No user with this login ID");
                if (a != null && !a.verified && a.verifyToken != null) sendVerification(a, base);
                return ok();
            }
            case "accounts.verifyemail": {
                for (Account a : accounts.values())
                    if (a.verifyToken != null && a.verifyToken.equals(p.get("token"))) {
                        a.verified = true;
                        a.verifyToken = null;
                        return ok();
                    }
                return error(400006, "Invalid parameter value", "Unknown or used verification link");
            }
            case "accounts.logout":
                sessions.remove(p.get("oauth_token"));
                return ok();
            default: return error(400096, "Method not supported: " + method);
        }
    }

    // ------------------------------------------------------------------ the API server's side

    /** Puts the service's account (login e-mail, names, flags) into the API server's Consumer JSON. */
    synchronized void fill(String uid, JsonObject c) {
        Account a = accounts.get(uid);
        if (a == null) return;
        JsonObject user = c.getAsJsonObject("user");
        c.addProperty("email", a.email);
        user.addProperty("email", a.email);
        user.addProperty("firstName", a.firstName);
        user.addProperty("lastName", a.lastName);
        c.addProperty("isRegistered", a.registered);
        c.addProperty("isVerified", a.verified);
        c.addProperty("loginProvider", a.loginProvider != null ? a.loginProvider : a.providers.get(0));
        c.addProperty("socialProviders", String.join(",", a.providers));
        // Social sign-ups accept the terms at their first sign-in.
        if (!a.providers.contains("site") && str(c.getAsJsonObject("TermsOfUse"), "Agreement_Date") == null)
            c.addProperty("socialTermsCondition", true);
    }

    /** Names saved by the app's server go to the service's profile. */
    synchronized void setNames(String uid, JsonObject profile) {
        Account a = accounts.get(uid);
        if (a == null) return;
        if (profile.has("firstName")) a.firstName = str(profile, "firstName");
        if (profile.has("lastName")) a.lastName = str(profile, "lastName");
    }

    /** Whether another account signs in with this e-mail. */
    synchronized boolean emailTaken(String email, String uid) {
        Account a = byEmail(email, true);
        return a != null && !a.uid.equals(uid);
    }

    /** The new login e-mail of the account (removeLoginEmails/addLoginEmails). */
    synchronized void changeEmail(String uid, String email) {
        Account a = accounts.get(uid);
        if (a != null) a.email = email;
    }

    // ------------------------------------------------------------------------------- logins

    private JsonObject siteLogin(Map<String, String> p) {
        String loginID = p.get("loginID"), password = p.get("password");
        if (blank(loginID) || blank(password)) return error(400002, "Missing required parameter");
        Account a = siteAccount(loginID);
        if (a == null) return error(403042, "Invalid LoginID", "No account with this login ID");
        long now = System.currentTimeMillis();
        if (a.lockedUntil > now) return error(403120, "Account temporarily locked out");
        if (!password.equals(a.password)) {
            if (++a.failedLogins >= MAX_FAILED_LOGINS) {
                a.lockedUntil = now + LOCK_MILLIS;
                a.failedLogins = 0;
            }
            return error(403042, "Invalid LoginID", "Wrong password");
        }
        a.failedLogins = 0;
        if ("link".equals(p.get("loginMode"))) {
            Account pending = pendingByToken(p.get("regToken"));
            if (pending == null) return error(400006, "Invalid parameter value", "Unknown regToken");
            if (pending == a) return error(409002, "Linking accounts of the same identity");
            link(pending, a);
            return accountData(error(200009, "Account linked"), a);
        }
        if (!a.registered) {
            JsonObject o = error(206001, "Account Pending Registration");
            o.addProperty("regToken", a.regToken);
            return o;
        }
        if (!a.verified) {
            JsonObject o = error(206002, "Account Pending Verification");
            o.addProperty("regToken", a.regToken);
            o.addProperty("email", a.email);
            return o;
        }
        return signIn(a, "site");
    }

    private JsonObject providerLogin(Map<String, String> p) {
        String provider = p.get("provider");
        if (blank(provider)) return error(400002, "Missing required parameter");
        if ("site".equals(provider)) return error(400006, "Invalid parameter value", "site accounts sign in with accounts.login");
        if ("link".equals(p.get("loginMode"))) {
            Account pending = pendingByToken(p.get("regToken"));
            if (pending == null) return error(400006, "Invalid parameter value", "Unknown regToken");
            Account target = byProvider(provider);
            if (target == pending) return error(409002, "Linking accounts of the same identity");
            if (target == null || target != conflictOf(pending))
                return error(403042, "Invalid login credentials", "The " + provider + " account is not the conflicting account");
            link(pending, target);
            JsonObject o = accountData(error(200009, "Account linked"), target);
            o.add("sessionInfo", signIn(target, provider).get("sessionInfo"));
            return o;
        }
        Account a = byProvider(provider);
        if (a == null) {
            a = new Account();
            a.providers.add(provider);
            a.firstName = provider;
            for (String[] person : PROVIDER_PEOPLE)
                if (person[0].equals(provider)) {
                    a.firstName = person[1];
                    a.lastName = person[2];
                    a.email = person[3];
                }
            accounts.put(a.uid, a);
        }
        if (a.registered) return signIn(a, provider);
        if (a.regToken == null) {
            a.regToken = newToken();
            byRegToken.put(a.regToken, a);
        }
        if (a.email != null && conflictOf(a) != null) {
            // A site or other account already has this e-mail: no profile in this answer.
            JsonObject o = error(403043, "Login identifier exists");
            o.addProperty("regToken", a.regToken);
            return o;
        }
        if (isComplete(a)) {
            a.registered = true;
            a.verified = true;
            return signIn(a, provider);
        }
        // Fields are missing: the profile comes back with the regToken to finish the registration.
        JsonObject o = error(206001, "Account Pending Registration");
        o.addProperty("regToken", a.regToken);
        o.add("profile", profile(a));
        o.addProperty("loginProvider", provider);
        return o;
    }

    private JsonObject signIn(Account a, String provider) {
        a.loginProvider = provider;
        a.lastLogin = System.currentTimeMillis();
        String token = newToken();
        sessions.put(token, a.uid);
        JsonObject o = accountData(ok(), a), session = new JsonObject();
        session.addProperty("sessionToken", token);
        o.add("sessionInfo", session);
        return o;
    }

    /** Moves the pending account's providers and missing profile fields into the target. */
    private void link(Account pending, Account target) {
        for (String provider : pending.providers) if (!target.providers.contains(provider)) target.providers.add(provider);
        if (blank(target.firstName)) target.firstName = pending.firstName;
        if (blank(target.lastName)) target.lastName = pending.lastName;
        accounts.remove(pending.uid);
        byRegToken.remove(pending.regToken);
    }

    // ------------------------------------------------------------------------- registration

    private JsonObject register(Map<String, String> p, String base) {
        String email = p.get("email"), password = p.get("password"), token = p.get("regToken");
        if (blank(email) || blank(password) || blank(token)) return error(400002, "Missing required parameter");
        if (!openRegTokens.contains(token)) return error(400006, "Invalid parameter value", "Unknown regToken");
        if (!ApiServer.EMAIL.matcher(email).matches()) return error(400009, "Validation error", "email is not valid");
        if (password.length() < MIN_PASSWORD_LENGTH)
            return error(400009, "Validation error", "password does not meet the complexity requirements");
        if (byEmail(email, true) != null) return error(400003, "Unique identifier exists", "email already in use");
        openRegTokens.remove(token);
        Account a = new Account();
        a.email = email;
        a.password = password;
        a.providers.add("site");
        JsonObject profile = json(p.get("profile"));
        a.firstName = str(profile, "firstName");
        a.lastName = str(profile, "lastName");
        a.regToken = token;
        accounts.put(a.uid, a);
        byRegToken.put(token, a);
        sendVerification(a, base);
        JsonObject o = ok();
        o.addProperty("UID", a.uid);
        o.addProperty("regToken", token);
        return o;
    }

    /** The account is registered; it stays unverified until its e-mail link is opened. */
    private JsonObject finalizeRegistration(Map<String, String> p) {
        String token = p.get("regToken");
        if (blank(token)) return error(400002, "Missing required parameter");
        Account a = byRegToken.get(token);
        if (a == null) return error(400006, "Invalid parameter value", "Unknown regToken");
        a.registered = true;
        JsonObject o = accountData(ok(), a);
        o.addProperty("regToken", token);
        return o;
    }

    /**
     * Unlike the real service, which mails the message, this only appends it to the API server's
     * emails list. The link in the message points back at this server's accounts.verifyEmail. A
     * repeated call reuses the account's existing verifyToken, so every message sent for the
     * account carries the same link until it is opened.
     */
    private void sendVerification(Account a, String base) {
        if (a.verifyToken == null) a.verifyToken = newToken();
        String link = base + "accounts.verifyEmail?token=" + a.verifyToken;
        server.emails.add(new ApiServer.SentEmail("verification", "noreply@localhost", "Accounts", List.of(a.email), "Verify your e-mail address",
                "Open this link to verify your e-mail address and activate your account:\n" + link + "\n", new TreeMap<>(Map.of("link", link))));
    }

    private JsonObject setAccountInfo(Map<String, String> p) {
        String token = p.get("regToken");
        JsonObject profile = json(p.get("profile"));
        if (token != null) {
            Account a = pendingByToken(token);
            if (a == null) return error(400006, "Invalid parameter value", "Unknown regToken");
            applyProfile(a, profile);
            if (a.email != null && conflictOf(a) != null) {
                // The profile is kept (saveProfileAndFail); the e-mail belongs to another account.
                JsonObject o = error(200010, "Login identifier exists");
                o.addProperty("regToken", token);
                return o;
            }
            if (isComplete(a)) {
                a.registered = true;
                a.verified = true;
            }
            return ok();
        }
        Account a = byUidOrSession(p);
        if (a == null) return error(403005, "Unauthorized user");
        String newPassword = p.get("newPassword");
        if (newPassword != null) {
            String password = p.get("password");
            if (blank(password)) return error(400002, "Missing required parameter");
            if (!password.equals(a.password)) return error(403042, "Invalid login credentials", "Wrong password");
            if (newPassword.equals(a.password) || a.oldPasswords.contains(newPassword)) return error(401030, "Old password used");
            if (newPassword.length() < MIN_PASSWORD_LENGTH)
                return error(400009, "Validation error", "password does not meet the complexity requirements");
            a.oldPasswords.add(a.password);
            a.password = newPassword;
        }
        applyProfile(a, profile);
        return ok();
    }

    private JsonObject conflictingAccount(Map<String, String> p) {
        String token = p.get("regToken");
        if (blank(token)) return error(400002, "Missing required parameter");
        Account pending = pendingByToken(token);
        if (pending == null) return error(400006, "Invalid parameter value", "Unknown regToken");
        JsonObject o = ok();
        Account other = conflictOf(pending);
        if (other != null) {
            JsonObject c = new JsonObject();
            JsonArray providers = new JsonArray();
            other.providers.forEach(providers::add);
            c.addProperty("loginID", other.email);
            c.add("loginProviders", providers);
            o.add("conflictingAccount", c);
        }
        return o;
    }

    // ------------------------------------------------------------------------------ lookups

    private Account siteAccount(String email) {
        for (Account a : accounts.values()) if (a.providers.contains("site") && email.equalsIgnoreCase(a.email)) return a;
        return null;
    }

    /** An account with this e-mail that is registered or can sign in with it. */
    private Account byEmail(String email, boolean usableOnly) {
        if (email == null) return null;
        for (Account a : accounts.values())
            if (email.equalsIgnoreCase(a.email) && (!usableOnly || a.registered || a.providers.contains("site"))) return a;
        return null;
    }

    private Account byProvider(String provider) {
        for (Account a : accounts.values()) if (a.providers.contains(provider)) return a;
        return null;
    }

    /** Another registered account with the same e-mail, or null. */
    private Account conflictOf(Account pending) {
        for (Account a : accounts.values())
            if (a != pending && a.registered && a.email != null && a.email.equalsIgnoreCase(pending.email)) return a;
        return null;
    }

    private Account pendingByToken(String token) {
        Account a = token == null ? null : byRegToken.get(token);
        return a != null && !a.registered ? a : null;
    }

    private Account byUidOrSession(Map<String, String> p) {
        Account a = blank(p.get("UID")) ? null : accounts.get(p.get("UID"));
        String uid = sessions.get(p.get("oauth_token"));
        return a == null && uid != null ? accounts.get(uid) : a;
    }

    // ------------------------------------------------------------------------------ answers

    private static JsonObject json(String text) {
        try { return blank(text) ? null : new JsonParser().parse(text).getAsJsonObject(); } catch (RuntimeException e) { return null; }
    }

    private static void applyProfile(Account a, JsonObject profile) {
        if (profile == null) return;
        if (profile.has("firstName")) a.firstName = str(profile, "firstName");
        if (profile.has("lastName")) a.lastName = str(profile, "lastName");
        if (profile.has("email")) a.email = str(profile, "email");
    }

    private static boolean isComplete(Account a) { return !blank(a.firstName) && !blank(a.lastName) && !blank(a.email); }

    private static JsonObject profile(Account a) {
        JsonObject profile = new JsonObject();
        if (a.firstName != null) profile.addProperty("firstName", a.firstName);
        if (a.lastName != null) profile.addProperty("lastName", a.lastName);
        if (a.email != null) profile.addProperty("email", a.email);
        return profile;
    }

    private static JsonObject accountData(JsonObject o, Account a) {
        o.addProperty("UID", a.uid);
        o.addProperty("UIDSignature", ApiServer.hash("uid:" + a.uid));
        o.addProperty("signatureTimestamp", String.valueOf(System.currentTimeMillis() / 1000));
        o.addProperty("loginProvider", a.loginProvider != null ? a.loginProvider : a.providers.get(0));
        o.addProperty("isRegistered", a.registered);
        o.addProperty("isVerified", a.verified);
        o.addProperty("isActive", true);
        o.addProperty("created", isoTime(a.created));
        if (a.lastLogin > 0) o.addProperty("lastLogin", isoTime(a.lastLogin));
        o.addProperty("socialProviders", String.join(",", a.providers));
        o.add("profile", profile(a));
        return o;
    }

    private static JsonObject ok() { return status(0, ""); }

    private static JsonObject error(int code, String message) { return error(code, message, message); }

    private static JsonObject error(int code, String message, String details) {
        JsonObject o = status(code, message);
        o.addProperty("errorDetails", details);
        return o;
    }

    private static JsonObject status(int code, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("callId", UUID.randomUUID().toString().replace("-", ""));
        o.addProperty("errorCode", code);
        if (code != 0) o.addProperty("errorMessage", message);
        o.addProperty("statusCode", code == 0 ? 200 : code / 1000);
        o.addProperty("statusReason", code == 0 ? "OK" : message);
        o.addProperty("time", isoTime(System.currentTimeMillis()));
        return o;
    }

    private static String newToken() { return "st2." + UUID.randomUUID().toString().replace("-", ""); }

    private static String isoTime(long millis) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date(millis));
    }
}
