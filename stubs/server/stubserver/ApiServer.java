/*
 * Stand-in for the app's API server (stubs/ convention: each file says what it is at its top).
 * A small HTTP server (JDK com.sun.net.httpserver + Gson) that answers the endpoints the app calls
 * (see API.md): app data (version check, UI strings, lookups, keywords), listing search and
 * details (Listings.java), sub-areas, realtors and offices, demographics, e-mails, accounts,
 * analytics events, the sign-in service's accounts API (SignIn.java), a Google Places web-API
 * stand-in and placeholder photos. It works from the JSON files in its data folder and keeps
 * e-mails, accounts and events in memory.
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

public class ApiServer {

    /** An e-mail the server accepted, kept for tests to inspect. */
    public static class SentEmail {
        public final String kind, from, fromName, subject, body;
        public final List<String> to;
        public final Map<String, String> params;

        SentEmail(String kind, String from, String fromName, List<String> to, String subject, String body, Map<String, String> params) {
            this.kind = kind; this.from = from; this.fromName = fromName; this.to = to;
            this.subject = subject; this.body = body; this.params = params;
        }

        @Override public String toString() { return kind + " " + from + " -> " + to + ": " + subject; }
    }

    static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    static final Pattern EMAIL = Pattern.compile("^[^@\\s,;]+@[^@\\s,;]+\\.[^@\\s,;]+$");

    final File dataDir;
    final JsonObject config, strings, keywords, demographics;
    final JsonArray lookups, realtors, offices, subAreas, places;
    final Listings listings;
    private final HttpServer http;
    final List<SentEmail> emails = Collections.synchronizedList(new ArrayList<>());
    private final Map<String, JsonObject> accounts = new ConcurrentHashMap<>();
    private final SignIn signIn = new SignIn(this);
    private final List<Map<String, String>> events = Collections.synchronizedList(new ArrayList<>());
    private final List<String> signOuts = Collections.synchronizedList(new ArrayList<>());
    private final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    private final Map<String, byte[]> pngCache = new ConcurrentHashMap<>();

    public static void main(String[] args) throws IOException {
        ApiServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Stub API server listening at " + server.getBaseUrl() + " (data: " + server.dataDir.getAbsolutePath() + ")");
    }

    /** Starts on the port (0 = any free port) with the data folder of system property stubserver.data. */
    public static ApiServer start(int port) throws IOException {
        return start(port, new File(System.getProperty("stubserver.data", "stubs/server/data")));
    }

    public static ApiServer start(int port, File dataDir) throws IOException {
        return new ApiServer(port, dataDir);
    }

    private ApiServer(int port, File dataDir) throws IOException {
        this.dataDir = dataDir;
        config = read("config.json").getAsJsonObject();
        strings = read("strings.json").getAsJsonObject();
        keywords = read("keywords.json").getAsJsonObject();
        demographics = read("demographics.json").getAsJsonObject();
        lookups = read("lookups.json").getAsJsonObject().getAsJsonArray("lookups");
        realtors = read("realtors.json").getAsJsonObject().getAsJsonArray("realtors");
        offices = read("offices.json").getAsJsonObject().getAsJsonArray("offices");
        subAreas = read("subareas.json").getAsJsonObject().getAsJsonArray("subAreas");
        places = read("places.json").getAsJsonObject().getAsJsonArray("places");
        listings = new Listings(this, read("listings.json").getAsJsonObject().getAsJsonArray("listings"));
        http = HttpServer.create(new InetSocketAddress(port), 0);
        http.createContext("/", this::handle);
        http.setExecutor(Executors.newFixedThreadPool(4, r -> { Thread t = new Thread(r, "stub-api"); t.setDaemon(true); return t; }));
        http.start();
    }

    private JsonElement read(String name) throws IOException {
        try (Reader r = Files.newBufferedReader(new File(dataDir, name).toPath(), StandardCharsets.UTF_8)) {
            return new JsonParser().parse(r);
        }
    }

    public int getPort() { return http.getAddress().getPort(); }

    public String getBaseUrl() { return "http://localhost:" + getPort() + "/"; }

    public void stop() { http.stop(0); }

    /** E-mails accepted or sent so far (friend, favourites, realtor, office, verification). */
    public List<SentEmail> getEmails() { synchronized (emails) { return new ArrayList<>(emails); } }

    /** Accounts by UID; each value is the Consumer JSON object the server answers with (live). */
    public Map<String, JsonObject> getAccounts() { return accounts; }

    /** Analytics events (LogEvents parameters), in arrival order. */
    public List<Map<String, String>> getEvents() { synchronized (events) { return new ArrayList<>(events); } }

    /** UIDs that signed out, in order. */
    public List<String> getSignOuts() { synchronized (signOuts) { return new ArrayList<>(signOuts); } }

    /** Every request received, as "METHOD path {params}". */
    public List<String> getRequests() { synchronized (requests) { return new ArrayList<>(requests); } }

    // ------------------------------------------------------------------------------------- HTTP

    private void handle(HttpExchange ex) throws IOException {
        int status = 200;
        String type = "application/json; charset=utf-8";
        byte[] body;
        try {
            String path = ex.getRequestURI().getRawPath().replaceAll("^/+|/+$", "").toLowerCase(Locale.ROOT);
            Map<String, String> p = params(ex);
            requests.add(ex.getRequestMethod() + " " + path + " " + p);
            String host = ex.getRequestHeaders().getFirst("Host");
            String base = "http://" + (host != null ? host : "localhost:" + getPort()) + "/";
            if (path.startsWith("photos/")) {
                type = "image/png";
                body = pngCache.computeIfAbsent(path, ApiServer::photo);
            } else {
                JsonElement out = route(path, p, base);
                if (out == null) { status = 404; out = error(404, "Unknown method " + path); }
                body = GSON.toJson(out).getBytes(StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            e.printStackTrace();
            body = GSON.toJson(error(500, String.valueOf(e))).getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        try (OutputStream os = ex.getResponseBody()) { os.write(body); }
    }

    private JsonElement route(String path, Map<String, String> p, String base) {
        switch (path) {
            case "applicationdata.svc/versioncheck": return versionCheck(p);
            case "applicationdata.svc/getallresources": return resources(p);
            case "applicationdata.svc/getalllookups": return lookups(p);
            case "applicationdata.svc/getautocompletewords": return words(p);
            case "listing.svc/propertysearch_post": return listings.search(p, base);
            case "listing.svc/propertysearch": return listings.byReference(p, base);
            case "listing.svc/propertydetails": return listings.details(p, base);
            case "location.svc/subareasearch": return subAreaSearch(p);
            case "individual.svc/individualsearch": return realtorSearch(p, base);
            case "individual.svc/individualdetails": return realtorDetails(p, base);
            case "organization.svc/organizationsearch": return officeSearch(p, base);
            case "demographic.svc/getdemographics": return demographics(p);
            case "email.svc/emailfriend": return emailFriend(p, false);
            case "email.svc/emailfavourites_post": return emailFriend(p, true);
            case "email.svc/emailrealtor_post": return emailContact(p, false);
            case "email.svc/emailorganization_post": return emailContact(p, true);
            case "consumer.svc/getaccountinfo": return getAccountInfo(p);
            case "consumer.svc/idssetaccountinfo": return idsSetAccountInfo(p);
            case "consumer.svc/setaccountinfo": return setAccountInfo(p);
            case "consumer.svc/signout": signOuts.add(p.getOrDefault("UID", "")); return syncOk();
            case "logevents.svc/logevents": events.add(new LinkedHashMap<>(p)); return error(200, "Success");
            case "maps/api/place/autocomplete/json": return placesAutocomplete(p);
            case "maps/api/place/details/json": return placeDetails(p);
            default: return path.startsWith("accounts.") || path.startsWith("socialize.") ? signIn.handle(path, p, base) : null;
        }
    }

    /** Query string plus form body (one trailing '=' stripped; a body that is itself URL-encoded is decoded once). */
    static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> p = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        parse(ex.getRequestURI().getRawQuery(), p);
        try (InputStream in = ex.getRequestBody()) {
            String body = new String(in.readAllBytes(), StandardCharsets.UTF_8).trim();
            if (body.endsWith("=")) body = body.substring(0, body.length() - 1);
            if (!body.contains("=") && body.toUpperCase(Locale.ROOT).contains("%3D")) body = decode(body);
            parse(body, p);
        }
        return p;
    }

    static void parse(String raw, Map<String, String> into) {
        if (raw == null || raw.isEmpty()) return;
        for (String part : raw.split("&")) {
            if (part.isEmpty()) continue;
            int i = part.indexOf('=');
            into.put(decode(i < 0 ? part : part.substring(0, i)), i < 0 ? "" : decode(part.substring(i + 1)));
        }
    }

    static String decode(String s) {
        try { return URLDecoder.decode(s, StandardCharsets.UTF_8); } catch (IllegalArgumentException e) { return s; }
    }

    /** Fields the app URL-encodes itself before the request encodes them again ('+' is a space only in texts). */
    static String decodeAgain(String s, boolean text) {
        return s != null && (s.contains("%") || text && s.contains("+")) ? decode(s) : s;
    }

    // ---------------------------------------------------------------------------- helpers

    static JsonObject error(int id, String description) {
        JsonObject e = new JsonObject(), o = new JsonObject();
        e.addProperty("Id", id);
        e.addProperty("Description", description);
        o.add("ErrorCode", e);
        return o;
    }

    static int culture(Map<String, String> p) { return "2".equals(p.get("CultureId")) ? 2 : 1; }

    /** [English, French] array (or a plain string) in the culture. */
    static String loc(JsonElement e, int culture) {
        if (e == null || e.isJsonNull()) return null;
        if (e.isJsonArray()) return e.getAsJsonArray().get(Math.min(culture, e.getAsJsonArray().size()) - 1).getAsString();
        return e.getAsString();
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    static boolean blank(String s) { return s == null || s.trim().isEmpty(); }

    /** Lower case without accents, for text matching. */
    static String norm(String s) {
        return s == null ? "" : Normalizer.normalize(s, Normalizer.Form.NFD).replaceAll("\\p{M}", "").toLowerCase(Locale.ROOT).trim();
    }

    static int intParam(Map<String, String> p, String key, int dflt) {
        try { return Integer.parseInt(p.get(key).trim()); } catch (Exception e) { return dflt; }
    }

    static String hash(String s) {
        try {
            byte[] d = MessageDigest.getInstance("SHA-1").digest(s.getBytes(StandardCharsets.UTF_8));
            StringBuilder b = new StringBuilder();
            for (int i = 0; i < 8; i++) b.append(String.format("%02x", d[i]));
            return b.toString();
        } catch (Exception e) { throw new IllegalStateException(e); }
    }

    static String abs(String base, String path) {
        return path == null || path.startsWith("http:") || path.startsWith("https:") ? path : base + path;
    }

    static JsonObject paging(int total, int page, int perPage, int pins) {
        JsonObject g = new JsonObject();
        g.addProperty("MaxRecords", 500);
        g.addProperty("CurrentPage", page);
        g.addProperty("RecordsPerPage", perPage);
        g.addProperty("TotalPages", (total + perPage - 1) / perPage);
        g.addProperty("TotalRecords", total);
        g.addProperty("RecordsShowing", Math.max(0, Math.min(perPage, total - (page - 1) * perPage)));
        g.addProperty("Pins", pins);
        return g;
    }

    /** One page of a list (CurrentPage 1-based, RecordsPerPage) with its Paging object. */
    static <T> JsonObject page(List<T> all, Map<String, String> p, int dfltPerPage, java.util.function.Function<T, JsonElement> toJson) {
        int perPage = Math.max(1, intParam(p, "RecordsPerPage", dfltPerPage)), page = Math.max(1, intParam(p, "CurrentPage", 1));
        JsonArray results = new JsonArray();
        for (int i = (page - 1) * perPage; i < Math.min(all.size(), page * perPage); i++) results.add(toJson.apply(all.get(i)));
        JsonObject o = error(200, "Success");
        o.add("Paging", paging(all.size(), page, perPage, 0));
        o.add("Results", results);
        return o;
    }

    // ------------------------------------------------------------------------------ app data

    private JsonObject versionCheck(Map<String, String> p) {
        JsonObject v = config.getAsJsonObject("versions");
        boolean ok = false;
        for (JsonElement e : v.getAsJsonArray("accepted")) ok |= e.getAsString().equals(p.getOrDefault("Version", "").trim());
        JsonObject o = error(200, "Success");
        o.addProperty("Response", ok ? 1 : 0);
        o.addProperty("CurrentVersion", v.get("current").getAsString());
        return o;
    }

    private JsonObject resources(Map<String, String> p) {
        int c = culture(p);
        List<String> ids = new ArrayList<>();
        for (String id : strings.keySet()) if (id.matches("\\d+")) ids.add(id);
        ids.sort(Comparator.comparingInt(Integer::parseInt));
        JsonArray list = new JsonArray();
        for (String id : ids) {
            JsonObject r = new JsonObject();
            r.addProperty("Id", id);
            r.addProperty("Value", loc(strings.get(id), c));
            list.add(r);
        }
        return withHash(list, "Resources", "R" + c + "-", p);
    }

    private JsonObject lookups(Map<String, String> p) {
        int c = culture(p);
        JsonArray list = new JsonArray();
        for (JsonElement e : lookups) {
            JsonObject l = e.getAsJsonObject(), o = lookupJson(l, l.get("Id").getAsString(), c);
            if (l.has("ItemList")) {
                JsonArray subs = new JsonArray();
                int i = 0;
                for (JsonElement s : l.getAsJsonArray("ItemList")) subs.add(lookupJson(s.getAsJsonObject(), o.get("Id").getAsString() + "-" + (++i), c));
                o.add("ItemList", subs);
            }
            list.add(o);
        }
        return withHash(list, "Lookups", "L" + c + "-", p);
    }

    private static JsonObject lookupJson(JsonObject l, String id, int c) {
        JsonObject o = new JsonObject();
        o.addProperty("Id", id);
        o.addProperty("Type", loc(l.get("Type"), c));
        o.addProperty("Description", l.has("Description") ? loc(l.get("Description"), c) : loc(l.get("Type"), c));
        JsonArray items = new JsonArray();
        for (JsonElement i : l.getAsJsonArray("Item")) {
            JsonArray a = i.getAsJsonArray();
            JsonObject item = new JsonObject();
            item.addProperty("ID", a.get(0).getAsString());
            item.addProperty("Value", a.get(Math.min(c, a.size() - 1)).getAsString());
            items.add(item);
        }
        o.add("Item", items);
        return o;
    }

    /** HashCode from the content; a client that already has this hash gets an empty list. */
    private static JsonObject withHash(JsonArray list, String name, String prefix, Map<String, String> p) {
        String h = prefix + hash(GSON.toJson(list));
        JsonObject o = error(200, "Success");
        o.addProperty("HashCode", h);
        o.add(name, h.equals(p.get("Hashcode")) ? new JsonArray() : list);
        return o;
    }

    private JsonObject words(Map<String, String> p) {
        JsonArray list = new JsonArray();
        for (JsonElement w : keywords.getAsJsonArray("words")) {
            JsonObject o = new JsonObject();
            o.addProperty("Value", loc(w, culture(p)));
            list.add(o);
        }
        JsonObject o = error(200, "Success");
        o.add("Words", list);
        return o;
    }

    /** The keyword and its other-language forms, normalized. */
    List<String> keywordForms(String kw) {
        List<String> forms = new ArrayList<>(List.of(norm(kw)));
        for (JsonElement w : keywords.getAsJsonArray("words"))
            for (JsonElement f : w.getAsJsonArray())
                if (norm(f.getAsString()).equals(norm(kw))) for (JsonElement g : w.getAsJsonArray()) forms.add(norm(g.getAsString()));
        return forms;
    }

    /** English value of a lookup item, found by lookup Type (or Id) and item ID, sub-lists included. */
    String lookupValue(String lookup, String itemId) {
        for (JsonElement e : lookups) {
            JsonObject l = e.getAsJsonObject();
            if (!lookup.equals(loc(l.get("Type"), 1)) && !lookup.equals(str(l, "Id"))) continue;
            List<JsonElement> lists = new ArrayList<>(List.of(l));
            if (l.has("ItemList")) l.getAsJsonArray("ItemList").forEach(lists::add);
            for (JsonElement sub : lists)
                for (JsonElement i : sub.getAsJsonObject().getAsJsonArray("Item"))
                    if (i.getAsJsonArray().get(0).getAsString().equals(itemId)) return i.getAsJsonArray().get(1).getAsString();
        }
        return null;
    }

    /** French form of a listing text, translated part by part (", "-separated). */
    String fr(String s) {
        if (s == null) return null;
        JsonObject t = config.getAsJsonObject("fr");
        StringBuilder b = new StringBuilder();
        for (String part : s.split(", ")) {
            if (b.length() > 0) b.append(", ");
            b.append(t.has(part) ? t.get(part).getAsString() : part);
        }
        return b.toString();
    }

    // ------------------------------------------------------------------------------ sub-areas

    private JsonObject subAreaSearch(Map<String, String> p) {
        String q = norm(p.get("Area"));
        List<JsonObject> found = new ArrayList<>();
        Map<JsonObject, Integer> rank = new java.util.HashMap<>();
        if (!q.isEmpty()) for (JsonElement e : subAreas) {
            JsonObject a = e.getAsJsonObject();
            String loc = norm(str(a, "Location"));
            int r = Arrays.stream(loc.split(",")).anyMatch(part -> part.trim().startsWith(q)) ? 0 : loc.contains(q) ? 1 : -1;
            if (r >= 0) { found.add(a); rank.put(a, r); }
        }
        found.sort(Comparator.<JsonObject>comparingInt(rank::get).thenComparingInt(a -> a.get("ZoomLevel").getAsInt()).thenComparing(a -> str(a, "Location")));
        JsonArray list = new JsonArray();
        found.stream().limit(10).forEach(a -> list.add(a.deepCopy()));
        JsonObject o = error(200, "Success");
        o.add("SubArea", list);
        return o;
    }

    // ------------------------------------------------------------------- realtors and offices

    JsonObject office(String id) {
        for (JsonElement e : offices) if (id != null && id.equals(str(e.getAsJsonObject(), "OrganizationID"))) return e.getAsJsonObject();
        return null;
    }

    JsonObject realtor(String id) {
        for (JsonElement e : realtors) if (id != null && id.equals(str(e.getAsJsonObject(), "IndividualID"))) return e.getAsJsonObject();
        return null;
    }

    /** City, province code and postal code parsed from an "street|City, PR POSTAL" address. */
    static String[] cityProvincePostal(String addressText) {
        Matcher m = Pattern.compile("([^|]*),\\s*([A-Z]{2})\\s+(\\S+)\\s*$").matcher(addressText == null ? "" : addressText);
        return m.find() ? new String[]{m.group(1).trim(), m.group(2), m.group(3)} : new String[]{"", "", ""};
    }

    JsonObject officeJson(JsonObject o, String base) {
        JsonObject j = o.deepCopy();
        j.remove("EmailAddress");
        String id = str(o, "OrganizationID");
        j.addProperty("Logo", abs(base, "photos/logo-" + id + ".png"));
        JsonArray emails = new JsonArray();
        JsonObject contact = new JsonObject();
        contact.addProperty("ContactId", "O" + id);
        emails.add(contact);
        j.add("Emails", emails);
        j.addProperty("OrganizationType", "Firm");
        j.addProperty("HasEmail", true);
        boolean hasRealtors = false;
        for (JsonElement r : realtors) hasRealtors |= id.equals(str(r.getAsJsonObject(), "OrganizationID"));
        j.addProperty("HasRealtors", hasRealtors);
        j.addProperty("HasListings", listings.countFor(null, id) > 0);
        j.addProperty("PermitShowListingLink", "true");
        j.addProperty("PermitFreetextEmail", "true");
        return j;
    }

    JsonObject realtorJson(JsonObject r, String base) {
        JsonObject j = r.deepCopy();
        String id = str(r, "IndividualID");
        for (String k : new String[]{"EmailAddress", "OrganizationID", "Designations"}) j.remove(k);
        j.addProperty("Name", str(r, "FirstName") + " " + str(r, "LastName"));
        j.addProperty("Photo", abs(base, "photos/agent-" + id + ".png"));
        j.addProperty("HasListings", listings.countFor(id, null) > 0);
        j.addProperty("HasOrganizationListings", String.valueOf(listings.countFor(null, str(r, "OrganizationID")) > 0));
        j.addProperty("PermitFreetextEmail", true);
        JsonArray emails = new JsonArray();
        JsonObject contact = new JsonObject();
        contact.addProperty("ContactId", "R" + id);
        emails.add(contact);
        j.add("Emails", emails);
        JsonObject office = office(str(r, "OrganizationID"));
        if (office != null) {
            j.add("Organization", officeJson(office, base));
        }
        return j;
    }

    private JsonObject realtorSearch(Map<String, String> p, String base) {
        List<Predicate<JsonObject>> tests = new ArrayList<>();
        textTest(tests, p, "FirstName", r -> str(r, "FirstName"), true);
        textTest(tests, p, "LastName", r -> str(r, "LastName").replace('-', ' '), true);
        textTest(tests, p, "City", r -> cityProvincePostal(officeAddress(r))[0], true);
        textTest(tests, p, "CompanyName", r -> str(office(str(r, "OrganizationID")), "Name"), false);
        textTest(tests, p, "AddessLine1", r -> officeAddress(r).split("\\|")[0], false);
        textTest(tests, p, "Designations", r -> str(r, "Designations"), false);
        textTest(tests, p, "PostalCode", r -> cityProvincePostal(officeAddress(r))[2], true);
        if (!blank(p.get("OrganizationId"))) tests.add(r -> p.get("OrganizationId").trim().equals(str(r, "OrganizationID")));
        if (!blank(p.get("ProvinceIDs"))) tests.add(r -> provinceCodes(p).contains(cityProvincePostal(officeAddress(r))[1]));
        if ("1".equals(p.get("isCccMember")) || "true".equalsIgnoreCase(p.get("isCccMember"))) tests.add(r -> r.get("CccMember").getAsBoolean());
        if (!blank(p.get("Languages"))) tests.add(r -> {
            for (String want : p.get("Languages").split(","))
                for (JsonElement l : r.getAsJsonArray("Languages")) if (norm(l.getAsString()).equals(norm(want))) return true;
            return false;
        });
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : realtors) if (tests.stream().allMatch(t -> t.test(e.getAsJsonObject()))) found.add(e.getAsJsonObject());
        Comparator<JsonObject> by = Comparator.comparing(r -> norm(str(r, "LastName")));
        if ("1".equals(p.get("SortBy"))) by = Comparator.comparing(r -> norm(str(r, "FirstName")));
        if ("3".equals(p.get("SortBy"))) by = Comparator.comparing(r -> norm(cityProvincePostal(officeAddress(r))[0]));
        by = by.thenComparing(r -> norm(str(r, "FirstName")));
        found.sort("D".equalsIgnoreCase(p.get("SortOrder")) ? by.reversed() : by);
        return page(found, p, 200, r -> realtorJson(r, base));
    }

    private String officeAddress(JsonObject realtor) {
        JsonObject o = office(str(realtor, "OrganizationID"));
        return o == null ? "" : str(o.getAsJsonObject("Address"), "AddressText");
    }

    private List<String> provinceCodes(Map<String, String> p) {
        List<String> codes = new ArrayList<>();
        for (String id : p.get("ProvinceIDs").split(",")) codes.add(str(config.getAsJsonObject("provinces"), id.trim()));
        return codes;
    }

    /** Adds a test that the parameter, when given, starts (or appears) in the value, ignoring case and accents. */
    private static void textTest(List<Predicate<JsonObject>> tests, Map<String, String> p, String key, java.util.function.Function<JsonObject, String> value, boolean prefix) {
        String q = norm(p.get(key)).replace(" ", "");
        if (q.isEmpty()) return;
        tests.add(o -> {
            String v = norm(value.apply(o));
            if (!prefix) return v.replace(" ", "").contains(q);
            for (String w : (v + " " + v.replace(" ", "")).split(" ")) if (w.startsWith(q)) return true;
            return false;
        });
    }

    private JsonObject realtorDetails(Map<String, String> p, String base) {
        JsonObject r = realtor(p.getOrDefault("Id", "").trim());
        if (r == null) return error(404, "Realtor not found");
        JsonObject j = realtorJson(r, base);
        j.add("ErrorCode", error(200, "Success").get("ErrorCode"));
        return j;
    }

    private JsonObject officeSearch(Map<String, String> p, String base) {
        List<Predicate<JsonObject>> tests = new ArrayList<>();
        textTest(tests, p, "Name", o -> str(o, "Name"), false);
        textTest(tests, p, "City", o -> cityProvincePostal(str(o.getAsJsonObject("Address"), "AddressText"))[0], true);
        textTest(tests, p, "PostalCode", o -> cityProvincePostal(str(o.getAsJsonObject("Address"), "AddressText"))[2], true);
        textTest(tests, p, "Address", o -> str(o.getAsJsonObject("Address"), "AddressText").split("\\|")[0], false);
        if (!blank(p.get("ProvinceIDs"))) tests.add(o -> provinceCodes(p).contains(cityProvincePostal(str(o.getAsJsonObject("Address"), "AddressText"))[1]));
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : offices) if (tests.stream().allMatch(t -> t.test(e.getAsJsonObject()))) found.add(e.getAsJsonObject());
        Comparator<JsonObject> by = Comparator.comparing(o -> norm(str(o, "Name")));
        if ("3".equals(p.get("SortBy"))) by = Comparator.comparing(o -> norm(cityProvincePostal(str(o.getAsJsonObject("Address"), "AddressText"))[0]));
        found.sort("D".equalsIgnoreCase(p.get("SortOrder")) ? by.reversed() : by);
        return page(found, p, 200, o -> officeJson(o, base));
    }

    // ---------------------------------------------------------------------------- demographics

    private JsonObject demographics(Map<String, String> p) {
        int c = culture(p);
        String province = p.getOrDefault("ProvinceCode", "").trim();
        double lat = Listings.num(p.get("Latitude")), lng = Listings.num(p.get("Longitude"));
        boolean located = !Double.isNaN(lat) && !Double.isNaN(lng);
        JsonObject best = null;
        double bestKm = demographics.get("radiusKm").getAsDouble();
        for (JsonElement e : demographics.getAsJsonArray("areas")) {
            JsonObject a = e.getAsJsonObject();
            if (!province.isEmpty() && !province.equalsIgnoreCase(str(a, "province"))) continue;
            if (!located) {  // no position: the province's first area, if a province was given
                if (best == null && !province.isEmpty()) best = a;
                continue;
            }
            double km = Listings.km(lat, lng, a.get("lat").getAsDouble(), a.get("lng").getAsDouble());
            if (km <= bestKm) { best = a; bestKm = km; }
        }
        JsonArray data = new JsonArray();
        if (best != null) {
            JsonArray sections = demographics.getAsJsonArray("sections"), values = best.getAsJsonArray("values");
            for (int s = 0; s < sections.size(); s++) {
                JsonObject sec = sections.get(s).getAsJsonObject(), d = new JsonObject();
                JsonArray entries = new JsonArray();
                for (int i = 0; i < sec.getAsJsonArray("entries").size(); i++) {
                    JsonObject entry = new JsonObject();
                    entry.addProperty("key", loc(sec.getAsJsonArray("entries").get(i), c));
                    double v = values.get(s).getAsJsonArray().get(i).getAsDouble();
                    String format = sec.has("format") ? sec.getAsJsonArray("format").get(i).getAsString() : "i";
                    entry.addProperty("value", Listings.formatNumber(v, format, c));
                    entries.add(entry);
                }
                d.addProperty("key", loc(sec.get("key"), c));
                d.add("value", entries);
                data.add(d);
            }
        }
        JsonObject o = error(200, "Success");
        o.add("Data", data);
        return o;
    }

    // ---------------------------------------------------------------------------------- e-mails

    /** Checks a comma/semicolon list of addresses; returns an error text or null. */
    private static String checkAddresses(String field, String value) {
        if (blank(value)) return field + " is required";
        for (String a : value.split("[,;]")) if (!EMAIL.matcher(a.trim()).matches()) return field + " is not a valid e-mail address: " + a.trim();
        return null;
    }

    private JsonObject emailFriend(Map<String, String> p, boolean many) {
        String from = decodeAgain(p.get("SenderEmailAddress"), false), to = decodeAgain(p.get("RecipientEmailAddress"), false);
        String ids = p.get(many ? "PropertyIds" : "PropertyId");
        String problem = checkAddresses("SenderEmailAddress", from);
        if (problem == null) problem = checkAddresses("RecipientEmailAddress", to);
        if (problem == null && blank(ids)) problem = (many ? "PropertyIds" : "PropertyId") + " is required";
        if (problem != null) return error(400, problem);
        List<JsonObject> shared = new ArrayList<>();
        for (String id : ids.split(",")) {
            JsonObject l = listings.get(id.trim());
            if (l == null) return error(404, "Listing " + id.trim() + " not found");
            shared.add(l);
        }
        String name = blank(p.get("SenderName")) ? from.trim() : p.get("SenderName").trim();
        List<String> recipients = new ArrayList<>();
        for (String a : to.split("[,;]")) recipients.add(a.trim());
        if ("true".equalsIgnoreCase(p.get("CCSender"))) recipients.add(from.trim());
        JsonObject account = blank(p.get("UID")) ? null : accounts.get(p.get("UID"));
        StringBuilder body = new StringBuilder(name + " thinks you will like " + (shared.size() == 1 ? "this property" : "these properties") + ".\n");
        if (!blank(p.get("Message"))) body.append('\n').append(p.get("Message")).append('\n');
        for (JsonObject l : shared) {
            body.append('\n').append(listings.summary(l));
            if ("true".equalsIgnoreCase(p.get("shareNotes")) && account != null)
                for (JsonElement n : account.getAsJsonObject("user").getAsJsonArray("Notes"))
                    if (str(l, "Id").equals(str(n.getAsJsonObject(), "id"))) body.append("\nNote: ").append(str(n.getAsJsonObject(), "note"));
        }
        String subject = shared.size() == 1 ? "Listing " + str(shared.get(0), "MlsNumber") + " shared by " + name : shared.size() + " properties shared by " + name;
        emails.add(new SentEmail(many ? "favourites" : "friend", from.trim(), name, recipients, subject, body.toString(), new TreeMap<>(p)));
        return error(200, "Success");
    }

    private JsonObject emailContact(Map<String, String> p, boolean toOffice) {
        String first = toOffice ? decodeAgain(p.get("SenderName"), true) : p.get("SenderName");
        String last = toOffice ? decodeAgain(p.get("SenderLastName"), true) : p.get("SenderLastName");
        String from = decodeAgain(p.get("SenderEmailAddress"), false);
        String message = toOffice ? decodeAgain(p.get("Message"), true) : p.get("Message");
        if (blank(first)) return error(400, "SenderName is required");
        String problem = checkAddresses("SenderEmailAddress", from);
        if (problem != null) return error(400, problem);
        String contact = p.getOrDefault("ContactId", "").trim(), idKey = toOffice ? "OrganizationID" : "IndividualID";
        String id = contact.startsWith(toOffice ? "O" : "R") ? contact.substring(1) : p.getOrDefault(idKey, "").trim();
        if (id.isEmpty()) return error(400, "ContactId or " + idKey + " is required");
        JsonObject target = toOffice ? office(id) : realtor(id);
        if (target == null) return error(404, (toOffice ? "Office " : "Realtor ") + id + " not found");
        String name = (first.trim() + " " + (last == null ? "" : last.trim())).trim();
        JsonObject listing = listings.get(p.get("PropertyId"));
        StringBuilder body = new StringBuilder("From: " + name + " <" + from.trim() + ">\n");
        if (!blank(p.get("Phone"))) body.append("Phone: ").append(p.get("Phone")).append('\n');
        int iAm = intParam(p, "IamA", -1);  // position in the form's list: lookup 20 (residential) or 25 (commercial)
        for (JsonElement e : lookups)
            if (str(e.getAsJsonObject(), "Id").equals("2".equals(p.get("ApplicationMode")) ? "25" : "20") && iAm >= 0 && iAm < e.getAsJsonObject().getAsJsonArray("Item").size())
                body.append("I am: ").append(e.getAsJsonObject().getAsJsonArray("Item").get(iAm).getAsJsonArray().get(1).getAsString()).append('\n');
        body.append("Prefers to be reached by ").append("true".equalsIgnoreCase(p.get("PreferredOption")) ? "e-mail" : "phone").append('\n');
        for (String flag : new String[]{"ShowingRequested", "MoreInformationRequested", "InterestInBuying", "InterestInSelling", "HasGeneralQuestions", "HasWorkingRealtor", "HasLocation"})
            if ("true".equalsIgnoreCase(p.get(flag))) body.append(flag).append('\n');
        if (listing != null) body.append('\n').append(listings.summary(listing)).append('\n');
        if (!blank(message)) body.append('\n').append(message).append('\n');
        String subject = listing != null ? "Request about listing " + str(listing, "MlsNumber") : "Message from " + name;
        emails.add(new SentEmail(toOffice ? "office" : "realtor", from.trim(), name, List.of(str(target, "EmailAddress")), subject, body.toString(), new TreeMap<>(p)));
        return error(200, "Success");
    }

    // --------------------------------------------------------------------------------- accounts

    private static JsonObject syncOk() {
        JsonObject o = error(200, "Success");
        o.getAsJsonObject("ErrorCode").addProperty("LogId", "");
        o.add("Response", null);
        return o;
    }

    /** Account error; Response carries a JSON text with errorMessage and errorDetails (as the app reads it). */
    private static JsonObject syncError(int id, String message, String details) {
        JsonObject o = syncOk(), r = new JsonObject();
        o.getAsJsonObject("ErrorCode").addProperty("Id", id);
        o.getAsJsonObject("ErrorCode").addProperty("Description", message);
        r.addProperty("errorMessage", message);
        r.addProperty("errorDetails", details);
        o.addProperty("Response", GSON.toJson(r));
        return o;
    }

    private static String netDate(long ms) { return "/Date(" + ms + "+0000)/"; }

    private static JsonObject newAccount(String uid) {
        String json = "{\"Account_Status\":{\"AccountType\":null,\"Status\":1},\"Account_Status_Date\":null,\"Buyer\":\"\",\"Buyer_Com\":\"\","
                + "\"CREA_mail_updates\":false,\"CRMUID\":null,\"Interested\":\"\",\"Interested_Com\":\"\",\"LoginProviderType\":{\"Type\":1},"
                + "\"More_About_You\":null,\"REALTOR_mail_updates\":false,\"TermsOfUse\":{\"AgreeementVersion\":1,\"Agreement_Date\":null,"
                + "\"Latest_Policy_Date\":\"2015-11-08\"},\"UID\":null,\"UIDSignature\":null,\"UserToken\":null,\"created\":null,\"data\":null,"
                + "\"email\":null,\"errorMsg\":null,\"identities\":null,\"isRegistered\":true,\"isVerified\":true,\"lastLogin\":null,\"lastUpdated\":null,"
                + "\"lastUpdatedTimestamp\":null,\"loginProvider\":\"site\",\"moreAboutYouCondition\":false,\"profile\":null,\"result\":null,"
                + "\"revisedTermsCondition\":false,\"signatureTimestamp\":null,\"socialProviders\":\"site\",\"socialTermsCondition\":false,"
                + "\"unsubscribeLink\":null,\"user\":{\"Calculator\":{\"amortization\":\"25\",\"annualIncome\":\"0\",\"condoFees\":\"0\","
                + "\"downpayment\":\"5\",\"frequency\":\"12\",\"heatingCost\":\"0\",\"interestRate\":\"0\",\"monthlyDebt\":\"0\",\"propertyTax\":\"0\","
                + "\"rate\":\"0\",\"state\":\"1\",\"term\":\"5\"},\"Com_Search\":{},\"Com_View\":{\"HPshow\":\"0\",\"m_sortBy\":\"1-A\",\"m_viewOn\":\"1\","
                + "\"sortBy\":\"1-A\",\"viewOn\":\"1\"},\"Comm_Lang\":\"en\",\"Compares\":null,\"Display_Name\":null,\"Favourites\":[],\"Notes\":[],"
                + "\"Notes_include\":false,\"OptInOut\":{\"optInMarketing\":\"\",\"optInProduct\":\"\",\"optOutMarketing\":\"\",\"optOutProduct\":\"\"},"
                + "\"Realtors\":[],\"Res_Search\":{},\"Res_View\":{\"HPshow\":\"0\",\"m_sortBy\":\"1-A\",\"m_viewOn\":\"1\",\"sortBy\":\"1-A\",\"viewOn\":\"1\"},"
                + "\"Searches\":[],\"Unsub_Reasons\":\"\",\"country\":\"Canada\",\"email\":null,\"firstName\":null,\"lastName\":null,\"locale\":\"en\",\"phones\":[]}}";
        JsonObject c = new JsonParser().parse(json).getAsJsonObject();
        long now = java.time.Instant.now().toEpochMilli();
        c.addProperty("UID", uid);
        c.addProperty("CRMUID", "CRM-" + hash(uid));
        c.addProperty("created", netDate(now));
        c.addProperty("unsubscribeLink", "/UnsubscribeEmails.aspx?p1=" + uid);
        return c;
    }

    private JsonObject account(String uid) {
        return accounts.computeIfAbsent(uid, ApiServer::newAccount);
    }

    private JsonObject getAccountInfo(Map<String, String> p) {
        String uid = p.get("UID");
        JsonObject o = syncOk();
        if (blank(uid)) {
            o.getAsJsonObject("ErrorCode").addProperty("Id", 400);
            o.getAsJsonObject("ErrorCode").addProperty("Description", "UID is required");
            o.add("Consumer", null);
            return o;
        }
        JsonObject c = account(uid.trim());
        synchronized (c) {
            long now = java.time.Instant.now().toEpochMilli();
            signIn.fill(uid.trim(), c);
            // "More about you" is pending until the app has synced its answer.
            c.addProperty("moreAboutYouCondition", blank(str(c, "More_About_You")));
            c.addProperty("lastLogin", netDate(now));
            o.add("Consumer", c.deepCopy());
        }
        return o;
    }

    private JsonObject idsSetAccountInfo(Map<String, String> p) {
        String uid = p.get("UID");
        if (blank(uid)) return syncError(400, "Missing required parameter", "UID is required");
        JsonObject data, profile;
        try {
            data = blank(p.get("data")) ? new JsonObject() : new JsonParser().parse(p.get("data")).getAsJsonObject();
            profile = blank(p.get("profile")) ? new JsonObject() : new JsonParser().parse(p.get("profile")).getAsJsonObject();
        } catch (RuntimeException e) {
            return syncError(400, "Invalid parameter value", "data and profile must be JSON objects");
        }
        if (p.containsKey("newPassword") && p.get("newPassword").length() < 8)
            return syncError(400, "Invalid parameter value", "The new password must have at least 8 characters");
        JsonObject c = account(uid.trim());
        synchronized (c) {
            JsonObject user = c.getAsJsonObject("user");
            for (Map.Entry<String, JsonElement> e : profile.entrySet()) user.add(e.getKey(), e.getValue());
            if (profile.has("email")) c.add("email", profile.get("email"));
            signIn.setNames(uid.trim(), profile);
            for (Map.Entry<String, JsonElement> e : data.entrySet()) {
                String k = e.getKey();
                JsonElement v = e.getValue();
                switch (k) {
                    case "More_About_You": case "Buyer": case "Interested": case "CREA_mail_updates": case "REALTOR_mail_updates": case "Account_Status_Date":
                        c.add(k, v); break;
                    case "Buyer_com": case "Buyer_Com": c.add("Buyer_Com", v); break;
                    case "Interested_com": case "Interested_Com": c.add("Interested_Com", v); break;
                    case "Agreement_Date":
                        c.getAsJsonObject("TermsOfUse").add("Agreement_Date", v);
                        c.addProperty("revisedTermsCondition", false);
                        c.addProperty("socialTermsCondition", false);
                        break;
                    case "TermsOfUse":
                        if (v.isJsonObject()) for (Map.Entry<String, JsonElement> t : v.getAsJsonObject().entrySet()) c.getAsJsonObject("TermsOfUse").add(t.getKey(), t.getValue());
                        break;
                    case "Account_Status":
                        if (v.isJsonObject()) c.add(k, v);
                        else c.getAsJsonObject(k).addProperty("Status", "Deactivated".equalsIgnoreCase(v.getAsString()) ? 2 : 1);
                        break;
                    default: user.add(k, v);
                }
            }
            long now = java.time.Instant.now().toEpochMilli();
            c.addProperty("lastUpdated", netDate(now));
            c.addProperty("lastUpdatedTimestamp", String.valueOf(now));
        }
        return syncOk();
    }

    private JsonObject setAccountInfo(Map<String, String> p) {
        String uid = p.get("UID");
        if (blank(uid)) return syncError(400, "Missing required parameter", "UID is required");
        String add = p.getOrDefault("addLoginEmails", "").split(",")[0].trim(), remove = p.getOrDefault("removeLoginEmails", "").split(",")[0].trim();
        if (add.isEmpty() && remove.isEmpty()) return syncError(400, "Missing required parameter", "addLoginEmails or removeLoginEmails is required");
        if (!add.isEmpty() && !EMAIL.matcher(add).matches()) return syncError(400, "Invalid parameter value", "addLoginEmails is not a valid e-mail address");
        for (Map.Entry<String, JsonObject> a : accounts.entrySet())
            if (!add.isEmpty() && !a.getKey().equals(uid) && add.equalsIgnoreCase(str(a.getValue(), "email")))
                return syncError(403043, "Login identifier exists", "The e-mail " + add + " is used by another account");
        if (!add.isEmpty() && signIn.emailTaken(add, uid.trim()))
            return syncError(403043, "Login identifier exists", "The e-mail " + add + " is used by another account");
        JsonObject c = account(uid.trim());
        synchronized (c) {
            signIn.fill(uid.trim(), c);
            String current = str(c, "email");
            if (!remove.isEmpty() && current != null && !remove.equalsIgnoreCase(current))
                return syncError(400, "Invalid parameter value", "removeLoginEmails is not a login e-mail of this account");
            if (!add.isEmpty()) {
                c.addProperty("email", add);
                c.getAsJsonObject("user").addProperty("email", add);
                signIn.changeEmail(uid.trim(), add);
            }
        }
        return syncOk();
    }

    // ------------------------------------------------------------------- Google Places stand-in

    private JsonObject placesAutocomplete(Map<String, String> p) {
        String q = norm(p.get("input"));
        JsonArray predictions = new JsonArray();
        if (!q.isEmpty()) for (JsonElement e : places) {
            JsonObject pl = e.getAsJsonObject();
            String description = str(pl, "name") + ", " + str(pl, "address");
            Matcher m = Pattern.compile("(^|[\\s,])" + Pattern.quote(q)).matcher(norm(description));
            if (!m.find() || predictions.size() >= 5) continue;
            JsonObject pr = new JsonObject(), match = new JsonObject();
            pr.addProperty("description", description);
            pr.addProperty("id", str(pl, "place_id"));
            pr.addProperty("place_id", str(pl, "place_id"));
            pr.addProperty("reference", str(pl, "place_id"));
            match.addProperty("offset", m.start() + m.group(1).length());
            match.addProperty("length", q.length());
            JsonArray matches = new JsonArray(), terms = new JsonArray();
            matches.add(match);
            int offset = 0;
            for (String t : description.split(", ")) {
                JsonObject term = new JsonObject();
                term.addProperty("offset", offset);
                term.addProperty("value", t);
                terms.add(term);
                offset += t.length() + 2;
            }
            pr.add("matched_substrings", matches);
            pr.add("terms", terms);
            pr.add("types", pl.get("types").deepCopy());
            predictions.add(pr);
        }
        JsonObject o = new JsonObject();
        o.add("predictions", predictions);
        o.addProperty("status", predictions.size() > 0 ? "OK" : "ZERO_RESULTS");
        return o;
    }

    private JsonObject placeDetails(Map<String, String> p) {
        // Only placeid or place_id is read, and key and fields are ignored, so every match returns
        // the same set of fields. Google's Place Details service requires a valid key
        // (REQUEST_DENIED otherwise) and returns only the fields that are asked for. A request
        // with no id falls through to NOT_FOUND here, while Google answers a missing place_id with
        // INVALID_REQUEST.
        String id = p.containsKey("placeid") ? p.get("placeid") : p.get("place_id");
        JsonObject o = new JsonObject();
        for (JsonElement e : places) {
            JsonObject pl = e.getAsJsonObject();
            if (!pl.get("place_id").getAsString().equals(id)) continue;
            JsonObject result = new JsonObject(), geometry = new JsonObject(), location = new JsonObject();
            location.add("lat", pl.get("lat"));
            location.add("lng", pl.get("lng"));
            geometry.add("location", location);
            result.addProperty("place_id", id);
            result.addProperty("name", str(pl, "name"));
            result.addProperty("formatted_address", str(pl, "name") + ", " + str(pl, "address"));
            result.add("geometry", geometry);
            result.add("types", pl.get("types").deepCopy());
            o.add("result", result);
            o.addProperty("status", "OK");
            return o;
        }
        o.addProperty("status", "NOT_FOUND");
        return o;
    }

    // ---------------------------------------------------------------------------------- photos

    /** A solid-colour PNG; size from the name (-hi, -med, -lo), colour from its hash. */
    static byte[] photo(String name) {
        int w = name.contains("-hi") ? 640 : name.contains("-lo") ? 160 : 320, h = w * 3 / 4;
        int[] palette = {0x8FA9C4, 0xB5A58C, 0x9DB58F, 0xC49A8F, 0xA79FC2, 0x8FBFB8, 0xC2B67A, 0x9AA3AD};
        int rgb = palette[Math.floorMod(name.replaceAll("-(hi|med|lo)", "").hashCode(), palette.length)];
        try {
            ByteArrayOutputStream pixels = new ByteArrayOutputStream();
            try (DeflaterOutputStream z = new DeflaterOutputStream(pixels)) {
                byte[] row = new byte[1 + w * 3];
                for (int x = 0; x < w; x++) { row[1 + 3 * x] = (byte) (rgb >> 16); row[2 + 3 * x] = (byte) (rgb >> 8); row[3 + 3 * x] = (byte) rgb; }
                for (int y = 0; y < h; y++) z.write(row);
            }
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(png);
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
            ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
            DataOutputStream d = new DataOutputStream(ihdr);
            d.writeInt(w); d.writeInt(h); d.write(new byte[]{8, 2, 0, 0, 0});
            chunk(out, "IHDR", ihdr.toByteArray());
            chunk(out, "IDAT", pixels.toByteArray());
            chunk(out, "IEND", new byte[0]);
            return png.toByteArray();
        } catch (IOException e) { throw new IllegalStateException(e); }
    }

    private static void chunk(DataOutputStream out, String type, byte[] data) throws IOException {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        out.writeInt(data.length);
        out.write(t);
        out.write(data);
        out.writeInt((int) crc.getValue());
    }
}
