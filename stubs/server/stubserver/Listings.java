/*
 * Stand-in for the app's API server (stubs/ convention: each file says what it is at its top):
 * the listing part. Search with filters, sorting, paging and pins grouped on a grid over the
 * asked bounds; search by listing number; details by id; and the listing JSON the app reads
 * (prices, sizes and room dimensions in the culture and unit asked, dates relative to today in
 * the culture's date format, photos on this server, open houses, realtors).
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static stubserver.ApiServer.blank;
import static stubserver.ApiServer.norm;
import static stubserver.ApiServer.str;

/**
 * Holds the listing records from the server's data array in load order (all) and by Id (byId).
 * Each search builds a predicate from the request, filters, sorts, groups the matches into pins
 * and pages them through ApiServer.page, turning each listing into app JSON with json for the
 * asked culture and unit.
 */
final class Listings {

    /** Search parameter -> lookup (Type or Id) whose item value must be one of the listing field's ", " parts. */
    private static final String[][] LOOKUP_FILTERS = {
            {"BuildingTypeId", "LKPBuildingType", "Building.Type"},
            {"ConstructionStyleId", "LKPAttachmentBuilding", "Building.ConstructionStyleAttachement"},
            {"OwnershipTypeGroupId", "LKPOwnershipTypeGroup", "Property.OwnershipType"},
            {"ViewTypeGroupId", "LKPViewTypeGroup", "Property.ViewType"},
            {"ParkingTypeId", "LKPParkingType", "Property.Parking"},
            {"FarmTypeId", "FarmType", "Property.FarmType"},
            {"CropTypeID", "CropType", "Property.Crop"},
            {"LivestockTypeID", "LivestockType", "Property.LiveStockType"},
            {"AmenityTypeId", "kCREAAmmenitiesNearby", "Property.AmmenitiesNearBy"},
            {"BuildingAmenityTypeId", "kCREABuildingAmmenities", "Building.Ammenities"},
            {"UtilitiesGroupId", "kCREAServicesGroup", "Search.Utilities"},
            {"SiteFeatureId", "kCREASiteFeatures", "Search.SiteFeatures"},
            {"ZoningTypeGroupId", "kCREAZoningType", "Property.ZoningType"},
            {"LandUse", "kCREALandUseType", "Land.CurrentUse"},
            {"BusinessType", "41", "Business.BusinessType"},
            {"BusinessSubType", "BusinessTypeSubType", "Business.BusinessSubType"}};
    /** Range parameters ("min-max", 0 = open end) and the listing value they bound. */
    private static final String[][] RANGE_FILTERS = {
            {"BedRange", "beds"}, {"BathRange", "baths"}, {"storeyRange", "storeys"}, {"ParkingSpaceRange", "parking"},
            {"LandSizeRange", "acres"}, {"BuildingSizeRange", "sqft"}, {"FloorSpaceRange", "sqft"}, {"UnitRange", "units"}};
    /**
     * Group keys are "G(latMin/lngMin/latMax/lngMax)", the order pins writes and groupCells reads
     * back, e.g. "G(43.250000/-79.375000/43.375000/-79.250000)".
     */
    private static final Pattern GROUP_KEY = Pattern.compile("G\\(([-\\d.]+)/([-\\d.]+)/([-\\d.]+)/([-\\d.]+)\\)");
    /**
     * The box is cut into 8 x 8 = 64 cells, so a search gives at most 64 pins.
     */
    private static final int GRID = 8;

    private final ApiServer server;
    /**
     * Keeps the data order, which is the order filters scan and the order of results that are not
     * sorted.
     */
    private final List<JsonObject> all = new ArrayList<>();
    /**
     * Maps each Id to the same object held in all. With a duplicate Id the later listing wins
     * here, but both stay in all.
     */
    private final Map<String, JsonObject> byId = new LinkedHashMap<>();

    Listings(ApiServer server, JsonArray data) {
        this.server = server;
        for (JsonElement e : data) {
            all.add(e.getAsJsonObject());
            // The Id is stored as given; only get trims the id it is asked for.
            byId.put(str(e.getAsJsonObject(), "Id"), e.getAsJsonObject());
        }
    }

    /**
     * A null id gives null; other ids are trimmed before the lookup.
     */
    JsonObject get(String id) { return id == null ? null : byId.get(id.trim()); }

    /** Number of listings of a realtor, or of an office's realtors. */
    int countFor(String realtorId, String officeId) {
        // Passing null for one argument matches on the other only.
        int n = 0;
        for (JsonObject l : all) n += hasRealtor(l, realtorId, officeId) ? 1 : 0;
        return n;
    }

    /**
     * A listing matches if one of its Realtors ids equals realtorId, or if that realtor's
     * OrganizationID equals officeId. Realtors must be an array of id strings.
     */
    private boolean hasRealtor(JsonObject l, String realtorId, String officeId) {
        for (JsonElement r : l.getAsJsonArray("Realtors")) {
            String id = r.getAsString();
            if (id.equals(realtorId)) return true;
            JsonObject realtor = server.realtor(id);
            if (officeId != null && realtor != null && officeId.equals(str(realtor, "OrganizationID"))) return true;
        }
        return false;
    }

