/*
 * Stand-in for the game's web API server, which can't be had here. It serves the world in
 * stubs/world.json on 127.0.0.1: the sign-in (authorize page, one-time codes, access and refresh
 * tokens), the player's accounts and characters, vendor summaries and stock per character, the
 * collection kiosks, the manifest (a SQLite database built from the same world, zipped) and a
 * solid-colour PNG for every icon path. Tests can put it into the API's maintenance answer and make
 * a vendor not found. The app is pointed at it through the "dapi.host" system property.
 */
package apistub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiServer {
    public static final int SUCCESS = 1, SYSTEM_DISABLED = 5, WEB_AUTH_REQUIRED = 99, CHARACTER_NOT_FOUND = 1620,
            VENDOR_NOT_FOUND = 1627, AUTHORIZATION_CODE_INVALID = 2106, REFRESH_TOKEN_INVALID = 2110;
    static final long ACCESS_SECONDS = 3600, REFRESH_SECONDS = 7776000;
    static final String MISSING_ICON = "/img/misc/missing_icon.png";
    static final Pattern ACCOUNT = Pattern.compile("/Platform/Destiny/(\\d+)/Account/(\\d+)/Summary/");
    static final Pattern CHARACTER = Pattern.compile("/Platform/Destiny/(\\d+)/MyAccount/Character/(\\d+)/(Vendors/Summaries|Vendor/(\\d+))/");

    private static ApiServer _instance;

    private final JSONObject _world;
    private final HttpServer _http;
    private final byte[] _maniZip;
    private final String _maniPath;
    private final Set<String> _codes = ConcurrentHashMap.newKeySet();
    private final Map<String, Long> _access = new ConcurrentHashMap<>();
    private final Map<String, Long> _refresh = new ConcurrentHashMap<>();
    private final Set<String> _vendorsNotFound = ConcurrentHashMap.newKeySet();
    private volatile boolean _maintenance;

    /** The one server of this JVM, started on first use; "dapi.host" points at it. */
    public static synchronized ApiServer get() {
        if (_instance == null) {
            try {
                _instance = new ApiServer(new File("stubs/world.json"));
            } catch (Exception e) {
                throw new IllegalStateException("The API stand-in did not start", e);
            }
        }
        // This runs on every call, not only the first, so a test that pointed dapi.host elsewhere
        // is undone by the next get().
        System.setProperty("dapi.host", _instance.getHost());
        return _instance;
    }

    public ApiServer(File inWorld) throws Exception {
        _world = new JSONObject(new String(Files.readAllBytes(inWorld.toPath()), StandardCharsets.UTF_8));
        _maniPath = "/common/destiny_content/sqlite/en/world_sql_content_" + _world.getString("manifestVersion") + ".content";
        _maniZip = buildManifest();
        // Port 0 lets the system pick a free port on loopback, served over plain HTTP, where the
        // real service sits on a fixed public HTTPS host.
        _http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        _http.createContext("/", this::handle);
        _http.setExecutor(java.util.concurrent.Executors.newFixedThreadPool(8));
        _http.start();
    }

    public String getHost() {
        return "http://127.0.0.1:" + _http.getAddress().getPort();
    }

    public void setMaintenance(boolean inMaintenance) {
        _maintenance = inMaintenance;
    }

    /**
     * The real service has no such switch: a hash listed here answers DestinyVendorNotFound even
     * though the world holds that vendor.
     */
    public void setVendorNotFound(String inHash, boolean inNotFound) {
        if (inNotFound) _vendorsNotFound.add(inHash); else _vendorsNotFound.remove(inHash);
    }

    /** A one-time code, as the authorize page hands out after the player signs in. */
    public String newCode() {
        String code = UUID.randomUUID().toString().replace("-", "");
        _codes.add(code);
        return code;
    }

    //-------------------------------------------------------------------------------------------
    // Requests

    private void handle(HttpExchange inEx) throws IOException {
        try {
            String path = inEx.getRequestURI().getPath();
            if (path.equals("/en/Application/Authorize/")) {
                // The real authorize page shows a sign-in form first. This one skips it and
                // redirects at once to the world's redirect URI with a new one-time code.
                inEx.getResponseHeaders().add("Location", _world.getString("redirect") + "?code=" + newCode());
                send(inEx, 302, "text/plain", new byte[0]);
            } else if (path.equals(_maniPath)) {
                send(inEx, 200, "application/zip", _maniZip);
            } else if (path.startsWith("/Platform/")) {
                JSONObject answer = platform(path, inEx);
                send(inEx, 200, "application/json", answer.toString().getBytes(StandardCharsets.UTF_8));
            } else if (path.endsWith(".png") || path.endsWith(".jpg")) {
                // Every .png or .jpg path gets a 16 by 16 one-colour PNG, sent as image/png even
                // for .jpg, in place of the real artwork. The colour comes from the path's
                // hashCode, so a given path always gets the same colour.
                send(inEx, 200, "image/png", png(path.hashCode()));
            } else {
                send(inEx, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            send(inEx, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange inEx, int inStatus, String inType, byte[] inBody) throws IOException {
        inEx.getResponseHeaders().add("Content-Type", inType);
        inEx.sendResponseHeaders(inStatus, inBody.length == 0 ? -1 : inBody.length);
        try (OutputStream out = inEx.getResponseBody()) {
            out.write(inBody);
        }
    }

    private static JSONObject answer(int inCode, String inStatus, Object inResponse) throws JSONException {
        return new JSONObject().put("Response", inResponse == null ? 0 : inResponse).put("ErrorCode", inCode)
                .put("ThrottleSeconds", 0).put("ErrorStatus", inStatus)
                .put("Message", inCode == SUCCESS ? "Ok" : inStatus).put("MessageData", new JSONObject());
    }

    private JSONObject platform(String inPath, HttpExchange inEx) throws Exception {
        if (_maintenance)
            return answer(SYSTEM_DISABLED, "SystemDisabled", null);
        if (inPath.equals("/Platform/Destiny/Manifest/"))
            return answer(SUCCESS, "Success", new JSONObject().put("version", _world.getString("manifestVersion"))
                    .put("mobileWorldContentPaths", new JSONObject().put("en", _maniPath)));
        if (inPath.startsWith("/Platform/App/GetAccessTokensFrom")) {
            JSONObject body = new JSONObject(new String(readAll(inEx.getRequestBody()), StandardCharsets.UTF_8));
            if (inPath.equals("/Platform/App/GetAccessTokensFromCode/"))
                return _codes.remove(body.optString("code")) ? tokens()
                        : answer(AUTHORIZATION_CODE_INVALID, "AuthorizationCodeInvalid", null);
            Long expires = _refresh.remove(body.optString("refreshToken"));
            return (expires != null && expires > System.currentTimeMillis()) ? tokens()
                    : answer(REFRESH_TOKEN_INVALID, "RefreshTokenNotYetValid", null);
        }

        String auth = inEx.getRequestHeaders().getFirst("Authorization");
        Long expires = (auth == null) ? null : _access.get(auth.replaceFirst("^Bearer ", ""));
        if (expires == null || expires < System.currentTimeMillis())
            return answer(WEB_AUTH_REQUIRED, "WebAuthRequired", null);

        if (inPath.equals("/Platform/User/GetMembershipsForCurrentUser/")) {
            JSONArray memberships = new JSONArray();
            for (JSONObject m : each(_world.getJSONArray("memberships")))
                memberships.put(new JSONObject().put("membershipType", m.getInt("membershipType")).put("membershipId", m.getString("membershipId")));
            return answer(SUCCESS, "Success", new JSONObject().put("destinyMemberships", memberships));
        }
        Matcher account = ACCOUNT.matcher(inPath);
        if (account.matches()) {
            JSONArray characters = new JSONArray();
            for (JSONObject m : each(_world.getJSONArray("memberships")))
                if (m.getString("membershipId").equals(account.group(2)))
                    for (JSONObject c : each(m.getJSONArray("characters")))
                        characters.put(new JSONObject().put("emblemPath", c.getString("emblemPath"))
                                .put("characterBase", new JSONObject().put("characterId", c.getString("characterId")).put("classType", c.getInt("classType")))
                                .put("levelProgression", new JSONObject().put("level", c.getInt("level"))));
            return answer(SUCCESS, "Success", new JSONObject().put("data", new JSONObject().put("characters", characters)));
        }
        Matcher character = CHARACTER.matcher(inPath);
        if (character.matches()) {
            JSONObject c = findCharacter(character.group(1), character.group(2));
            if (c == null)
                return answer(CHARACTER_NOT_FOUND, "DestinyCharacterNotFound", null);
            if (character.group(4) == null)
                return answer(SUCCESS, "Success", new JSONObject().put("data", new JSONObject().put("vendors", summaries())));
            JSONObject vendor = findVendor(character.group(4));
            if (vendor == null || _vendorsNotFound.contains(character.group(4)))
                return answer(VENDOR_NOT_FOUND, "DestinyVendorNotFound", null);
            return answer(SUCCESS, "Success", new JSONObject().put("data", stock(vendor, c.getInt("classType"))));
        }
        return answer(WEB_AUTH_REQUIRED, "WebAuthRequired", null);
    }

    private JSONObject tokens() throws JSONException {
        String access = UUID.randomUUID().toString(), refresh = UUID.randomUUID().toString();
        _access.put(access, System.currentTimeMillis() + ACCESS_SECONDS * 1000);
        _refresh.put(refresh, System.currentTimeMillis() + REFRESH_SECONDS * 1000);
        return answer(SUCCESS, "Success", new JSONObject().put("scope", 31)
                .put("accessToken", new JSONObject().put("value", access).put("readyin", 0).put("expires", ACCESS_SECONDS))
                .put("refreshToken", new JSONObject().put("value", refresh).put("readyin", 0).put("expires", REFRESH_SECONDS)));
    }

    private JSONObject findCharacter(String inType, String inID) throws JSONException {
        for (JSONObject m : each(_world.getJSONArray("memberships")))
            if (String.valueOf(m.getInt("membershipType")).equals(inType))
                for (JSONObject c : each(m.getJSONArray("characters")))
                    if (c.getString("characterId").equals(inID)) return c;
        return null;
    }

    private JSONObject findVendor(String inHash) throws JSONException {
        for (String list : new String[] {"vendors", "kiosks"})
            for (JSONObject v : each(_world.getJSONArray(list)))
                if (String.valueOf(v.getLong("hash")).equals(inHash)) return v;
        return null;
    }

    /** Each vendor's next refresh: the next multiple of its refresh period, or none. */
    private JSONArray summaries() throws JSONException {
        SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        JSONArray res = new JSONArray();
        for (JSONObject v : each(_world.getJSONArray("vendors"))) {
            String next = "0001-01-01T00:00:00";
            if (!v.isNull("refreshHours")) {
                long period = v.getLong("refreshHours") * 3600000L;
                next = utc.format(new Date((System.currentTimeMillis() / period + 1) * period));
            }
            res.put(new JSONObject().put("vendorHash", v.getLong("hash")).put("nextRefreshDate", next));
        }
        return res;
    }

    /** The vendor's stock as a character of class inClass sees it. */
    private JSONObject stock(JSONObject inVendor, int inClass) throws JSONException {
        JSONArray cats = new JSONArray();
        JSONArray source = inVendor.has("categories") ? inVendor.getJSONArray("categories")
                : new JSONArray().put(new JSONObject().put("title", inVendor.getString("name")).put("items", inVendor.getJSONArray("items")));
        for (JSONObject cat : each(source)) {
            JSONArray sale = new JSONArray();
            for (JSONObject s : each(cat.getJSONArray("items"))) {
                if (s.has("classType") && s.getInt("classType") != inClass) continue;
                JSONObject def = _world.getJSONObject("items").getJSONObject(String.valueOf(s.getLong("hash")));
                JSONObject item = new JSONObject().put("itemHash", s.getLong("hash")).put("talentGridHash", def.getLong("talentGridHash"));
                if (s.has("primary"))
                    item.put("primaryStat", new JSONObject().put("statHash", def.getInt("itemType") == 2 ? 3897883278L : 368428387L).put("value", s.getInt("primary")));
                JSONArray stats = new JSONArray(), nodes = new JSONArray(), costs = new JSONArray();
                JSONObject given = s.optJSONObject("stats");
                for (Iterator<String> k = (given == null) ? new JSONObject().keys() : given.keys(); k.hasNext();) {
                    String hash = k.next();
                    stats.put(new JSONObject().put("statHash", Long.parseLong(hash)).put("value", given.getInt(hash)));
                }
                JSONArray steps = s.optJSONArray("nodes");
                for (int x = 0; steps != null && x < steps.length(); x++)
                    nodes.put(new JSONObject().put("nodeHash", x).put("stepIndex", steps.getInt(x)));
                JSONArray givenCosts = s.optJSONArray("costs");
                for (int x = 0; givenCosts != null && x < givenCosts.length(); x++)
                    costs.put(new JSONObject().put("itemHash", givenCosts.getJSONArray(x).getLong(0)).put("value", givenCosts.getJSONArray(x).getInt(1)));
                int status = s.has("unlocked") ? (s.getBoolean("unlocked") ? 0 : 8) : s.optInt("status", 0);
                sale.put(new JSONObject().put("item", item.put("stats", stats).put("nodes", nodes)).put("costs", costs).put("itemStatus", status));
            }
            cats.put(new JSONObject().put("categoryTitle", cat.getString("title")).put("saleItems", sale));
        }
        return new JSONObject().put("vendorHash", inVendor.getLong("hash")).put("saleItemCategories", cats);
    }

    //-------------------------------------------------------------------------------------------
    // Manifest

    /** Builds the manifest database from the world and zips it. */
    private byte[] buildManifest() throws Exception {
        // Unlike the real manifest, this database holds only these five tables with only the
        // fields the world fills in. It is built once when the server is constructed and then
        // served from memory.
        File db = File.createTempFile("manifest", ".db");
        db.delete();
        try (Connection conn = DriverManager.getConnection("jdbc:sqlite:" + db.getAbsolutePath())) {
            try (Statement st = conn.createStatement()) {
                for (String table : new String[] {"DestinyInventoryItemDefinition", "DestinyVendorDefinition",
                        "DestinyVendorCategoryDefinition", "DestinyTalentGridDefinition", "DestinyStatDefinition"})
                    st.execute("CREATE TABLE " + table + " (id INTEGER PRIMARY KEY, json TEXT)");
            }
            JSONObject items = _world.getJSONObject("items");
            for (String hash : keys(items)) {
                JSONObject def = items.getJSONObject(hash);
                JSONObject row = new JSONObject().put("itemHash", Long.parseLong(hash)).put("itemName", def.getString("itemName"))
                        .put("itemDescription", def.optString("itemDescription", "")).put("itemTypeName", def.getString("itemTypeName"))
                        .put("itemType", def.getInt("itemType")).put("bucketTypeHash", def.getLong("bucketTypeHash"))
                        .put("tierTypeName", def.getString("tierTypeName")).put("talentGridHash", def.getLong("talentGridHash"))
                        .put("icon", "/img/item/" + hash + ".jpg").put("secondaryIcon", def.optString("secondaryIcon", MISSING_ICON));
                JSONObject stats = new JSONObject(), given = def.optJSONObject("stats");
                for (String stat : (given == null) ? new String[0] : keys(given)) {
                    JSONArray v = given.getJSONArray(stat);
                    stats.put(stat, new JSONObject().put("statHash", Long.parseLong(stat)).put("value", v.getInt(0))
                            .put("minimum", v.getInt(1)).put("maximum", v.getInt(2)));
                }
                insert(conn, "DestinyInventoryItemDefinition", hash, row.put("stats", stats));
            }
            for (String list : new String[] {"vendors", "kiosks"})
                for (JSONObject v : each(_world.getJSONArray(list))) {
                    JSONObject summary = new JSONObject().put("vendorHash", v.getLong("hash")).put("vendorName", v.getString("name"))
                            .put("vendorDescription", v.optString("desc", "")).put("vendorIcon", "/img/vendor/" + v.getLong("hash") + ".png")
                            .put("vendorCategoryHashes", v.optJSONArray("locations") == null ? new JSONArray() : v.getJSONArray("locations"));
                    insert(conn, "DestinyVendorDefinition", String.valueOf(v.getLong("hash")), new JSONObject().put("summary", summary));
                }
            JSONObject locations = _world.getJSONObject("locations");
            for (String hash : keys(locations))
                insert(conn, "DestinyVendorCategoryDefinition", hash, new JSONObject().put("categoryName", locations.getString(hash)));
            JSONObject stats = _world.getJSONObject("stats");
            for (String hash : keys(stats))
                insert(conn, "DestinyStatDefinition", hash, new JSONObject().put("statHash", Long.parseLong(hash)).put("statName", stats.getString(hash)));
            JSONObject grids = _world.getJSONObject("grids");
            for (String hash : keys(grids)) {
                JSONArray nodes = new JSONArray();
                for (JSONObject n : each(grids.getJSONArray(hash))) {
                    JSONArray steps = new JSONArray();
                    for (JSONObject s : each(n.getJSONArray("steps")))
                        steps.put(new JSONObject().put("nodeStepName", s.getString("name")).put("nodeStepDescription", s.getString("desc"))
                                .put("icon", s.getString("icon")).put("perkHashes", s.getJSONArray("perks")));
                    nodes.put(new JSONObject().put("row", n.getInt("row")).put("column", n.getInt("column"))
                            .put("exlusiveWithNodes", n.getBoolean("exclusive") ? new JSONArray().put(nodes.length() + 1) : new JSONArray())
                            .put("steps", steps));
                }
                insert(conn, "DestinyTalentGridDefinition", hash, new JSONObject().put("gridHash", Long.parseLong(hash)).put("nodes", nodes));
            }
        }
        ByteArrayOutputStream zipped = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(zipped)) {
            zip.putNextEntry(new ZipEntry("world_sql_content.content"));
            zip.write(Files.readAllBytes(db.toPath()));
            zip.closeEntry();
        }
        db.delete();
        return zipped.toByteArray();
    }

    /** Rows are keyed as the manifest keys them: the hash as a signed 32-bit id. */
    private static void insert(Connection inConn, String inTable, String inHash, JSONObject inJSON) throws Exception {
        try (PreparedStatement st = inConn.prepareStatement("INSERT INTO " + inTable + " (id, json) VALUES (?, ?)")) {
            st.setInt(1, (int) Long.parseLong(inHash));
            st.setString(2, inJSON.toString());
            st.execute();
        }
    }

    //-------------------------------------------------------------------------------------------
    // Helpers

    private static Iterable<JSONObject> each(JSONArray inArray) throws JSONException {
        java.util.List<JSONObject> res = new java.util.ArrayList<>();
        for (int x = 0; x < inArray.length(); x++) res.add(inArray.getJSONObject(x));
        return res;
    }

    private static String[] keys(JSONObject inObject) {
        java.util.List<String> res = new java.util.ArrayList<>();
        for (Iterator<String> k = inObject.keys(); k.hasNext();) res.add(k.next());
        return res.toArray(new String[0]);
    }

    private static byte[] readAll(InputStream inStream) throws IOException {
        ByteArrayOutputStream res = new ByteArrayOutputStream();
        byte[] buff = new byte[4096];
        for (int n; (n = inStream.read(buff)) >= 0;) res.write(buff, 0, n);
        return res.toByteArray();
    }

    /** A 16 by 16 PNG of one colour, picked from inSeed. */
    static byte[] png(int inSeed) throws IOException {
        int size = 16;
        byte[] raw = new byte[size * (1 + size * 3)];
        for (int y = 0; y < size; y++)
            for (int x = 0; x < size; x++)
                for (int c = 0; c < 3; c++)
                    raw[y * (1 + size * 3) + 1 + x * 3 + c] = (byte) (0x40 + ((inSeed >> (c * 8)) & 0x7F));
        Deflater deflater = new Deflater();
        deflater.setInput(raw);
        deflater.finish();
        byte[] buff = new byte[raw.length + 64];
        int len = deflater.deflate(buff);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
        chunk(out, "IHDR", new byte[] {0, 0, 0, (byte) size, 0, 0, 0, (byte) size, 8, 2, 0, 0, 0});
        chunk(out, "IDAT", java.util.Arrays.copyOf(buff, len));
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String inType, byte[] inData) throws IOException {
        byte[] type = inType.getBytes(StandardCharsets.US_ASCII);
        out.write(java.nio.ByteBuffer.allocate(4).putInt(inData.length).array());
        out.write(type);
        out.write(inData);
        CRC32 crc = new CRC32();
        crc.update(type);
        crc.update(inData);
        out.write(java.nio.ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }
}
