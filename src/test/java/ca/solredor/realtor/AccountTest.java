/*
 * Drives the app's account flows end to end under Robolectric, from sign-up and sign-in through
 * the account screens to the communication preferences. Each test starts from the screen setUp
 * reaches, clicks and types into real views, and waits with Api.await for the asynchronous
 * requests to finish. It then checks both the screens and what the local ApiServer recorded:
 * account records, sent e-mails and sign-outs. Helpers register accounts directly with HTTP form
 * posts and follow verification links the way a browser would, so a test can begin from a verified
 * account. Every shown activity is kept in screens until next() moves it to the background, which
 * keeps the lifecycle in device order.
 */
package ca.solredor.realtor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ViewFlipper;

import ca.solredor.creaservice.core.CreaLoginManager;
import ca.solredor.creaservice.core.model.social.Consumer;
import ca.solredor.creaservice.core.model.social.Favourite;
import ca.solredor.realtor.activities.HomeActivity;
import ca.solredor.realtor.activities.LoadingActivity;
import ca.solredor.realtor.activities.LoginActivity;
import ca.solredor.realtor.activities.PreferencesActivity;
import ca.solredor.realtor.activities.PreferencesDetailsActivity;
import ca.solredor.realtor.fragments.DeactivatedAccountFragment;
import ca.solredor.realtor.fragments.EmailNotVerifiedFragment;
import ca.solredor.realtor.fragments.EmailVerificationConfirmationFragment;
import ca.solredor.realtor.fragments.LoginFragment;
import ca.solredor.realtor.fragments.MoreAboutYouFragment;
import ca.solredor.realtor.fragments.SignUpFragment;
import ca.solredor.realtor.fragments.TermsUseIntroFragment;
import ca.solredor.realtor.utils.CREAPreference;
import ca.solredor.testsupport.Api;
import ca.solredor.testsupport.TestApp;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import stubserver.ApiServer;