    /** A few lines about a listing, for e-mails. */
    String summary(JsonObject l) {
        // AddressText holds its lines separated by "|", which are joined with ", " here.
        String[] a = address(l).split("\\|");
        // Uses the sale price, or the rent with its period, in English format, e.g. Price 450000
        // gives "$450,000" and Rent 1800 with RentPeriod "Monthly" gives "$1,800/Monthly".
        String price = l.has("Price") ? money(l.get("Price").getAsLong(), 1) : money(l.get("Rent").getAsLong(), 1) + "/" + str(l, "RentPeriod");
        return "Listing " + str(l, "MlsNumber") + ": " + String.join(", ", a) + " - " + price;
    }

    // ------------------------------------------------------------------------------------ search

    JsonObject search(Map<String, String> p, String base) {
        List<JsonObject> found = new ArrayList<>();
        // A missing parameter becomes the text "null", which GROUP_KEY does not match, so it adds
        // no cell.
        List<double[]> groups = groupCells(p.get("GroupKey") + "," + p.get("ListingIds"));  // the app may append group keys to the ids
        List<String> ids = new ArrayList<>();
        // Only known ids are kept, trimmed; group keys sent in ListingIds are not ids and are
        // dropped here.
        if (!blank(p.get("ListingIds"))) for (String id : p.get("ListingIds").split(",")) if (byId.containsKey(id.trim())) ids.add(id.trim());
        // With ids or group cells, the explicit ids come first in request order, then listings in
        // any cell that pass the filters. The cells replace the map bounds, so filter is built
        // without them.
        if (!ids.isEmpty() || !groups.isEmpty()) {
            // Listing ids come back whatever the other parameters say; group members still pass the filters.
            for (String id : ids) if (!found.contains(byId.get(id))) found.add(byId.get(id));
            Predicate<JsonObject> filter = filter(p, false);
            for (JsonObject l : all) if (!found.contains(l) && inCells(l, groups) && filter.test(l)) found.add(l);
        } else if (blank(p.get("ListingIds"))) {
            Predicate<JsonObject> filter = filter(p, true);
            for (JsonObject l : all) if (filter.test(l)) found.add(l);
        }
        double[] bounds = bounds(p);
        // Explicit ids with no SortBy keep the request order; in every other case the results are
        // sorted.
        if (!blank(p.get("SortBy")) || ids.isEmpty()) sort(found, p, bounds);
        // Pins are made from every match before paging, so they cover all results while the items
        // come 20 to a page.
        JsonArray pins = pins(found, bounds);
        return page(found, p, base, pins);
    }

