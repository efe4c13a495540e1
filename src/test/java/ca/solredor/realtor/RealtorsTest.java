/*
 * Drives the app's realtor and office screens end to end under Robolectric, starting from the home
 * screen that home() reaches. Each screen change is followed by taking the started Intent from
 * Api.awaitStart() and building it with start(), because Robolectric records an activity start
 * without running it. Helpers measure and lay out RecyclerViews so rows exist before their text is
 * read, pick entries in MaterialDialog choosers, and find the page a details pager shows.
 * Api.await gives background requests time to finish, or waits for a condition, before each
 * assert. Results are checked against the views, and against the e-mails and accounts the server
 * behind Api records.
 */
package ca.solredor.realtor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import ca.solredor.creaservice.core.CreaAPIManager;
import ca.solredor.creaservice.core.Database.RealtorDatabaseUtil;
import ca.solredor.creaservice.core.model.Listing;
import ca.solredor.creaservice.core.model.database.Individual;
import ca.solredor.creaservice.core.model.social.Consumer;
import ca.solredor.creaservice.core.model.social.Realtor;
import ca.solredor.creaservice.core.requests.PropertyDetailsRequest;
import ca.solredor.realtor.activities.BrowseRealtorsActivity;
import ca.solredor.realtor.activities.EmailActivity;
import ca.solredor.realtor.activities.HomeActivity;
import ca.solredor.realtor.activities.ListedPropertiesActivity;
import ca.solredor.realtor.activities.SearchOfficesResultsActivity;
import ca.solredor.realtor.activities.SearchRealtorsActivity;
import ca.solredor.realtor.adapters.RealtorsListingAdapter;
import ca.solredor.realtor.fragments.OfficeDetailsFragment;
import ca.solredor.realtor.fragments.RealtorDetailsPagerFragment;
import ca.solredor.realtor.fragments.SearchOfficesFragment;
import ca.solredor.realtor.fragments.SearchRealtorsFragment;
import ca.solredor.realtor.utils.CREAPreference;
import ca.solredor.realtor.utils.CREAUtils;
import ca.solredor.testsupport.Api;
import ca.solredor.testsupport.TestApp;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.JsonObject;
import com.h6ah4i.android.widget.advrecyclerview.swipeable.SwipeableItemConstants;
import com.h6ah4i.android.widget.advrecyclerview.utils.WrapperAdapterUtils;
import com.lanneto.joomo.joomo.JoomoManager;
import com.lanneto.joomo.parser.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import stubserver.ApiServer;