/**
 * Sign-up, sign-in, the account screens and the communication preferences, as a user goes through
 * them, against the replacement server and the sign-in service it stands in for.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class AccountTest {

    /**
     * The password every helper-registered and form-signed-up account gets, so later sign-ins in
     * the same test match it.
     */
    private static final String PASSWORD = "Secret#123";

    /**
     * Controllers of the activities shown since the last next(). next() pauses and stops each one
     * and then empties the list.
     */
    private final List<ActivityController<? extends Activity>> screens = new ArrayList<>();
    private Application app;
    private ApiServer server;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        server = Api.server();
        // With the intro marked shown and both run flags cleared, LoadingActivity's next start is
        // HomeActivity, which the assertion below requires before any test runs.
        CREAPreference preference = CREAPreference.getInstance(app);
        preference.introShown(true);
        preference.setSecondRun(false);
        preference.setFirstRun(false);
        // The same action and category a launcher sends, so LoadingActivity is started exactly as
        // it would be from the device's home screen.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(app, LoadingActivity.class.getName());
        show(LoadingActivity.class, launcher);
        // next() also moves LoadingActivity to the background. HomeActivity itself is not shown
        // here; each test shows the screens it needs.
        assertEquals(HomeActivity.class.getName(), next().getComponent().getClassName());
    }

    /**
     * Full site sign-up: form, terms, confirmation, a refused sign-in while still unverified, a
     * resent verification, the e-mailed link followed, then a sign-in through "more about you" to
     * a non-guest consumer carrying the entered name and address.
     */
    @Test
    public void signUpIsVerifiedByTheEmailLinkThenSignsIn() throws Exception {
        String email = newEmail("ann");
        AppCompatActivity login = signUpForm(email, "Ann", "Lee");
        View accept = view(login, R.id.terms_button_agree);
        // The agree button stays disabled until the terms have been scrolled to their end.
        assertFalse(accept.isEnabled());
        ScrollView terms = view(login, R.id.terms_of_use_scrollview);
        // scrollTo moves to the bottom of the terms content. The observer's scroll-changed
        // dispatch is then called through reflection so its listeners run and enable the agree
        // button, as the next assertion checks.
        terms.scrollTo(0, terms.getChildAt(0).getBottom());
        ReflectionHelpers.callInstanceMethod(terms.getViewTreeObserver(), "dispatchOnScrollChanged");
        assertTrue(accept.isEnabled());
        accept.performClick();
        // Both conditions are awaited because the sign-up request finishes asynchronously and the
        // verification e-mail is recorded by the server independently of the screen change.
        Api.await(() -> shown(login) instanceof EmailVerificationConfirmationFragment && link(email) != null);
        assertEquals(email, text(login, R.id.sign_up_email_text));

        // Not verified yet: the sign-in is refused and the verification can be sent again.
        view(login, R.id.verify_ok_button).performClick();
        Api.await(() -> shown(login) instanceof LoginFragment);
        signInWith(login, email, PASSWORD);
        Api.await(() -> shown(login) instanceof EmailNotVerifiedFragment);
        assertEquals(email, text(login, R.id.email_not_verified_email_text));
        view(login, R.id.social_footer_button).performClick();
        Api.await(() -> view(login, R.id.email_not_verified_sent_text).getVisibility() == View.VISIBLE);

        // Following the link verifies the address at the server; the app only finds out at its
        // next sign-in attempt.
        open(link(email));
        view(login, R.id.email_not_verified_ok_button).performClick();
        Api.await(() -> shown(login) instanceof LoginFragment);
        signInWith(login, email, PASSWORD);
        continueMoreAboutYou(login);
        // The cached consumer is refreshed once the photo caches are updated, after the login.
        Api.await(() -> !Consumer.getCurrent(app).isGuest());
        Consumer consumer = Consumer.getCurrent(app);
        assertFalse(consumer.isGuest());
        assertEquals("Ann", consumer.user.firstName);
        assertEquals("Lee", consumer.user.lastName);
        assertEquals(email, consumer.user.email);
    }

    /**
     * Signing up with an address that is already registered gets past the terms, then returns to
     * SignUpFragment. The email field's error is set to the resource string "2631", and the
     * entered first name is kept.
     */
    @Test
    public void signingUpWithAnAddressInUseReturnsToTheFormWithItsError() throws Exception {
        String email = newEmail("ivy");
        register(email, "Ivy", "Kerr");
        AppCompatActivity login = signUpForm(email, "Ivy", "Kerr");
        ScrollView terms = view(login, R.id.terms_of_use_scrollview);
        terms.scrollTo(0, terms.getChildAt(0).getBottom());
        ReflectionHelpers.callInstanceMethod(terms.getViewTreeObserver(), "dispatchOnScrollChanged");
        view(login, R.id.terms_button_agree).performClick();
        Api.await(() -> shown(login) instanceof SignUpFragment);
        assertEquals(string("2631"), String.valueOf(((TextView) view(login, R.id.signup_email)).getError()));
        assertEquals("Ivy", text(login, R.id.signup_first_name));
    }

    /**
     * A wrong password shows the error and counts one try. The right password then restores the
     * account, including a favourite written on the server, and resets the count. Logging out from
     * preferences returns to a guest without that favourite, with the sign-out recorded at the
     * server.
     */
    @Test
    public void signInAfterAWrongPasswordBringsTheAccountBackAndSignOutReturnsToTheGuest() throws Exception {
        String email = newEmail("bob");
        String uid = register(email, "Bob", "Roy");
        // Saved from another device earlier.
        call("Consumer.svc/idsSetAccountInfo", "UID=" + uid + "&data=" + enc("{\"Favourites\":[{\"id\":\"23100003\",\"appMode\":\"1\"}]}"));
        AppCompatActivity login = signIn(email, "Wrong#123");
        Api.await(() -> view(login, R.id.login_error_message).getVisibility() == View.VISIBLE);
        assertEquals(string("2448"), text(login, R.id.login_error_message));
        // The shared try counter is at 1 after a single refused password.
        assertEquals(1, CREAPreference.getInstance(app).getSigninTries());

        signInWith(login, email, PASSWORD);
        assertEquals(HomeActivity.class.getName(), next().getComponent().getClassName());
        Api.await(() -> !Consumer.getCurrent(app).isGuest());
        assertEquals(uid, Consumer.getCurrent(app).gigyaUID);
        assertTrue(Consumer.getCurrent(app).isFavoriteListing("23100003"));
        assertEquals(0, CREAPreference.getInstance(app).getSigninTries());

        AppCompatActivity preferences = show(PreferencesActivity.class, new Intent(app, PreferencesActivity.class));
        Api.await(() -> preferences.findViewById(R.id.preference_logout) != null);
        assertEquals(View.VISIBLE, view(preferences, R.id.preference_my_account_info).getVisibility());
        view(preferences, R.id.preference_logout).performClick();
        // Both conditions are awaited: the consumer must be a guest again and PreferencesActivity
        // must be finishing after the logout.
        Api.await(() -> Consumer.getCurrent(app).isGuest() && preferences.isFinishing());
        assertFalse(Consumer.getCurrent(app).isFavoriteListing("23100003"));
        assertTrue(server.getSignOuts().contains(uid));
        assertFalse(CreaLoginManager.getInstance(app).isLoggedIn());
    }

    /**
     * A favourite saved on the guest before signing in ends up on the account, both in the app and
     * as the single entry of the account record's Favourites array at the server.
     */
    @Test
    public void theGuestsFavouritesAreMergedIntoTheAccount() throws Exception {
        String email = newEmail("cy");
        String uid = register(email, "Cy", "Dion");
        Consumer guest = Consumer.getCurrent(app);
        guest.user.Favourites.add(Favourite.from("23100002", "1", "-79.38", "43.65"));
        // The guest with the added favourite is saved before the sign-in starts.
        guest.saveAndWait(app);

        signIn(email, PASSWORD);
        assertEquals(HomeActivity.class.getName(), next().getComponent().getClassName());
        Api.await(() -> !Consumer.getCurrent(app).isGuest());
        assertTrue(Consumer.getCurrent(app).isFavoriteListing("23100002"));
        // Waits until the merge reaches the server, so reading element 0 on the next line finds
        // the merged entry.
        Api.await(() -> server.getAccounts().get(uid).getAsJsonObject("user").getAsJsonArray("Favourites").size() == 1);
        JsonElement saved = server.getAccounts().get(uid).getAsJsonObject("user").getAsJsonArray("Favourites").get(0);
        assertEquals("23100002", saved.getAsJsonObject().get("id").getAsString());
    }

    /**
     * The first provider sign-in shows the terms and "more about you", and the server then records
     * an agreement date and the "Looking" answer. After a logout, a second provider sign-in goes
     * straight to HomeActivity without either screen.
     */
    @Test
    public void aProviderSignInAsksForTheTermsAndMoreAboutYouOnlyTheFirstTime() throws Exception {
        AppCompatActivity login = show(LoginActivity.class, new Intent(app, LoginActivity.class));
        view(login, R.id.linkedin_login_button).performClick();
        Api.await(() -> shown(login) instanceof TermsUseIntroFragment);
        ScrollView terms = view(login, R.id.terms_of_use_scrollview);
        terms.scrollTo(0, terms.getChildAt(0).getBottom());
        ReflectionHelpers.callInstanceMethod(terms.getViewTreeObserver(), "dispatchOnScrollChanged");
        view(login, R.id.terms_button_agree).performClick();
        Consumer consumer = Consumer.getCurrent(app);
        // The name is checked right after agreeing, before MoreAboutYouFragment is awaited, so it
        // is already set on the consumer at that point.
        assertEquals("Lina", consumer.user.firstName);
        // "Looking for": the second choice, For rent, is sent as its position.
        Api.await(() -> shown(login) instanceof MoreAboutYouFragment);
        ((Spinner) view(login, R.id.first_time_buyer_listing_status)).setSelection(1);
        continueMoreAboutYou(login);
        // str gives null for a JSON null, so this waits until Agreement_Date holds a real value
        // and the login activity is finishing.
        Api.await(() -> login.isFinishing() && str(server.getAccounts().get(consumer.gigyaUID).getAsJsonObject("TermsOfUse"), "Agreement_Date") != null);
        assertEquals("1", str(server.getAccounts().get(consumer.gigyaUID).getAsJsonObject("user"), "Looking"));

        CreaLoginManager.getInstance(app).logout();
        Api.await(() -> !CreaLoginManager.getInstance(app).isLoggedIn());
        AppCompatActivity again = show(LoginActivity.class, new Intent(app, LoginActivity.class));
        view(again, R.id.linkedin_login_button).performClick();
        // No terms or "more about you" are shown this time; the click leads directly to home.
        assertEquals(HomeActivity.class.getName(), next().getComponent().getClassName());
    }

    /**
     * An unknown address is refused with the resource string "2448". A registered account is then
     * refused repeatedly until a dialog warns and later blocks even the right password, leaving
     * the consumer a guest.
     */
    @Test
    public void refusedSignIns() throws Exception {
        AppCompatActivity login = signIn(newEmail("nobody"), PASSWORD);
        Api.await(() -> view(login, R.id.login_error_message).getVisibility() == View.VISIBLE);
        assertEquals(string("2448"), text(login, R.id.login_error_message));

        // The ninth failure warns before the account locks; the tenth locks it, even for the
        // right password.
        String email = newEmail("dee");
        register(email, "Dee", "Fox");
        // The loop starts at 2 because the unknown-address failure above already counted 1, and
        // the counter is shared across addresses. For example, i=2 is expected after the first
        // wrong password for this account, and i=10 after the ninth.
        for (int i = 2; i <= 10; i++) {
            // A final copy of i for the lambda.
            int tries = i;
            // Each attempt uses a different password, from "Wrong#102" up to "Wrong#1010".
            signInWith(login, email, "Wrong#10" + i);
            Api.await(() -> CREAPreference.getInstance(app).getSigninTries() == tries);
        }
        assertEquals(string("2450"), dialogText());
        signInWith(login, email, "Wrong#111");
        // This brings the counter to 11, one past the loop's last value.
        Api.await(() -> CREAPreference.getInstance(app).getSigninTries() == 11);
        signInWith(login, email, PASSWORD);
        Api.await(() -> string("2451").equals(dialogText()));
        assertTrue(Consumer.getCurrent(app).isGuest());
    }

    /**
     * My account saves edits to the first name, display name, city and postal code to the server.
     * Changing the email then signs the user out; the old address is refused afterwards, while the
     * new one signs in with the edited name.
     */
    @Test
    public void myAccountChangesTheNameAndTheEmail() throws Exception {
        String email = newEmail("eve"), changed = newEmail("eve.new");
        String uid = register(email, "Eve", "Gale");
        signIn(email, PASSWORD);
        next();
        Api.await(() -> !Consumer.getCurrent(app).isGuest());
        AppCompatActivity account = accountScreen(R.id.preference_my_account_info);
        assertEquals("Eve", text(account, R.id.info_first_name));
        assertEquals(email, text(account, R.id.info_email));
        type(account, R.id.info_first_name, "Evelyn");
        type(account, R.id.info_display_name, "Evie");
        type(account, R.id.info_city, "Ottawa");
        type(account, R.id.info_postal_code, "K1A 0B1");
        view(account, R.id.save_btn).performClick();
        // Waits for both the server's firstName and the loading view to be gone, so the next click
        // is not made while the save is still running.
        Api.await(() -> "Evelyn".equals(server.getAccounts().get(uid).getAsJsonObject("user").get("firstName").getAsString())
                && view(account, R.id.loading_view).getVisibility() == View.GONE);

        view(account, R.id.change_email_button).performClick();
        Api.await(() -> account.findViewById(R.id.change_email_submit_button) != null);
        // The new address is typed into both email fields.
        type(account, R.id.change__old_email_text, changed);
        type(account, R.id.change_email_text, changed);
        view(account, R.id.change_email_submit_button).performClick();
        ViewFlipper flipper = view(account, R.id.change_email_viewflipper);
        // Child 1 of the flipper is what the screen shows once the change is submitted; the
        // sign-out is checked right after.
        Api.await(() -> flipper.getDisplayedChild() == 1);
        assertFalse(CreaLoginManager.getInstance(app).isLoggedIn());

        // Signed out, the app is a guest again: home's account button opens the sign-in.
        view(account, R.id.change_email_done).performClick();
        // The intent started by the done button is shown as HomeActivity.
        AppCompatActivity home = show(HomeActivity.class, next());
        view(home, R.id.toolbar_signin_account_btn).performClick();
        Intent signIn = next();
        assertEquals(LoginActivity.class.getName(), signIn.getComponent().getClassName());
        AppCompatActivity login = show(LoginActivity.class, signIn);
        signInWith(login, email, PASSWORD);
        // The old address is now refused with the login error.
        Api.await(() -> view(login, R.id.login_error_message).getVisibility() == View.VISIBLE);
        signInWith(login, changed, PASSWORD);
        next();
        Api.await(() -> !Consumer.getCurrent(app).isGuest());
        assertEquals(changed, Consumer.getCurrent(app).user.email);
        assertEquals("Evelyn", Consumer.getCurrent(app).user.firstName);
    }

    /**
     * A non-Canadian country, picked by its English label and saved with a city, is still selected
     * after the screen is reopened under the French locale, where it appears as "Allemagne".
     */
    @Test
    public void myAccountKeepsACountryOtherThanCanadaWhenTheLanguageChanges() throws Exception {
        String email = newEmail("gus");
        String uid = register(email, "Gus", "Ink");
        signIn(email, PASSWORD);
        next();
        Api.await(() -> !Consumer.getCurrent(app).isGuest());
        AppCompatActivity account = accountScreen(R.id.preference_my_account_info);
        Spinner country = view(account, R.id.info_country);
        // Looks through the adapter's items for the English label; if no item matches, the
        // selection stays as it was.
        for (int i = 0; i < country.getAdapter().getCount(); i++) {
            if ("Germany".equals(country.getAdapter().getItem(i))) country.setSelection(i);
        }
        type(account, R.id.info_display_name, "Gus");
        type(account, R.id.info_city, "Berlin");
        view(account, R.id.save_btn).performClick();
        // The city is compared through its JSON text form, which includes the quotes, so a missing
        // key or a JSON null never equals it.
        Api.await(() -> "\"Berlin\"".equals(String.valueOf(server.getAccounts().get(uid).getAsJsonObject("user").get("city")))
                && view(account, R.id.loading_view).getVisibility() == View.GONE);

        Locale locale = Locale.getDefault();
        // The default locale is French only while the screen is rebuilt. The finally block
        // restores it so other tests keep their locale.
        Locale.setDefault(Locale.FRENCH);
        try {
            Spinner again = view(accountScreen(R.id.preference_my_account_info), R.id.info_country);
            assertEquals("Allemagne", again.getSelectedItem());
        } finally {
            Locale.setDefault(locale);
        }
    }

    /**
     * A wrong current password shows the error text and nothing changes. The right one advances
     * the flipper, after which the server accepts the new password (errorCode 0) and answers the
     * old one with 403042.
     */
    @Test
    public void changePasswordChecksTheCurrentOne() throws Exception {
        String email = newEmail("fay");
        register(email, "Fay", "Hart");
        signIn(email, PASSWORD);
        next();
        AppCompatActivity account = accountScreen(R.id.preference_my_account_info);
        view(account, R.id.change_password_button).performClick();
        Api.await(() -> account.findViewById(R.id.change_password_submit_button) != null);
        type(account, R.id.change_password_old_text, "Wrong#123");
        type(account, R.id.change_password_text, "Better#456");
        type(account, R.id.change_password_repeat_text, "Better#456");
        view(account, R.id.change_password_submit_button).performClick();
        Api.await(() -> view(account, R.id.forgot_password_error_text).getVisibility() == View.VISIBLE);

        // Only the current-password field is retyped; the two new-password fields keep their
        // values from above.
        type(account, R.id.change_password_old_text, PASSWORD);
        view(account, R.id.change_password_submit_button).performClick();
        ViewFlipper flipper = view(account, R.id.change_password_viewflipper);
        Api.await(() -> flipper.getDisplayedChild() == 1);
        // Form bodies are sent as given, so '#' is written by hand as %23.
        assertEquals(0, call("accounts.login", "loginID=" + email + "&password=Better%23456").get("errorCode").getAsInt());
        assertEquals(403042, call("accounts.login", "loginID=" + email + "&password=Secret%23123").get("errorCode").getAsInt());
    }

    /**
     * Deactivating after confirming shows DeactivatedAccountFragment and signs out. A later
     * sign-in with the same credentials shows the resource string "4085" in a dialog and stays
     * signed out.
     */
    @Test
    public void aDeactivatedAccountIsSignedOutAndRefused() throws Exception {
        String email = newEmail("gus");
        register(email, "Gus", "Ives");
        signIn(email, PASSWORD);
        next();
        AppCompatActivity account = accountScreen(R.id.preference_my_account_info);
        view(account, R.id.my_account_info_deactivate_button).performClick();
        // The latest dialog is the confirmation raised by the click just above.
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Api.await(() -> account.getSupportFragmentManager().findFragmentById(R.id.main_content) instanceof DeactivatedAccountFragment
                && !CreaLoginManager.getInstance(app).isLoggedIn());

        view(account, R.id.deactivated_account_sign_in_button).performClick();
        AppCompatActivity login = show(LoginActivity.class, next());
        signInWith(login, email, PASSWORD);
        Api.await(() -> string("4085").equals(dialogText()));
        Api.await(() -> !CreaLoginManager.getInstance(app).isLoggedIn());
    }

    /**
     * Picking the language at position 1, checking the third mail option and saving changes the
     * save button's text to resource string "1195". The account's user record then holds Comm_Lang
     * "fr" and Notes_include true.
     */
    @Test
    public void communicationPreferencesAreSavedToTheAccount() throws Exception {
        String email = newEmail("hal");
        String uid = register(email, "Hal", "Jay");
        signIn(email, PASSWORD);
        next();
        AppCompatActivity comms = accountScreen(R.id.my_account_communication);
        assertEquals(email, text(comms, R.id.communication_email_text));
        ((Spinner) view(comms, R.id.communication_language)).setSelection(1);
        view(comms, R.id.communication_mail_3).performClick();
        view(comms, R.id.communication_save_changes).performClick();
        Api.await(() -> string("1195").equals(text(comms, R.id.communication_save_changes)));
        JsonObject user = server.getAccounts().get(uid).getAsJsonObject("user");
        assertEquals("fr", user.get("Comm_Lang").getAsString());
        assertTrue(user.get("Notes_include").getAsBoolean());
    }

    // ------------------------------------------------------------------------------- helpers

    private <T extends Activity> T show(Class<T> screen, Intent intent) {
        // setup() takes the activity through create, start, post-create, resume and visible. The
        // controller is kept so next() can later send it to the background.
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        screens.add(controller);
        return controller.get();
    }

    /** The next activity the app starts; the screens shown go to the background, as on a device. */
    private Intent next() {
        // The background step runs only after the new start has been observed, mirroring a device
        // where the old screen pauses once another one is launched.
        Intent intent = Api.awaitStart();
        for (ActivityController<? extends Activity> controller : screens) {
            controller.pause().stop();
            // Only activities that called finish are destroyed; the others stay stopped.
            if (controller.get().isFinishing()) {
                controller.destroy();
            }
        }
        // Cleared so a later next() does not pause or stop these controllers a second time.
        screens.clear();
        return intent;
    }

    private static String newEmail(String name) {
        // The nanoTime makes each address unique across tests that share the same server, as name,
        // a dot, the number and the domain.
        return name + "." + System.nanoTime() + "@example.com";
    }

    /**
     * A verified site account, signed up at the sign-in service as the app does it, that has
     * answered "more about you" at an earlier sign-in.
     */
    private String register(String email, String first, String last) throws Exception {
        // The order follows the sign-in service's registration: a token first, then register with
        // URL-encoded fields and a JSON profile, then finalize.
        String token = call("accounts.initRegistration", "").get("regToken").getAsString();
        String uid = call("accounts.register", "email=" + enc(email) + "&password=" + enc(PASSWORD) + "&regToken=" + token
                + "&profile=" + enc("{\"firstName\":\"" + first + "\",\"lastName\":\"" + last + "\"}")).get("UID").getAsString();
        call("accounts.finalizeRegistration", "regToken=" + token);
        // The verification link only exists once register has triggered the e-mail; opening it
        // marks the address verified.
        open(link(email));
        // With More_About_You already set to "Continue", later sign-ins of this account skip that
        // screen.
        call("Consumer.svc/idsSetAccountInfo", "UID=" + uid + "&data=" + enc("{\"More_About_You\":\"Continue\"}"));
        return uid;
    }

    /** The site sign-up form, filled in and sent: the terms are shown next. */
    private AppCompatActivity signUpForm(String email, String first, String last) {
        AppCompatActivity login = show(LoginActivity.class, new Intent(app, LoginActivity.class));
        view(login, R.id.social_footer_button).performClick();
        // The footer button switches to the sign-up form; the wait lasts until its email field
        // exists.
        Api.await(() -> login.findViewById(R.id.signup_email) != null);
        type(login, R.id.signup_email, email);
        type(login, R.id.signup_first_name, first);
        type(login, R.id.signup_last_name, last);
        type(login, R.id.signup_password, PASSWORD);
        type(login, R.id.signup_retype_password, PASSWORD);
        view(login, R.id.sign_up_next_button).performClick();
        Api.await(() -> shown(login) instanceof TermsUseIntroFragment);
        return login;
    }

    /** "More about you" is shown; its continue saves the answer and opens home. */
    private void continueMoreAboutYou(AppCompatActivity login) {
        Api.await(() -> shown(login) instanceof MoreAboutYouFragment);
        view(login, R.id.social_sign_up_more_info_button).performClick();
        // The "more about you" continue leads to HomeActivity, whose intent next() takes.
        assertEquals(HomeActivity.class.getName(), next().getComponent().getClassName());
        // The answer is saved asynchronously, so this waits until the server's record for the
        // current consumer's UID holds "Continue".
        Api.await(() -> "Continue".equals(str(server.getAccounts().get(Consumer.getCurrent(app).gigyaUID), "More_About_You")));
    }

    private JsonObject call(String method, String form) throws Exception {
        // Posts the already URL-encoded form as UTF-8 to the server's base URL plus the method
        // path. The response body is parsed as a JSON object.
        HttpURLConnection c = (HttpURLConnection) new URL(server.getBaseUrl() + method).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        // HttpURLConnection throws from getInputStream on error statuses, so an HTTP failure fails
        // the test here rather than returning JSON.
        try (InputStream in = c.getInputStream()) {
            return new JsonParser().parse(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }

    private static String str(JsonObject o, String key) {
        // Returns null for a JSON null, which several awaits use to mean "not recorded yet".
        return o.get(key).isJsonNull() ? null : o.get(key).getAsString();
    }

    private static String enc(String s) throws Exception {
        return URLEncoder.encode(s, "UTF-8");
    }

    /** The link of the verification e-mail sent to the address, or null. */
    private String link(String email) {
        for (ApiServer.SentEmail e : server.getEmails()) {
            // The first verification e-mail whose recipient contains the address. When none has
            // been sent yet this returns null, and the awaits in the sign-up test keep polling.
            if (e.kind.equals("verification") && e.to.contains(email)) {
                return e.params.get("link");
            }
        }
        return null;
    }

    /** Opens a link as a browser does. */
    private static void open(String link) throws Exception {
        try (InputStream in = new URL(link).openStream()) {
            // The body is read to its end so the server completes the request exactly as it would
            // for a browser visit.
            in.readAllBytes();
        }
    }

    /** LoginActivity as the home screen's account button starts it, with a site sign-in sent. */
    private AppCompatActivity signIn(String email, String password) {
        AppCompatActivity login = show(LoginActivity.class, new Intent(app, LoginActivity.class));
        signInWith(login, email, password);
        return login;
    }

    private static void signInWith(AppCompatActivity login, String email, String password) {
        type(login, R.id.login_email, email);
        type(login, R.id.login_password, password);
        // Only fills in the fields and clicks; callers wait for the result themselves.
        view(login, R.id.sign_in_button).performClick();
    }

    /** A row of the settings' general section, opened on a phone in PreferencesDetailsActivity. */
    private AppCompatActivity accountScreen(int row) {
        Activity preferences = show(PreferencesActivity.class, new Intent(app, PreferencesActivity.class));
        // The row is awaited because the settings list is filled asynchronously.
        Api.await(() -> preferences.findViewById(row) != null);
        view(preferences, row).performClick();
        Intent detail = next();
        // On this phone-sized configuration, the row opens a separate PreferencesDetailsActivity,
        // which is then shown.
        assertEquals(PreferencesDetailsActivity.class.getName(), detail.getComponent().getClassName());
        return show(PreferencesDetailsActivity.class, detail);
    }

    private static Fragment shown(AppCompatActivity login) {
        // The fragment currently in the login container, which the tests use to follow the flow
        // from one step to the next.
        return login.getSupportFragmentManager().findFragmentById(R.id.login_fragment);
    }

    @SuppressWarnings("unchecked")
    private static <T extends View> T view(Activity a, int id) {
        T v = (T) a.findViewById(id);
        // A missing id fails here with an assertion, rather than with a null pointer later in the
        // test.
        assertNotNull(v);
        return v;
    }

    private static void type(Activity a, int id, String text) {
        ((TextView) view(a, id)).setText(text);
    }

    private static String text(Activity a, int id) {
        return ((TextView) view(a, id)).getText().toString();
    }

    private String string(String id) {
        // Looks up the app's resource string by its id through CREAUtils, so the assertions
        // compare against the same text the app shows.
        return ca.solredor.realtor.utils.CREAUtils.getStringByResourceID(app, id);
    }

    private static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Null when the latest dialog is not a MaterialDialog or is not showing. The awaits call
        // equals on the expected string, so a null simply keeps them waiting.
        return dialog instanceof MaterialDialog && dialog.isShowing()
                ? ((MaterialDialog) dialog).getContentView().getText().toString() : null;
    }
}