    JsonObject byReference(Map<String, String> p, String base) {
        // A request with ListingIds is answered as a search.
        if (!blank(p.get("ListingIds"))) return search(p, base);
        // Matched against MlsNumber ignoring case, or against Id exactly after upper-casing.
        String ref = p.getOrDefault("ReferenceNumber", "").trim().toUpperCase(Locale.ROOT);
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject l : all) if (!ref.isEmpty() && (ref.equals(str(l, "MlsNumber").toUpperCase(Locale.ROOT)) || ref.equals(str(l, "Id")))) found.add(l);
        // Falls back to a prefix match only when nothing matched exactly and at least 3 characters
        // were given, e.g. "AB1" finds "AB12345".
        if (found.isEmpty() && ref.length() >= 3)
            for (JsonObject l : all) if (str(l, "MlsNumber").toUpperCase(Locale.ROOT).startsWith(ref)) found.add(l);
        return page(found, p, base, new JsonArray());
    }

    JsonObject details(Map<String, String> p, String base) {
        JsonObject l = get(p.get("PropertyID"));
        // The loop does not stop at the first match, so with a repeated MLS number the last
        // listing in data order is shown.
        if (l == null && !blank(p.get("ReferenceNumber")))
            for (JsonObject x : all) if (str(x, "MlsNumber").equalsIgnoreCase(p.get("ReferenceNumber").trim())) l = x;
        if (l == null) return ApiServer.error(404, "Listing not found");
        // PreferedMeasurementUnit "2" selects imperial units; any other value or none gives
        // metric.
        JsonObject o = json(l, ApiServer.culture(p), "2".equals(p.get("PreferedMeasurementUnit")), base);
        // Takes the ErrorCode of a 200 "Success" response so the details carry the same status
        // block as other answers.
        o.add("ErrorCode", ApiServer.error(200, "Success").get("ErrorCode"));
        return o;
    }

    private JsonObject page(List<JsonObject> found, Map<String, String> p, String base, JsonArray pins) {
        int c = ApiServer.culture(p);
        // Pages of 20, each listing converted by json with the request's culture and unit.
        JsonObject o = ApiServer.page(found, p, 20, l -> json(l, c, "2".equals(p.get("PreferedMeasurementUnit")), base));
        o.getAsJsonObject("Paging").addProperty("Pins", pins.size());
        o.add("Pins", pins);
        return o;
    }

    private Predicate<JsonObject> filter(Map<String, String> p, boolean useBounds) {
        List<Predicate<JsonObject>> tests = new ArrayList<>();
        double[] b = bounds(p);
        // An inclusive box on the raw coordinates; a listing whose latitude or longitude is NaN
        // fails every comparison and is left out.
        if (useBounds && b != null) tests.add(l -> lat(l) >= b[0] && lat(l) <= b[1] && lng(l) >= b[2] && lng(l) <= b[3]);
        JsonObject config = server.config;
        String type = p.get("PropertySearchTypeId");
        // PropertySearchTypeId wins over PropertyTypeGroupId; each names a config array of type
        // ids, and a key missing from the config adds no test.
        if (!blank(type) && config.getAsJsonObject("searchTypes").has(type.trim()))
            tests.add(l -> contains(config.getAsJsonObject("searchTypes").getAsJsonArray(type.trim()), typeId(l)));
        else if (!blank(p.get("PropertyTypeGroupId")) && config.getAsJsonObject("typeGroups").has(p.get("PropertyTypeGroupId").trim()))
            tests.add(l -> contains(config.getAsJsonObject("typeGroups").getAsJsonArray(p.get("PropertyTypeGroupId").trim()), typeId(l)));
        // "2" keeps sales only, "3" rentals only, anything else either. Price bounds apply to
        // Price and rent bounds to Rent, 0 leaving an end open; e.g. Price 500000 and Rent 2000
        // with PriceMax 400000 and type "1" passes as a rental.
        String transaction = p.getOrDefault("TransactionTypeId", "1").trim();
        double priceMin = ApiServer.intParam(p, "PriceMin", 0), priceMax = ApiServer.intParam(p, "PriceMax", 0);
        double rentMin = ApiServer.intParam(p, "RentMin", 0), rentMax = ApiServer.intParam(p, "RentMax", 0);
        tests.add(l -> {
            boolean sale = l.has("Price") && within(l.get("Price").getAsDouble(), priceMin, priceMax);
            boolean rent = l.has("Rent") && within(l.get("Rent").getAsDouble(), rentMin, rentMax);
            return transaction.equals("2") ? sale : transaction.equals("3") ? rent : sale || rent;
        });
        // BuildingSizeRange and FloorSpaceRange both bound the same sqft value.
        for (String[] f : RANGE_FILTERS) {
            double[] r = range(p.get(f[0]));
            // within is false on NaN, so once a range is asked, listings without that value are
            // dropped.
            if (r != null) tests.add(l -> within(value(l, f[1]), r[0], r[1]));
        }
        for (String[] f : LOOKUP_FILTERS) {
            String id = p.get(f[0]);
            // Blank or "0" means any value, so no test is added.
            if (blank(id) || id.trim().equals("0")) continue;
            // Both the looked-up item and the listing field go through norm; the field must have a
            // ", " part equal to it.
            String wanted = norm(server.lookupValue(f[1], id.trim()));
            tests.add(l -> Arrays.stream(norm(field(l, f[2])).split(", ")).anyMatch(wanted::equals));
        }
        // Each flag adds its test only when the parameter is "true" in any case; "false" does not
        // require the feature to be absent.
        flag(tests, p, "AirCondition", l -> norm(field(l, "Building.CoolingType")).contains("air"));
        flag(tests, p, "Waterfront", l -> !field(l, "Property.WaterFrontType").isEmpty());
        flag(tests, p, "Fireplace", l -> !field(l, "Building.FireplaceTotal").isEmpty());
        // Acreage means LandAcres of at least 1.
        flag(tests, p, "Acreage", l -> value(l, "acres") >= 1);
        flag(tests, p, "Pool", l -> !field(l, "Property.PoolType").isEmpty());
        flag(tests, p, "Garage", l -> field(l, "Property.Parking").contains("Garage"));
        flag(tests, p, "IncludesProperty", l -> l.has("Search") && l.getAsJsonObject("Search").has("IncludesProperty"));
        // Each comma-separated keyword is a separate test, so every keyword must match; one of its
        // forms from keywordForms found in the listing text is enough.
        if (!blank(p.get("Keywords"))) for (String kw : p.get("Keywords").split(",")) {
            if (blank(kw)) continue;
            List<String> forms = server.keywordForms(kw.trim());
            tests.add(l -> forms.stream().anyMatch(text(l)::contains));
        }
        if ("true".equalsIgnoreCase(p.get("OpenHouse"))) {
            // Dates are MM/dd/yyyy; a missing or bad start means today and a bad end no limit. An
            // open house passes if it starts on a day in that inclusive span and has not ended
            // yet.
            LocalDate from = date(p.get("OpenHouseStartDate"), LocalDate.now()), to = date(p.get("OpenHouseEndDate"), LocalDate.MAX);
            tests.add(l -> openHouses(l).stream().anyMatch(oh -> !oh[0].toLocalDate().isBefore(from) && !oh[0].toLocalDate().isAfter(to) && oh[1].isAfter(ZonedDateTime.now())));
        }
        int days = ApiServer.intParam(p, "NumberOfDays", 0);
        // Strictly fewer days, so NumberOfDays 7 keeps ListedDaysAgo 0 to 6.
        if (days > 0) tests.add(l -> l.get("ListedDaysAgo").getAsInt() < days);
        if (!blank(p.get("OrganizationId"))) tests.add(l -> hasRealtor(l, null, p.get("OrganizationId").trim()));
        if (!blank(p.get("individualId"))) tests.add(l -> hasRealtor(l, p.get("individualId").trim(), null));
        // Every collected test must pass; with none, every listing passes.
        return l -> tests.stream().allMatch(t -> t.test(l));
    }

    private static void flag(List<Predicate<JsonObject>> tests, Map<String, String> p, String key, Predicate<JsonObject> test) {
        if ("true".equalsIgnoreCase(p.get(key))) tests.add(test);
    }

    private static boolean contains(JsonArray a, String s) {
        for (JsonElement e : a) if (e.getAsString().equals(s)) return true;
        return false;
    }

    /**
     * A min or max of 0 or less is open, e.g. within(3, 2, 0) is true and within(3, 0, 2) false.
     */
    private static boolean within(double v, double min, double max) {
        return !Double.isNaN(v) && (min <= 0 || v >= min) && (max <= 0 || v <= max);
    }

    private static double[] range(String s) {
        // Accepts non-negative decimals as "min-max" with spaces around allowed; anything else
        // gives null, which adds no filter.
        Matcher m = Pattern.compile("^\\s*([\\d.]+)-([\\d.]+)\\s*$").matcher(s == null ? "" : s);
        if (!m.find()) return null;
        double[] r = {Double.parseDouble(m.group(1)), Double.parseDouble(m.group(2))};
        // "0-0" adds no filter; "3-0" means at least 3 with no maximum.
        return r[0] == 0 && r[1] == 0 ? null : r;
    }

    private static LocalDate date(String mmddyyyy, LocalDate dflt) {
        // A null string throws inside the try and also yields dflt.
        try { return LocalDate.parse(mmddyyyy.trim(), DateTimeFormatter.ofPattern("MM/dd/yyyy")); } catch (Exception e) { return dflt; }
    }

    /** A listing field's English text by "Object.Field" (arrays of {Name} joined by ", "). */
    private static String field(JsonObject l, String path) {
        String[] parts = path.split("\\.");
        JsonElement o = l.get(parts[0]);
        // Only one level is read; a missing object or field, or a JSON null, gives "".
        JsonElement v = o != null && o.isJsonObject() ? o.getAsJsonObject().get(parts[1]) : null;
        if (v == null || v.isJsonNull()) return "";
        if (!v.isJsonArray()) return v.getAsString();
        List<String> names = new ArrayList<>();
        // Array items that are objects give their Name, others their own text, e.g.
        // [{Name:"Garage"},{Name:"Heated"}] gives "Garage, Heated".
        for (JsonElement e : v.getAsJsonArray()) names.add(e.isJsonObject() ? str(e.getAsJsonObject(), "Name") : e.getAsString());
        return String.join(", ", names);
    }

    private static double value(JsonObject l, String what) {
        switch (what) {
            case "beds": {
                String beds = field(l, "Building.Bedrooms");
                if (beds.isEmpty()) return Double.NaN;
                // Counts like "3+1" are summed to 4; a part that is not a number makes the sum
                // NaN.
                return Arrays.stream(beds.split("\\+")).mapToDouble(s -> num(s)).sum();
            }
            case "baths": return num(field(l, "Building.BathroomTotal"));
            case "storeys": return num(field(l, "Building.StoriesTotal"));
            case "parking": return num(field(l, "Property.ParkingSpaceTotal"));
            case "units": return num(field(l, "Building.UnitTotal"));
            case "acres": return l.has("LandAcres") ? l.get("LandAcres").getAsDouble() : Double.NaN;
            // Any other key, "sqft" in RANGE_FILTERS, reads SizeSqft.
            default: return l.has("SizeSqft") ? l.get("SizeSqft").getAsDouble() : Double.NaN;
        }
    }

    static double num(String s) {
        // A comma is read as the decimal point, so "2,5" is 2.5; null or text that does not parse
        // gives NaN.
        try { return Double.parseDouble(s.trim().replace(',', '.')); } catch (Exception e) { return Double.NaN; }
    }

    private static String text(JsonObject l) {
        // The normalized text the keyword search looks in: both remarks and the descriptive
        // fields, joined by spaces.
        return norm(String.join(" ", str(l, "PublicRemarks"), Objects.toString(str(l, "PublicRemarksFr"), ""), field(l, "Property.Features"),
                field(l, "Property.AmmenitiesNearBy"), field(l, "Building.Ammenities"), field(l, "Property.Type"), field(l, "Building.Type"),
                field(l, "Property.Parking"), field(l, "Property.PoolType"), field(l, "Property.WaterFrontType")));
    }

    private static String typeId(JsonObject l) { return field(l, "Property.TypeId"); }

    private static String address(JsonObject l) { return str(l.getAsJsonObject("Property").getAsJsonObject("Address"), "AddressText"); }

    /**
     * Coordinates are strings in the address; missing or bad ones become NaN.
     */
    private static double lat(JsonObject l) { return num(str(l.getAsJsonObject("Property").getAsJsonObject("Address"), "Latitude")); }

    private static double lng(JsonObject l) { return num(str(l.getAsJsonObject("Property").getAsJsonObject("Address"), "Longitude")); }

    /** {latMin, latMax, lngMin, lngMax} from the request, or null when not all four are given. */
    private static double[] bounds(Map<String, String> p) {
        double[] b = {num(p.get("LatitudeMin")), num(p.get("LatitudeMax")), num(p.get("LongitudeMin")), num(p.get("LongitudeMax"))};
        for (double d : b) if (Double.isNaN(d)) return null;
        // Each pair is put in order, so LatitudeMin 44 with LatitudeMax 43 gives 43..44.
        return new double[]{Math.min(b[0], b[1]), Math.max(b[0], b[1]), Math.min(b[2], b[3]), Math.max(b[2], b[3])};
    }

    static double km(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        // Haversine distance on a 6371 km sphere; one degree of latitude comes out near 111.2 km.
        return 6371 * 2 * Math.asin(Math.sqrt(a));
    }

    /** SortBy 1 or 2 = price (rent when not for sale), 6 = date listed (A = newest first), 22 = distance from the bounds' centre; A/D order. */
    private static void sort(List<JsonObject> found, Map<String, String> p, double[] b) {
        // Default "6"; any code other than 1, 2 or 22 also sorts by date listed.
        String by = p.getOrDefault("SortBy", "6").trim();
        Comparator<JsonObject> cmp;
        if (by.equals("1") || by.equals("2")) cmp = Comparator.comparingDouble(l -> (l.has("Price") ? l.get("Price") : l.get("Rent")).getAsDouble());
        else if (by.equals("22")) {
            // With no bounds the centre is the mean of the results' coordinates, or 0 when there
            // are none.
            double cLat = b != null ? (b[0] + b[1]) / 2 : found.stream().mapToDouble(Listings::lat).average().orElse(0);
            double cLng = b != null ? (b[2] + b[3]) / 2 : found.stream().mapToDouble(Listings::lng).average().orElse(0);
            cmp = Comparator.comparingDouble(l -> km(cLat, cLng, lat(l), lng(l)));
        } else cmp = Comparator.comparingInt(l -> l.get("ListedDaysAgo").getAsInt());
        if ("D".equalsIgnoreCase(p.get("SortOrder"))) cmp = cmp.reversed();
        // Ties go by Id as text ("10" before "9"), ascending even for D, as the reversal comes
        // before this tie-break.
        found.sort(cmp.thenComparing(l -> str(l, "Id")));
    }

    // -------------------------------------------------------------------------------------- pins

    /** One pin per grid cell over the bounds (or over the results): a listing pin, or a group pin whose key selects the cell. */
    private static JsonArray pins(List<JsonObject> found, double[] b) {
        JsonArray pins = new JsonArray();
        if (found.isEmpty()) return pins;
        if (b == null) {
            // With no bounds in the request, the box is built around the results.
            b = new double[]{Double.MAX_VALUE, -Double.MAX_VALUE, Double.MAX_VALUE, -Double.MAX_VALUE};
            for (JsonObject l : found) { b[0] = Math.min(b[0], lat(l)); b[1] = Math.max(b[1], lat(l)); b[2] = Math.min(b[2], lng(l)); b[3] = Math.max(b[3], lng(l)); }
            // Padding of 1e-4 degrees keeps the cell size above zero when all results share a
            // latitude or longitude, e.g. a single listing.
            b = new double[]{b[0] - 1e-4, b[1] + 1e-4, b[2] - 1e-4, b[3] + 1e-4};
        }
        double dLat = (b[1] - b[0]) / GRID, dLng = (b[3] - b[2]) / GRID;
        Map<Integer, List<JsonObject>> cells = new LinkedHashMap<>();
        for (JsonObject l : found) {
            // Clamped to 0..7, so listings outside the box (explicit ids or group members) fall in
            // the edge cells; e.g. box 43..44 gives cells 0.125 high and latitude 43.3 gives row
            // 2.
            int row = Math.max(0, Math.min(GRID - 1, (int) ((lat(l) - b[0]) / dLat))), col = Math.max(0, Math.min(GRID - 1, (int) ((lng(l) - b[2]) / dLng)));
            // The LinkedHashMap keeps cells in the order of their first listing in the sorted
            // results.
            cells.computeIfAbsent(row * GRID + col, k -> new ArrayList<>()).add(l);
        }
        for (Map.Entry<Integer, List<JsonObject>> cell : cells.entrySet()) {
            List<JsonObject> ls = cell.getValue();
            JsonObject pin = new JsonObject();
            // A single listing gives a pin with an empty key and its Id.
            if (ls.size() == 1) {
                pin.addProperty("key", "");
                pin.addProperty("propertyId", str(ls.get(0), "Id"));
            } else {
                int row = cell.getKey() / GRID, col = cell.getKey() % GRID;
                // The key holds the cell's corners with six decimals; e.g. row 2, col 5 over
                // 43..44 and -80..-79 gives G(43.250000/-79.375000/43.375000/-79.250000).
                pin.addProperty("key", String.format(Locale.ROOT, "G(%.6f/%.6f/%.6f/%.6f)", b[0] + row * dLat, b[2] + col * dLng, b[0] + (row + 1) * dLat, b[2] + (col + 1) * dLng));
                pin.addProperty("propertyId", "0");
            }
            pin.addProperty("count", ls.size());
            // A pin sits at the mean of its listings' coordinates, printed with a '.' decimal
            // point.
            pin.addProperty("latitude", String.format(Locale.ROOT, "%.6f", ls.stream().mapToDouble(Listings::lat).average().orElse(0)));
            pin.addProperty("longitude", String.format(Locale.ROOT, "%.6f", ls.stream().mapToDouble(Listings::lng).average().orElse(0)));
            pins.add(pin);
        }
        return pins;
    }

    private static List<double[]> groupCells(String keys) {
        List<double[]> cells = new ArrayList<>();
        Matcher m = GROUP_KEY.matcher(keys == null ? "" : keys);
        while (m.find()) cells.add(new double[]{num(m.group(1)), num(m.group(2)), num(m.group(3)), num(m.group(4))});
        return cells;
    }

    private static boolean inCells(JsonObject l, List<double[]> cells) {
        // The 1e-6 slack makes up for the six-decimal rounding of the keys, so listings on a cell
        // edge still match.
        for (double[] c : cells) if (lat(l) >= c[0] - 1e-6 && lat(l) <= c[2] + 1e-6 && lng(l) >= c[1] - 1e-6 && lng(l) <= c[3] + 1e-6) return true;
        return false;
    }

    // ------------------------------------------------------------------------------ listing JSON

    private ZoneId zone(JsonObject l) {
        // The province is the second part that ApiServer.cityProvincePostal returns for the
        // address text; a province missing from config timeZones falls back to America/Toronto.
        String province = ApiServer.cityProvincePostal(address(l))[1];
        JsonObject zones = server.config.getAsJsonObject("timeZones");
        return ZoneId.of(zones.has(province) ? zones.get(province).getAsString() : "America/Toronto");
    }

    /** Each open house as {start, end}, placed relative to today in the listing's time zone. */
    private List<ZonedDateTime[]> openHouses(JsonObject l) {
        List<ZonedDateTime[]> out = new ArrayList<>();
        if (!l.has("OpenHouses")) return out;
        // Truncated to the minute so the times built from it have no seconds.
        ZonedDateTime now = ZonedDateTime.now(zone(l)).truncatedTo(ChronoUnit.MINUTES);
        for (JsonElement e : l.getAsJsonArray("OpenHouses")) {
            JsonObject oh = e.getAsJsonObject();
            // Either an offset from now, e.g. StartOffsetMinutes 90 and DurationMinutes 120 at
            // 10:00 give 11:30 to 13:30, or a day offset with Start and End local times.
            if (oh.has("StartOffsetMinutes")) {
                ZonedDateTime start = now.plusMinutes(oh.get("StartOffsetMinutes").getAsInt());
                out.add(new ZonedDateTime[]{start, start.plusMinutes(oh.get("DurationMinutes").getAsInt())});
            } else {
                LocalDate day = now.toLocalDate().plusDays(oh.get("Day").getAsInt());
                out.add(new ZonedDateTime[]{day.atTime(LocalTime.parse(str(oh, "Start"))).atZone(now.getZone()), day.atTime(LocalTime.parse(str(oh, "End"))).atZone(now.getZone())});
            }
        }
        return out;
    }

    private static String date(ZonedDateTime t, int c) {
        // Culture 2 gets a 24-hour year-first form; any other culture a day-first 12-hour form
        // with AM or PM.
        return t.format(c == 2 ? DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss") : DateTimeFormatter.ofPattern("dd/MM/yyyy hh:mm:ss a", Locale.US));
    }

    static String formatNumber(double v, String format, int c) {
        DecimalFormatSymbols s = DecimalFormatSymbols.getInstance(Locale.ROOT);
        // Culture 2 groups with a space and uses a decimal comma; others use a comma and a point.
        s.setGroupingSeparator(c == 2 ? ' ' : ',');
        s.setDecimalSeparator(c == 2 ? ',' : '.');
        // "d" keeps one or two decimals, "p" up to one, other formats none; e.g. 1234.56 as "$"
        // gives "1 235 $" in culture 2 and "$1,235" otherwise.
        String n = new DecimalFormat(format.equals("d") ? "#,##0.0#" : format.equals("p") ? "#,##0.#" : "#,##0", s).format(v);
        switch (format) {
            case "$": return c == 2 ? n + " $" : "$" + n;
            case "p": return c == 2 ? n + " %" : n + "%";
            case "n": case "d": return n;
            // An unknown format gives the rounded number with no grouping.
            default: return String.valueOf(Math.round(v));
        }
    }

    private static String money(long v, int c) { return formatNumber(v, "$", c); }

    /**
     * Only culture 2 is translated, through server.fr; other cultures keep the English text.
     */
    private String tr(String s, int c) { return c == 2 ? server.fr(s) : s; }

    private JsonObject json(JsonObject l, int c, boolean imperial, String base) {
        String id = str(l, "Id");
        JsonObject o = new JsonObject();
        o.addProperty("Id", id);
        o.addProperty("key", "");
        o.addProperty("MlsNumber", str(l, "MlsNumber"));
        o.addProperty("PublicRemarks", c == 2 && l.has("PublicRemarksFr") ? str(l, "PublicRemarksFr") : str(l, "PublicRemarks"));
        // LastUpdated is placed ListedDaysAgo days and 2 hours before now in the listing's time
        // zone.
        o.addProperty("LastUpdated", date(ZonedDateTime.now(zone(l)).minusDays(l.get("ListedDaysAgo").getAsInt()).minusHours(2).truncatedTo(ChronoUnit.MINUTES), c));

        // Works on a copy, as translating and formatting would otherwise change the stored listing
        // used by later requests.
        JsonObject p = l.getAsJsonObject("Property").deepCopy();
        for (String k : new String[]{"Type", "OwnershipType", "ViewType", "AmmenitiesNearBy", "Features", "PoolType", "WaterFrontType", "ZoningType", "FarmType", "Crop", "LiveStockType", "LoadingType", "SignType"})
            if (p.has(k)) p.addProperty(k, tr(str(p, k), c));
        if (p.has("Parking")) for (JsonElement e : p.getAsJsonArray("Parking")) e.getAsJsonObject().addProperty("Name", tr(str(e.getAsJsonObject(), "Name"), c));
        if (l.has("Price")) p.addProperty("Price", money(l.get("Price").getAsLong(), c));
        // The rent is sent as LeaseRent in the form "amount/period", the period translated.
        if (l.has("Rent")) p.addProperty("LeaseRent", money(l.get("Rent").getAsLong(), c) + "/" + tr(str(l, "RentPeriod"), c));
        p.addProperty("TransactionType", tr(l.has("Price") && l.has("Rent") ? "For sale or rent" : l.has("Price") ? "For sale" : "For rent", c));
        if (p.has("MaintenanceFee")) p.addProperty("MaintenanceFee", money(p.get("MaintenanceFee").getAsLong(), c) + " " + tr("Monthly", c));
        JsonArray photos = new JsonArray();
        // Photos is a count; photo i of listing 17 has paths like photos/17-1-hi.png, made
        // absolute against base.
        int n = l.get("Photos").getAsInt();
        for (int i = 1; i <= n; i++) {
            JsonObject ph = new JsonObject();
            String path = "photos/" + id + "-" + i;
            ph.addProperty("SequenceId", i);
            ph.addProperty("HighResPath", ApiServer.abs(base, path + "-hi.png"));
            ph.addProperty("MedResPath", ApiServer.abs(base, path + "-med.png"));
            ph.addProperty("LowResPath", ApiServer.abs(base, path + "-lo.png"));
            ph.addProperty("Description", (c == 2 ? "Photo " + i + " de " : "Photo " + i + " of ") + n);
            photos.add(ph);
        }
        p.add("Photo", photos);
        o.add("Property", p);

        {   // every listing gets a Building (vacant land: an empty one) so callers need no null check
            // Rooms is taken off the copy and rebuilt below as Room from the original arrays.
            JsonObject src = l.has("Building") ? l.getAsJsonObject("Building") : new JsonObject(), b = src.deepCopy();
            b.remove("Rooms");
            for (String k : new String[]{"Type", "ConstructionStyleAttachement", "HeatingType", "HeatingFuel", "CoolingType", "Appliances", "FlooringType",
                    "ExteriorFinish", "FireplaceFuel", "FireplaceType", "BasementType", "Ammenities", "Water"})
                if (b.has(k)) b.addProperty(k, tr(str(b, k), c));
            if (l.has("SizeSqft")) {
                double sqft = l.get("SizeSqft").getAsDouble();
                // Imperial shows square feet; metric converts at 0.09290304 m² per sqft, e.g. 1000
                // sqft gives "93 m²".
                b.addProperty("SizeInterior", imperial ? formatNumber(sqft, "n", c) + (c == 2 ? " pi²" : " sqft") : formatNumber(sqft * 0.09290304, "n", c) + " m²");
            }
            JsonArray rooms = new JsonArray();
            if (src.has("Rooms")) for (JsonElement e : src.getAsJsonArray("Rooms")) {
                // Each room is an array of type, level, and two lengths in metres.
                JsonArray r = e.getAsJsonArray();
                JsonObject room = new JsonObject();
                room.addProperty("Type", tr(r.get(0).getAsString(), c));
                room.addProperty("Level", tr(r.get(1).getAsString(), c));
                room.addProperty("Dimension", length(r.get(2).getAsDouble(), imperial, c) + " x " + length(r.get(3).getAsDouble(), imperial, c));
                rooms.add(room);
            }
            b.add("Room", rooms);
            o.add("Building", b);
        }
        if (l.has("Land")) {
            JsonObject land = l.getAsJsonObject("Land").deepCopy();
            for (String k : new String[]{"Sewer", "CurrentUse"}) if (land.has(k)) land.addProperty(k, tr(str(land, k), c));
            if (l.has("LandAcres")) {
                double acres = l.get("LandAcres").getAsDouble();
                // From 1 acre up the size is in acres or hectares, below it in square feet (43560
                // per acre) or m²; e.g. 2.5 ac metric gives "1.01 ha" and 0.25 ac imperial "10,890
                // sqft".
                land.addProperty("SizeTotal", acres >= 1
                        ? (imperial ? formatNumber(acres, "d", c) + " ac" : formatNumber(acres * 0.40468564, "d", c) + " ha")
                        : (imperial ? formatNumber(acres * 43560, "n", c) + (c == 2 ? " pi²" : " sqft") : formatNumber(acres * 4046.8564, "n", c) + " m²"));
            }
            o.add("Land", land);
        }
        if (l.has("Business")) {
            JsonObject bu = l.getAsJsonObject("Business").deepCopy();
            // Every Business value is read as text and translated.
            for (String k : bu.keySet()) bu.addProperty(k, tr(str(bu, k), c));
            o.add("Business", bu);
        }
        JsonArray ohs = new JsonArray();
        List<ZonedDateTime[]> times = openHouses(l);
        for (int i = 0; i < times.size(); i++) {
            // The i-th time pair matches the i-th source entry, since openHouses adds one pair per
            // entry in order.
            JsonObject src = l.getAsJsonArray("OpenHouses").get(i).getAsJsonObject(), oh = new JsonObject();
            ZonedDateTime[] t = times.get(i);
            // Open houses that have already ended are left out.
            if (t[1].isBefore(ZonedDateTime.now())) continue;
            oh.addProperty("StartDateTime", date(t[0], c));
            oh.addProperty("EndDateTime", date(t[1], c));
            // EventTypeID defaults to "1" when the entry has no Type.
            oh.addProperty("EventTypeID", src.has("Type") ? str(src, "Type") : "1");
            oh.addProperty("FormattedDateTime", c == 2
                    ? t[0].format(DateTimeFormatter.ofPattern("EEEE d MMMM, H 'h' mm", Locale.CANADA_FRENCH)) + " à " + t[1].format(DateTimeFormatter.ofPattern("H 'h' mm"))
                    : t[0].format(DateTimeFormatter.ofPattern("EEEE, MMMM d, h:mm a", Locale.US)) + " - " + t[1].format(DateTimeFormatter.ofPattern("h:mm a", Locale.US)));
            oh.addProperty("Comments", src.has("Url") ? str(src, "Url") : "");
            ohs.add(oh);
        }
        o.add("OpenHouse", ohs);
        if (l.has("AlternateURL")) {
            JsonObject alt = l.getAsJsonObject("AlternateURL").deepCopy();
            // Every AlternateURL value is made absolute against base.
            for (String k : alt.keySet()) alt.addProperty(k, ApiServer.abs(base, str(alt, k)));
            o.add("AlternateURL", alt);
        }
        JsonArray individuals = new JsonArray();
        for (JsonElement r : l.getAsJsonArray("Realtors")) {
            JsonObject realtor = server.realtor(r.getAsString());
            // Realtor ids with no record are skipped.
            if (realtor != null) individuals.add(server.realtorJson(realtor, base));
        }
        o.add("Individual", individuals);
        return o;
    }

    /** Metres as "3.94 m", or as feet and inches ("12 ft 11 in"; French "12 pi 11 po"). */
    private static String length(double metres, boolean imperial, int c) {
        // Two decimals, with a decimal comma in French.
        if (!imperial) return String.format(c == 2 ? Locale.FRANCE : Locale.ROOT, "%.2f m", metres);
        // Rounded to whole inches, e.g. 2.5 m is 98 in, shown as 8 ft 2 in.
        long inches = Math.round(metres / 0.0254);
        return (inches / 12) + (c == 2 ? " pi " : " ft ") + (inches % 12) + (c == 2 ? " po" : " in");
    }
}
