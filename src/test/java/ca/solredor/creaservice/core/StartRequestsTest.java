/*
 * Sends each start-up request through send, which waits with Api.await until the success listener
 * has a body, and reads the body with parse, which uses the app's English date format. The tests
 * then check the server's answers. For strings and lookups they also store the answers with the
 * database helpers and read them back. setUp runs before each test and gives Api the Robolectric
 * application context. The last test instead points JoomoManager at a closed port.
 */
package ca.solredor.creaservice.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import ca.solredor.creaservice.core.Database.LookupDatabaseUtils;
import ca.solredor.creaservice.core.Database.ResourceDatabaseUtils;
import ca.solredor.creaservice.core.requests.BaseRequest;
import ca.solredor.creaservice.core.requests.GetAllLookupsRequest;
import ca.solredor.creaservice.core.requests.GetAllResourcesRequest;
import ca.solredor.creaservice.core.requests.GetConfigRequest;
import ca.solredor.creaservice.core.requests.KeywordSearchRequest;
import ca.solredor.creaservice.core.requests.ListingSearchRequest;
import ca.solredor.creaservice.core.responses.GetConfigResponse;
import ca.solredor.creaservice.core.responses.KeywordSearchResponse;
import ca.solredor.creaservice.core.responses.ListingSearchResponse;
import ca.solredor.creaservice.core.responses.LookupsResponse;
import ca.solredor.creaservice.core.responses.ResourcesResponse;
import ca.solredor.testsupport.Api;