/**
 * Realtor and office search, their details, My Realtors and e-mailing a realtor or an office,
 * against the replacement server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class RealtorsTest {

    /**
     * The application Robolectric builds for each test, set in setUp and used to build intents,
     * read preferences and reach the current Consumer.
     */
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Permissions are granted before any activity in the test is built.
        Api.grantPermissions();
    }

    @Test
    public void realtorSearchToDetailsAndMyRealtors() {
        // The controller is kept, not just its activity, so the home screen can be paused and
        // resumed later to show the updated My Stuff list.
        ActivityController<HomeActivity> home = home();
        home.get().findViewById(R.id.realtor_search_button_layout).performClick();
        // The click only records an activity start; awaitStart returns that Intent and start
        // builds the activity from it.
        SearchRealtorsActivity search = start(Api.awaitStart());
        // The search activity holds both a realtor form and an office form as fragments, and
        // fragment() picks one by class.
        View form = fragment(search, SearchRealtorsFragment.class).getView();
        ((EditText) form.findViewById(R.id.edit_last_name)).setText("fraser");
        form.findViewById(R.id.btn_search).performClick();
        BrowseRealtorsActivity browse = start(Api.awaitStart());
        RecyclerView list = list(browse, R.id.realtor_list);
        // The last name "fraser" in lower case still finds two realtors.
        assertEquals(2, list.getAdapter().getItemCount());
        // On row 0 the realtor_firstname view holds "Fraser" and realtor_lastname holds "Robert",
        // so these checks read the surname from the first of the two views.
        assertEquals("Fraser", row(list, 0, R.id.realtor_firstname));
        assertEquals("Robert", row(list, 0, R.id.realtor_lastname));

        browse.findViewById(R.id.sort_selector).performClick();
        choose(2);  // City (A-Z)
        // After this sort Thomas, with an Ottawa office, moves ahead of Robert in Toronto.
        assertEquals("Thomas", row(list, 0, R.id.realtor_firstname));
        assertTrue(row(list, 0, R.id.realtor_office_address_information).contains("Ottawa"));
        assertTrue(row(list, 1, R.id.realtor_office_address_information).contains("Toronto"));

        item(list, 0).performClick();
        // Details open in a ViewPager inside the same activity, so page() reads them from browse
        // rather than from a new Intent.
        View details = page(browse);
        assertEquals("Thomas Fraser", text(details, R.id.realtor_details_first_name));
        assertEquals("Kanata Hills Properties, Firm", text(details, R.id.realtor_details_office_name));
        details.findViewById(R.id.realtor_details_add_my_realtors).performClick();
        // The add button's caption flips once the realtor is saved, which is how the test knows
        // the save took effect.
        assertEquals("Remove from My Realtors", text(details, R.id.realtor_details_add_my_realtors_copy));

        // Pausing and resuming makes the home screen rebuild My Stuff, whose first row then shows
        // a badge of "1" for the one saved realtor.
        home.pause().resume();
        RecyclerView myStuff = (RecyclerView) home.get().findViewById(R.id.home_my_stuff_list);
        assertEquals("1", row(myStuff, 0, R.id.my_stuff_badge));
        item(myStuff, 0).performClick();
        // Opening that My Stuff row starts the realtor list again, this time holding only the
        // saved realtor.
        BrowseRealtorsActivity mine = start(Api.awaitStart());
        RecyclerView myList = list(mine, R.id.realtor_list);
        assertEquals(1, myList.getAdapter().getItemCount());
        // Here too realtor_lastname shows the first name, "Thomas".
        assertEquals("Thomas", row(myList, 0, R.id.realtor_lastname));
    }

    @Test
    public void officeSearchToDetailsRealtorsAndListings() {
        // home() still runs so the app's data is loaded, but the search screen below is started
        // straight from an Intent.
        home();
        SearchRealtorsActivity search = start(new Intent(app, SearchRealtorsActivity.class));
        View form = fragment(search, SearchOfficesFragment.class).getView();
        ((EditText) form.findViewById(R.id.edit_city)).setText("Toronto");
        form.findViewById(R.id.btn_search).performClick();
        SearchOfficesResultsActivity results = start(Api.awaitStart());
        RecyclerView list = list(results, R.id.office_list);
        // three offices, each under its letter
        assertEquals(6, list.getAdapter().getItemCount());
        // Row 0 is the letter header, so the first office is at row 1; with three headers the
        // offices sit at rows 1, 3 and 5.
        assertEquals("Annex and Midtown Realty, Firm", row(list, 1, R.id.office_name));

        // Row 3 is the second office, which the details page then shows.
        item(list, 3).performClick();
        View office = officePage(results);
        assertEquals("Harbourfront Home Group, Firm\nReal Estate Brokerage", text(office, R.id.office_details_name));
        RecyclerView listings = (RecyclerView) office.findViewById(R.id.properties_list);
        // The office's listings load after the page appears; more than one item means they have
        // arrived beside the header row.
        Api.await(() -> listings.getAdapter().getItemCount() > 1);
        assertEquals(5, listings.getAdapter().getItemCount());  // the header and four listings
        assertEquals("Call Office 416-555-0160", row(listings, 0, R.id.office_details_call_office));

        // Row 0 of the office page is its header, which carries the call, e-mail and see-realtors
        // buttons.
        item(listings, 0).findViewById(R.id.office_details_see_realtors).performClick();
        BrowseRealtorsActivity realtors = start(Api.awaitStart());
        RecyclerView realtorList = list(realtors, R.id.realtor_list);
        assertEquals(3, realtorList.getAdapter().getItemCount());
        assertEquals("Chen", row(realtorList, 0, R.id.realtor_firstname));

        // Row 1 is the first listing card; opening it starts an activity with launch_type 1 that
        // should not finish itself on setup.
        item(listings, 1).findViewById(R.id.listing_card).performClick();
        Intent open = Api.awaitStart();
        assertEquals(1, open.getIntExtra("launch_type", -1));
        assertFalse(start(open).isFinishing());
    }

    @Test
    public void emailARealtorForAShowingThenWithoutAnEmailAddress() {
        // Fetches listing 23200002 the way the listing screen does; its realtors, id, address and
        // MLS number become the extras the details screen reads.
        Listing listing = listing(home().get(), "23200002");
        // the listing's realtor, as the listing details open it
        BrowseRealtorsActivity browse = start(new Intent(app, BrowseRealtorsActivity.class)
                .putParcelableArrayListExtra("listing", new ArrayList<>(listing.Individual))
                .putExtra("email_property_id", listing.Id)
                .putExtra("email_property_address", listing.Property.Address.AddressText)
                .putExtra("email_reference_number", listing.MlsNumber)
                .putExtra("position", 0)
                .putExtra("realtor_property", true));
        // The pager and its page fragment are created after setup, so both must exist before the
        // e-mail button can be clicked.
        Api.await(() -> browse.findViewById(R.id.pager) != null && page(browse) != null);
        page(browse).findViewById(R.id.realtor_details_email_realtor).performClick();
        EmailActivity email = start(Api.awaitStart());
        fill(email, "Anna", "Keller", "anna.keller@example.com");
        ((Spinner) email.findViewById(R.id.email_realtor_office_spinner)).setSelection(0);
        ((CheckBox) email.findViewById(R.id.email_interest_showing_chkbox)).setChecked(true);
        // The server's e-mail count before sending, so the new message is found at index before.
        int before = Api.server().getEmails().size();
        email.findViewById(R.id.email_submit).performClick();
        // The e-mail screen finishes once the send completes, and only then are the toast and the
        // server checked.
        Api.await(email::isFinishing);

        assertEquals("Email Sent", ShadowToast.getTextOfLatestToast());
        assertEquals(before + 1, Api.server().getEmails().size());
        ApiServer.SentEmail sent = Api.server().getEmails().get(before);
        assertEquals("realtor", sent.kind);
        assertEquals(List.of("emily@harbourfronthome.example"), sent.to);
        assertEquals("Request about listing TO31702", sent.subject);
        // No contact box is touched, and the body records the e-mail preference.
        assertTrue(sent.body, sent.body.contains("I am: Buying\nPrefers to be reached by e-mail\nShowingRequested\n"));

        page(browse).findViewById(R.id.realtor_details_email_realtor).performClick();
        EmailActivity again = start(Api.awaitStart());
        // The second form comes back filled with the name typed for the first send.
        assertEquals("Anna", ((EditText) again.findViewById(R.id.email_first_name)).getText().toString());
        ((EditText) again.findViewById(R.id.email_address)).setText("");
        ((Spinner) again.findViewById(R.id.email_realtor_office_spinner)).setSelection(0);
        again.findViewById(R.id.email_submit).performClick();
        // The missing field is reported in a plain AlertDialog before any request is made.
        assertEquals("Please fill in: Email", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage());
        // Letting pending work run before the count check shows that nothing reached the server.
        Api.await(() -> true);
        assertEquals(before + 1, Api.server().getEmails().size());
    }

    @Test
    public void emailAnOfficeByPhoneAndTheFormChecks() {
        home();
        SearchRealtorsActivity search = start(new Intent(app, SearchRealtorsActivity.class));
        View form = fragment(search, SearchOfficesFragment.class).getView();
        ((EditText) form.findViewById(R.id.edit_postal_code)).setText("B4A 1E8");
        form.findViewById(R.id.btn_search).performClick();
        SearchOfficesResultsActivity results = start(Api.awaitStart());
        RecyclerView list = list(results, R.id.office_list);
        assertEquals("Bedford Basin Properties, Firm", row(list, 1, R.id.office_name));
        item(list, 1).performClick();
        // The office page's list is taken directly, since only its header row is needed.
        RecyclerView office = (RecyclerView) officePage(results).findViewById(R.id.properties_list);
        // Row 0 is the header holding the e-mail office button.
        item(office, 0).findViewById(R.id.office_details_email_office).performClick();
        EmailActivity email = start(Api.awaitStart());

        // phone chosen without a number, and no "I am" choice
        fill(email, "Zoé", "Martin-Roy", "zoe.martin+homes@example.com");
        ((CheckBox) email.findViewById(R.id.email_realtor_office_phone_chkbox_contact)).setChecked(true);
        ((EditText) email.findViewById(R.id.email_comments)).setText("");
        email.findViewById(R.id.email_submit).performClick();
        assertEquals("Please fill in: Phone Number , Message , I am",
                shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage());
        // Ticking the phone box unticks the e-mail box, so only one way of contact is chosen.
        assertFalse(((CheckBox) email.findViewById(R.id.email_realtor_office_email_chkbox_contact)).isChecked());

        ((EditText) email.findViewById(R.id.email_phone)).setText("902-555-0199");
        ((EditText) email.findViewById(R.id.email_comments)).setText("Hours & fees? 100% sure.");
        ((Spinner) email.findViewById(R.id.email_realtor_office_spinner)).setSelection(2);
        int before = Api.server().getEmails().size();
        email.findViewById(R.id.email_submit).performClick();
        Api.await(email::isFinishing);
        ApiServer.SentEmail sent = Api.server().getEmails().get(before);
        assertEquals("office", sent.kind);
        // The sender name joins first and last names with one space, accented letters kept.
        assertEquals("Zoé Martin-Roy", sent.fromName);
        assertEquals("zoe.martin+homes@example.com", sent.from);
        assertEquals(List.of("contact@bedfordbasin.example"), sent.to);
        // The "+" in the address and the "&" and "%" in the message reach the server unchanged.
        assertTrue(sent.body, sent.body.contains("Phone: 902-555-0199\nI am: Buying and selling\nPrefers to be reached by phone\n"));
        // The body ends with the message followed by a newline.
        assertTrue(sent.body, sent.body.endsWith("\nHours & fees? 100% sure.\n"));
    }

    @Test
    public void realtorAndOfficeSorts() {
        home();
        SearchRealtorsActivity search = start(new Intent(app, SearchRealtorsActivity.class));
        View form = fragment(search, SearchRealtorsFragment.class).getView();
        ((EditText) form.findViewById(R.id.edit_city)).setText("toronto");
        form.findViewById(R.id.btn_search).performClick();
        BrowseRealtorsActivity browse = start(Api.awaitStart());
        RecyclerView list = list(browse, R.id.realtor_list);
        // The lower-case city finds ten realtors.
        assertEquals(10, list.getAdapter().getItemCount());
        // Each pair is a sort's index in the chooser and the text expected in realtor_firstname of
        // row 0 after it.
        String[][] sorts = {{"1", "Siddiqui"}, {"4", "Fatima"}, {"5", "Victor"}, {"6", "Emily"}, {"7", "Victor"}};
        for (String[] sort : sorts) {
            browse.findViewById(R.id.sort_selector).performClick();
            choose(Integer.parseInt(sort[0]));
            // The sort index is the assert message, so a failure names the sort that broke.
            assertEquals(sort[0], sort[1], row(list, 0, R.id.realtor_firstname));
        }
        // The label reflects the last sort chosen, index 7.
        assertEquals("Sort by: First name (Z-A)", text(browse.getWindow().getDecorView(), R.id.sort_text));

        // The search activity is still alive, so its office form is submitted with no field filled
        // in.
        View offices = fragment(search, SearchOfficesFragment.class).getView();
        offices.findViewById(R.id.btn_search).performClick();
        SearchOfficesResultsActivity results = start(Api.awaitStart());
        RecyclerView officeList = list(results, R.id.office_list);
        // sort, row, office (names sort under their letters)
        String[][] officeSorts = {{"1", "1", "Rideau Canal Realty, Firm"}, {"3", "0", "Lakeshore Commercial Partners, Firm"},
                {"4", "0", "Harbour City Realty, Firm"}, {"2", "0", "Bedford Basin Properties, Firm"}};
        for (String[] sort : officeSorts) {
            results.findViewById(R.id.sort_selector).performClick();
            choose(Integer.parseInt(sort[0]));
            assertEquals(sort[0], sort[2], row(officeList, Integer.parseInt(sort[1]), R.id.office_name));
        }
        // Eight rows remain after the last sort.
        assertEquals(8, officeList.getAdapter().getItemCount());
    }

    @Test
    public void searchFiltersAndNoResults() {
        home();
        SearchRealtorsActivity search = start(new Intent(app, SearchRealtorsActivity.class));
        View form = fragment(search, SearchRealtorsFragment.class).getView();
        ((Spinner) form.findViewById(R.id.spinner_province)).setSelection(5);  // Nova Scotia
        ((CompoundButton) form.findViewById(R.id.search_ccn_toggle)).setChecked(true);
        // The province and the toggle together narrow the search to two realtors.
        form.findViewById(R.id.btn_search).performClick();
        BrowseRealtorsActivity browse = start(Api.awaitStart());
        RecyclerView list = list(browse, R.id.realtor_list);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Cormier", row(list, 0, R.id.realtor_firstname));
        assertEquals("O'Brien", row(list, 1, R.id.realtor_firstname));

        ((EditText) form.findViewById(R.id.edit_office_name)).setText("bedford basin");
        form.findViewById(R.id.btn_search).performClick();
        // No results show as a MaterialDialog in the search screen instead of opening a list.
        Api.await(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog);
        assertEquals("No results match your search.",
                ((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText().toString());
        // No list activity was started for the empty search.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void myRealtorsAreRefreshedFromTheServerAndRemoved() {
        ActivityController<HomeActivity> home = home();
        // a signed-in user, with realtors saved on the account as the sign-in brings them
        Consumer consumer = Consumer.getCurrent(app);
        // The uid makes the server keep this user's account, and the test reads it back under that
        // key.
        consumer.gigyaUID = "uid-my-realtors";
        // Saved realtors hold only ids; the list screen must fetch the rest, giving two full rows.
        for (String id : new String[]{"1009", "1001"}) {
            Realtor saved = new Realtor();
            saved.id = id;
            consumer.user.Realtors.add(saved);
        }
        // Saving waits until done, so the list built next sees both realtors.
        consumer.saveAndWait(app);
        BrowseRealtorsActivity mine = start(new Intent(app, BrowseRealtorsActivity.class).putExtra("my_stuff_mode", true));
        RecyclerView list = list(mine, R.id.realtor_list);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Beaulieu", row(list, 0, R.id.realtor_firstname));
        // Loading the list also stores both realtors in the local database.
        assertEquals(2, RealtorDatabaseUtil.getAllMyRealtors(app).size());

        // Beaulieu sorts first, so Thomas Fraser is row 1.
        item(list, 1).performClick();
        View details = page(mine);
        assertEquals("Thomas Fraser", text(details, R.id.realtor_details_first_name));
        // For a saved realtor the button asks for confirmation in a MaterialDialog, and its
        // positive button removes.
        details.findViewById(R.id.realtor_details_add_my_realtors).performClick();
        Api.await(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals("Add to My Realtors", text(details, R.id.realtor_details_add_my_realtors_copy));
        // The removal is applied to the current Consumer right away.
        assertEquals(1, Consumer.getCurrent(app).user.Realtors.size());
        // The server copy is saved off the main thread, so the test waits until the account's
        // Realtors list is just id 1001.
        Api.await(() -> {  // the account keeps the one left
            JsonObject account = Api.server().getAccounts().get("uid-my-realtors");
            return account != null && "[{\"id\":\"1001\"}]".equals(String.valueOf(account.getAsJsonObject("user").get("Realtors")));
        });

        // a moment later, as a user goes back (the account is saved on a thread of its own)
        long later = System.currentTimeMillis() + 1000;
        // Waits a second by the wall clock before going back.
        Api.await(() -> System.currentTimeMillis() > later);
        // Going back from the details shows the list again, which drops the removed realtor.
        mine.onBackPressed();
        Api.await(() -> list.getAdapter().getItemCount() == 1);
        assertEquals("Beaulieu", row(list, 0, R.id.realtor_firstname));
        home.pause().resume();
        // The home badge now counts one realtor.
        assertEquals("1", row((RecyclerView) home.get().findViewById(R.id.home_my_stuff_list), 0, R.id.my_stuff_badge));
    }

    @Test
    public void realtorDetailsLinksContactsAndListings() {
        // Registering this provider under the contacts authority makes the app's contact inserts
        // land in its rows list.
        Contacts contacts = Robolectric.buildContentProvider(Contacts.class).create(ContactsContract.AUTHORITY).get();
        home();
        SearchRealtorsActivity search = start(new Intent(app, SearchRealtorsActivity.class));
        View form = fragment(search, SearchRealtorsFragment.class).getView();
        ((EditText) form.findViewById(R.id.edit_first_name)).setText("Claire");
        form.findViewById(R.id.btn_search).performClick();
        BrowseRealtorsActivity browse = start(Api.awaitStart());
        RecyclerView list = list(browse, R.id.realtor_list);
        item(list, 0).performClick();
        View details = page(browse);
        assertEquals("Call 613-555-0101", text(details, R.id.realtor_details_call_realtor));
        assertEquals("Call Office 613-555-0100", text(details, R.id.realtor_details_call_office));
        // The office address spans two lines: street, then city, province and postal code.
        assertEquals("150 Elgin Street\nOttawa, ON K2P1L4", text(details, R.id.realtor_details_office_address));
        assertEquals(View.VISIBLE, details.findViewById(R.id.realtor_details_web_realtor).getVisibility());
        details.findViewById(R.id.realtor_details_follow_fb).performClick();
        // The follow button starts an activity whose data is the realtor's page address.
        assertEquals("https://social.example/clairebeaulieu", shadowOf(app).getNextStartedActivity().getDataString());

        details.findViewById(R.id.realtor_details_add_contacts).performClick();
        // Adding to contacts changes the caption, and the inserted rows hold the name at index 1,
        // the phone at 2 and the office at 4.
        assertEquals("Added to Contacts", text(details, R.id.realtor_details_add_contacts_copy));
        assertEquals("Claire Beaulieu", contacts.rows.get(1).getAsString(ContactsContract.Data.DATA1));
        assertEquals("613-555-0101", contacts.rows.get(2).getAsString(ContactsContract.Data.DATA1));
        assertEquals("Rideau Canal Realty", contacts.rows.get(4).getAsString(ContactsContract.Data.DATA1));
        details.findViewById(R.id.realtor_details_add_contacts).performClick();  // only once
        // A second click inserts nothing, so the count stays at five.
        assertEquals(5, contacts.rows.size());

        details.findViewById(R.id.realtor_details_realtor_properties_btn).performClick();
        ListedPropertiesActivity listings = start(Api.awaitStart());
        // The count text starts with "2/2" once both of the realtor's listings have loaded.
        Api.await(() -> text(listings.getWindow().getDecorView(), R.id.property_count).startsWith("2/2"));
        assertEquals("Claire Beaulieu", listings.getTitle().toString());

        // a sort asked of the server lists each listing once: highest price first
        listings.findViewById(R.id.list_sort).performClick();
        // Chooser entry 1 is the highest-price sort.
        choose(1);
        RecyclerView.Adapter<?> results = ((RecyclerView) listings.findViewById(R.id.results_list)).getAdapter();
        // Waits until the list changes size or puts listing 23100001 first, so a list that grew is
        // caught by the next assert.
        Api.await(() -> results.getItemCount() != 2 || results.getItemId(0) == 23100001);
        assertEquals(2, results.getItemCount());
        // The count still reads two of two, with no listing repeated.
        assertTrue(text(listings.getWindow().getDecorView(), R.id.property_count).startsWith("2/2"));
    }

    @Test
    public void theOfficeTollFreeNumberKeepsToItsOwnRow() {
        home();
        SearchRealtorsActivity search = start(new Intent(app, SearchRealtorsActivity.class));
        View form = fragment(search, SearchRealtorsFragment.class).getView();
        ((EditText) form.findViewById(R.id.edit_last_name)).setText("fraser");
        form.findViewById(R.id.btn_search).performClick();
        BrowseRealtorsActivity browse = start(Api.awaitStart());
        item(list(browse, R.id.realtor_list), 0).performClick();
        View details = page(browse);
        // Robert Fraser's office has a toll-free number; his own (shown on tablets only) stays his
        assertEquals("Robert Fraser", text(details, R.id.realtor_details_first_name));
        // The realtor's own toll-free row stays empty.
        assertEquals("", text(details, R.id.realtor_details_toll_free_number_personal));
        // The office's toll-free number shows on the office row.
        assertEquals("Call Office 877-555-0181", text(details, R.id.realtor_details_toll_free_number));
    }

    @Test
    public void aRealtorSearchWithoutAConnectionEndsItsLoading() {
        home();
        SearchRealtorsActivity search = start(new Intent(app, SearchRealtorsActivity.class));
        View form = fragment(search, SearchRealtorsFragment.class).getView();
        ((EditText) form.findViewById(R.id.edit_last_name)).setText("fraser");
        // Replaces the app's API manager with one aimed at port 1 on localhost, so the search
        // fails to connect.
        JoomoManager.getInstance().setAPIManager(new CreaAPIManager(app, "http://localhost:1/", "4.0.0"));
        form.findViewById(R.id.btn_search).performClick();
        Api.await(() -> "No Connection Error".equals(ShadowToast.getTextOfLatestToast()));
        // After the failure the loading layout is hidden again, so the form can be used.
        assertEquals(View.GONE, form.findViewById(R.id.loading_layout).getVisibility());

        // Api.connect aims the app at the server again, and the same form then finds the two
        // realtors.
        Api.connect(app);
        form.findViewById(R.id.btn_search).performClick();
        assertEquals(2, list(start(Api.awaitStart()), R.id.realtor_list).getAdapter().getItemCount());
    }

    @Test
    public void aRealtorRowRecycledFromACorporationRowWithNoOffice() {
        Individual corporation = new Individual();
        // Display type "2" makes row 0 a corporation row, whose name shows in realtor_corp_name.
        corporation.CorporationDisplayTypeId = "2";
        corporation.CorporationName = "Fraser Holdings";
        corporation.CorporationType = "Personal Real Estate Corporation";
        Individual person = new Individual();
        person.FirstName = "Robert";
        person.LastName = "Fraser";
        // The person has display type "1" and no office.
        person.CorporationDisplayTypeId = "1";
        // The adapter is built directly, with no list screen, taking a no-op row click listener.
        RealtorsListingAdapter adapter = new RealtorsListingAdapter(app, new ArrayList<>(List.of(corporation, person)), 0, false, null, (v, p) -> { });
        // The parent needs an activity context and a layout manager before holders can be created.
        RecyclerView parent = new RecyclerView(Robolectric.buildActivity(Activity.class).setup().get());
        parent.setLayoutManager(new LinearLayoutManager(parent.getContext()));
        // One holder is created for row 0's view type and rebound to row 1, as list recycling
        // would do.
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(parent, adapter.getItemViewType(0));
        adapter.onBindViewHolder(holder, 0);
        assertEquals("Fraser Holdings", text(holder.itemView, R.id.realtor_corp_name));
        adapter.onBindViewHolder(holder, 1);
        // Rebinding to the person clears the corporation name left from row 0.
        assertEquals("", text(holder.itemView, R.id.realtor_corp_name));
        // With no office, realtor_position is placed below realtor_firstname.
        assertEquals(R.id.realtor_firstname, ((RelativeLayout.LayoutParams) holder.itemView.findViewById(R.id.realtor_position)
                .getLayoutParams()).getRule(RelativeLayout.BELOW));
    }

    @Test
    public void aMyRealtorsRowSwipedAwayComesBackOnCancel() {
        home();
        Consumer consumer = Consumer.getCurrent(app);
        Realtor saved = new Realtor();
        saved.id = "1001";
        consumer.user.Realtors.add(saved);
        // One saved realtor, stored before the My Realtors list is opened.
        consumer.saveAndWait(app);
        BrowseRealtorsActivity mine = start(new Intent(app, BrowseRealtorsActivity.class).putExtra("my_stuff_mode", true));
        RecyclerView list = list(mine, R.id.realtor_list);
        // The swipe library wraps the list's adapter, so the realtor adapter is found inside it to
        // call its swipe methods.
        RealtorsListingAdapter adapter = WrapperAdapterUtils.findWrappedAdapter(list.getAdapter(), RealtorsListingAdapter.class);
        // Laying out the list first makes the holder for row 0 exist.
        item(list, 0);
        RealtorsListingAdapter.RealtorViewHolder holder = (RealtorsListingAdapter.RealtorViewHolder) list.findViewHolderForAdapterPosition(0);
        holder.setSwipeItemSlideAmount(-1f);  // swiped out to the left, as the swipe manager leaves it
        // The swipe callbacks are called in the order the swipe manager uses: result first, then
        // the reaction.
        int reaction = adapter.onSwipeItem(holder, 0, SwipeableItemConstants.RESULT_SWIPED_LEFT);
        adapter.onPerformAfterSwipeReaction(holder, 0, SwipeableItemConstants.RESULT_SWIPED_LEFT, reaction);
        Api.await(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.NEGATIVE).performClick();
        Api.await(() -> true);
        item(list, 0);
        // After a new layout the row is slid back to zero and still in the list.
        assertEquals(0f, ((RealtorsListingAdapter.RealtorViewHolder) list.findViewHolderForAdapterPosition(0)).getSwipeItemSlideAmount(), 0f);
        assertEquals(1, list.getAdapter().getItemCount());
    }

    /** The device's contacts: keeps the rows the app inserts. */
    public static class Contacts extends ContentProvider {
        /**
         * Inserts in arrival order; the row at index i is the one whose returned URI ends in i +
         * 1.
         */
        final List<ContentValues> rows = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            rows.add(values);
            // The returned id counts from 1, so the first insert gets id 1.
            return ContentUris.withAppendedId(uri, rows.size());
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** The app from its launcher to the home screen, its server data loaded. */
    private ActivityController<HomeActivity> home() {
        // Marking the intro as shown lets the launch go straight to the home screen, which the
        // next assert checks.
        CREAPreference.getInstance(app).introShown(true);
        // Api.launch returns the Intent the launcher screen starts.
        Intent next = Api.launch();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class, next).setup();
        // The My Stuff list appears only once the home screen's data is loaded.
        Api.await(() -> home.get().findViewById(R.id.home_my_stuff_list) != null);
        return home;
    }

    /** A listing's details, as the listing screen loads them. */
    private Listing listing(Activity activity, String id) {
        PropertyDetailsRequest request = new PropertyDetailsRequest();
        PropertyDetailsRequest.PropertyDetailsParameters parameters = request.new PropertyDetailsParameters();
        parameters.setPropertyID(id);
        // Culture "1" is asked for with the listing id, as the listing screen sends it.
        parameters.setCultureId("1");
        request.setPropertyDetailsParameters(parameters);
        // A one-slot array holds the response, because a lambda cannot assign a local variable.
        final String[] body = new String[1];
        request.request(activity, response -> body[0] = response, (a, b, c, d) -> { }, null);
        // Waits until the response body arrives.
        Api.await(() -> body[0] != null);
        // Parsed with the app's own date format, as the listing screen parses it.
        return new JsonParser<>(Listing.class, CREAUtils.getDateFormat(app)).parse(body[0]);
    }

    @SuppressWarnings("unchecked")
    private static <T extends Activity> T start(Intent intent) {
        try {
            // The activity class comes from the Intent's component; the unchecked cast leaves the
            // caller's type to match it.
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            // A missing class turns into a test failure.
            throw new AssertionError(e);
        }
    }

    private static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> type) {
        // Returns the first fragment of that type among the activity's fragments, or fails if none
        // is there.
        for (Fragment f : activity.getSupportFragmentManager().getFragments())
            if (type.isInstance(f)) return type.cast(f);
        throw new AssertionError("no " + type.getSimpleName());
    }

    private static RecyclerView list(Activity activity, int id) {
        // The list may be added after setup, so this waits until the view exists.
        Api.await(() -> activity.findViewById(id) != null);
        return (RecyclerView) activity.findViewById(id);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** The row at the position, the list laid out on a phone's screen. */
    private static View item(RecyclerView list, int position) {
        // A RecyclerView only makes holders for laid-out rows, so it is measured and laid out at
        // 1080 by 1920 first; a position outside that height has no holder and the call fails.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String row(RecyclerView list, int position, int id) {
        // Lays the list out and reads one view's text from the row.
        return text(item(list, position), id);
    }

    /** Picks an item of the single-choice dialog that shows, and applies it. */
    private static void choose(int item) {
        // Waits for the chooser, since it may show after the click returns.
        Api.await(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog);
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        // Clicks the item row in the dialog's list, then confirms with the positive button.
        item(dialog.getRecyclerView(), item).performClick();
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        // Lets the chosen sort run before the caller reads the list.
        Api.await(() -> true);
    }

    /**
     * Fills the first name, last name and e-mail address fields of the form.
     */
    private static void fill(Activity email, String first, String last, String address) {
        ((EditText) email.findViewById(R.id.email_first_name)).setText(first);
        ((EditText) email.findViewById(R.id.email_last_name)).setText(last);
        ((EditText) email.findViewById(R.id.email_address)).setText(address);
    }

    /** The realtor details page the pager shows. */
    private static View page(BrowseRealtorsActivity browse) {
        // Lets pending work run before reading the pager.
        Api.await(() -> true);
        ViewPager pager = (ViewPager) browse.findViewById(R.id.pager);
        // The page fragment comes from the pager adapter for the current item.
        Fragment page = ((RealtorDetailsPagerFragment.RealtorsDetailsPagerAdapter) pager.getAdapter()).getFragment(pager.getCurrentItem());
        // Null until the page fragment exists, which lets callers wait on it.
        return page == null ? null : page.getView();
    }

    /** The office details page the pager shows. */
    private static View officePage(SearchOfficesResultsActivity results) {
        Api.await(() -> true);
        // Office pages are children of a pager fragment, so each fragment's child fragments are
        // searched.
        for (Fragment pager : results.getSupportFragmentManager().getFragments())
            for (Fragment f : pager.getChildFragmentManager().getFragments())
                if (f instanceof OfficeDetailsFragment && f.isMenuVisible()) return f.getView();
        throw new AssertionError("no office page");
    }
}