import com.lanneto.joomo.api.APIResponseErrorListener;
import com.lanneto.joomo.api.APIResponseGlobalErrorListener;
import com.lanneto.joomo.api.APIResponseListener;
import com.lanneto.joomo.joomo.JoomoManager;
import com.lanneto.joomo.parser.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.net.ServerSocket;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The requests of the start sequence, sent through the app's API managers to the replacement
 * server, with their answers stored through the app's database helpers.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StartRequestsTest {

    private Context context;

    @Before
    public void setUp() {
        // The Robolectric application serves as the context for Api and for the database helpers.
        context = RuntimeEnvironment.getApplication();
        Api.connect(context);
    }

    /**
     * Only the success listener is given, so send returns only on a successful answer. A failed
     * request leaves answer null, and the outcome then rests on how Api.await ends.
     */
    private static String send(BaseRequest request) {
        // A final holder lets the anonymous listener hand the body back to this method.
        final AtomicReference<String> answer = new AtomicReference<>();
        request.request(null, new APIResponseListener() {
            @Override
            public void onResponse(String response) {
                answer.set(response);
            }
        }, null, null);
        Api.await(() -> answer.get() != null);
        return answer.get();
    }

    private static <T> T parse(String json, Class<T> type) {
        return new JsonParser<>(type, Constants.DateformatEnglish).parse(json);
    }

    @Test
    public void versionCheckAcceptsOnlyTheCurrentVersion() {
        GetConfigRequest current = new GetConfigRequest();
        current.setAppVersion("4.0.0");
        // Only a Response of 1 counts as accepted: 4.0.0 must get it and 3.1.0 anything else.
        assertEquals(1, parse(send(current), GetConfigResponse.class).Response);

        GetConfigRequest old = new GetConfigRequest();
        old.setAppVersion("3.1.0");
        assertNotEquals(1, parse(send(old), GetConfigResponse.class).Response);
    }

    @Test
    public void stringsAreStoredAndSentAgainOnlyWhenChanged() {
        GetAllResourcesRequest request = new GetAllResourcesRequest();
        // Starts from hash "0", as before any strings are stored; the answer must carry the
        // strings, since 2104 is read back below.
        request.setHashCode("0");
        request.setCultureId("1");
        ResourcesResponse english = parse(send(request), ResourcesResponse.class);
        assertEquals(200, english.ErrorCode.Id);
        assertTrue(ResourceDatabaseUtils.StoreResources(context, english.Resources));
        String accept = ResourceDatabaseUtils.getResourceById(context, "2104", null);
        assertNotNull(accept);

        GetAllResourcesRequest again = new GetAllResourcesRequest();
        again.setHashCode(english.HashCode);
        again.setCultureId("1");
        // Sending back the hash just received, for the same culture, must bring no strings, since
        // nothing changed.
        assertTrue(parse(send(again), ResourcesResponse.class).Resources.isEmpty());

        GetAllResourcesRequest french = new GetAllResourcesRequest();
        french.setHashCode(english.HashCode);
        french.setCultureId("2");
        ResourcesResponse frenchResponse = parse(send(french), ResourcesResponse.class);
        // The same English hash with culture 2 must bring a new hash, and strings that replace the
        // text of 2104 once stored.
        assertNotEquals(english.HashCode, frenchResponse.HashCode);
        assertTrue(ResourceDatabaseUtils.StoreResources(context, frenchResponse.Resources));
        assertNotEquals(accept, ResourceDatabaseUtils.getResourceById(context, "2104", null));
    }

    @Test
    public void lookupsAreStoredWithTheirItems() {
        GetAllLookupsRequest request = new GetAllLookupsRequest();
        request.setHashCode("0");
        request.setCultureId("1");
        LookupsResponse response = parse(send(request), LookupsResponse.class);
        assertEquals(200, response.ErrorCode.Id);
        assertTrue(LookupDatabaseUtils.StoreLookups(context, response.Lookups));

        // Lookup 27 must hold exactly three items and MinSalePrices more than one. The first item
        // value of lookup 41 then serves as the sub type for BusinessTypeSubType, so these checks
        // depend on the server's data.
        assertEquals(3, LookupDatabaseUtils.getLookupById(context, "27").ItemCollection.size());
        assertTrue(LookupDatabaseUtils.getLookupByType(context, "MinSalePrices").ItemCollection.size() > 1);
        assertNotNull(LookupDatabaseUtils.getLookupByTypeAndSubType(context, "BusinessTypeSubType",
                LookupDatabaseUtils.getLookupById(context, "41").ItemCollection.iterator().next().Value));
    }

    @Test
    public void keywordsComeInBothLanguages() {
        KeywordSearchRequest english = new KeywordSearchRequest();
        KeywordSearchRequest.KeywordSearchParameters params = english.new KeywordSearchParameters();
        params.setCultureId("1");
        english.setKeywordSearchParameters(params);
        KeywordSearchResponse englishWords = parse(send(english), KeywordSearchResponse.class);

        KeywordSearchRequest french = new KeywordSearchRequest();
        params = french.new KeywordSearchParameters();
        params.setCultureId("2");
        french.setKeywordSearchParameters(params);
        KeywordSearchResponse frenchWords = parse(send(french), KeywordSearchResponse.class);

        assertTrue(englishWords.Words.size() > 0);
        // Compares only the first word of each culture's list.
        assertNotEquals(englishWords.Words.get(0).Value, frenchWords.Words.get(0).Value);
    }

    @Test
    public void listingIdSearchReturnsTheListingsThatStillExist() {
        ListingSearchRequest request = new ListingSearchRequest();
        ListingSearchRequest.ListingSearchParameters params = request.new ListingSearchParameters();
        // Two ids, of which the test expects only 23100001 to exist. A page of 2 would hold both,
        // so one result and a total of 1 show the other is left out, not just paged away.
        params.setListingIds("23100001,23399999");
        params.setRecordsPerPage(2);
        params.setCurrentPage(1);
        request.setListingSearchParameters(params);

        ListingSearchResponse response = parse(send(request), ListingSearchResponse.class);
        assertEquals(1, response.Results.size());
        assertEquals("23100001", response.Results.get(0).Id);
        assertEquals(1, response.Paging.TotalRecords);
    }

    @Test
    public void aFailedRequestReachesTheErrorListeners() throws Exception {
        int closedPort;
        // Port 0 lets the system pick a free port; closing the socket at the end of the try leaves
        // nothing listening on it.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        // Replaces the API manager on the JoomoManager singleton, so every later request in this
        // test goes to the closed port.
        JoomoManager.getInstance().setAPIManager(new CreaAPIManager(context, "http://localhost:" + closedPort + "/", "4.0.0"));
        final AtomicReference<String> global = new AtomicReference<>();
        final AtomicReference<Boolean> handled = new AtomicReference<>();
        new GetConfigRequest().request(null, response -> { }, new APIResponseErrorListener() {
            @Override
            public void onError(boolean isHandledGlobally, String msg, int errorCode, String response) {
                handled.set(isHandledGlobally);
            }
        }, new APIResponseGlobalErrorListener() {
            @Override
            public boolean onGlobalError(String msg, int errorCode, String response) {
                // String.valueOf turns a null message into "null", so the check below only proves
                // that this listener ran.
                global.set(String.valueOf(msg));
                // Returns true; the test expects that value to reach the error listener as
                // isHandledGlobally.
                return true;
            }
        });
        // The wait ends on the error listener, so the global listener must already have run by
        // then for the next check to pass.
        Api.await(() -> handled.get() != null);
        assertNotNull(global.get());
        assertTrue(handled.get());
    }
}
