/*
 * Stand-in for the app's server, which can't be had here: a small HTTP server on localhost at the
 * port that R.string.api_* name. It answers every endpoint that the app calls, from the data in
 * stub-data.json beside it, and serves every image it names as one plain placeholder. Each request's
 * hash is checked as the app builds it: the SHA-1 of the API key followed by the fields in the
 * app's order. Members are the devices that passed checkage. No member is VIP and no VIP code is
 * valid unless a test calls makeVip or registerVipCode.
 * For the tests it also stands in for Places text search and the video pictures' host: see
 * routeOutsideHosts.
 */
package stubs;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.security.MessageDigest;
import java.time.LocalDate;
import java.time.Period;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import fi.iki.elonen.NanoHTTPD;

public class StubServer extends NanoHTTPD {
    public static final int PORT = 8765;
    private static final String BASE = "http://localhost:" + PORT;
    private static StubServer running;
    private static boolean routed;

    static class Member {
        String userid, session, accesstoken;
        boolean vip;
    }

    private final String apiKey;
    private final JSONObject data;
    private final byte[] placeholder;
    private final Map<String, Member> members = new HashMap<String, Member>();
    private final Set<String> vipCodes = new HashSet<String>();

    private StubServer(String apiKey) throws IOException, JSONException {
        super(PORT);
        this.apiKey = apiKey;
        data = new JSONObject(new String(read("stub-data.json"), "UTF-8"));
        placeholder = read("placeholder.png");
    }

    /** Starts the server once for this JVM; each call forgets the members and codes of the last. */
    public static synchronized StubServer start(String apiKey) throws IOException, JSONException {
        if (running == null) {
            running = new StubServer(apiKey);
            running.start(SOCKET_READ_TIMEOUT, true);
        }
        running.members.clear();
        running.vipCodes.clear();
        return running;
    }

    public synchronized void addMember(String mid) {
        Member member = new Member();
        member.userid = String.valueOf(members.size() + 1);
        member.session = UUID.randomUUID().toString();
        member.accesstoken = UUID.randomUUID().toString();
        members.put(mid, member);
    }

    public synchronized void makeVip(String mid) {
        members.get(mid).vip = true;
    }

    public synchronized void registerVipCode(String code) {
        vipCodes.add(code);
    }

    /**
     * Sends the app's requests to Places text search (maps.googleapis.com) and for video pictures
     * (img.youtube.com) to this server; every other http request keeps the JDK's own handler.
     */
    public static synchronized void routeOutsideHosts() throws IOException {
        if (routed) {
            return;
        }
        final URL http = new URL("http://localhost/");
        URL.setURLStreamHandlerFactory(protocol -> !protocol.startsWith("http") ? null : new URLStreamHandler() {
            @Override
            protected URLConnection openConnection(URL u) throws IOException {
                if (u.getHost().equals("maps.googleapis.com") || u.getHost().equals("img.youtube.com")) {
                    return new URL(http, BASE + u.getFile()).openConnection();
                }
                if (protocol.equals("http")) {
                    return new URL(http, u.toString()).openConnection();
                }
                throw new IOException("No network here: " + u);
            }
        });
        routed = true;
    }

    @Override
    public Response serve(IHTTPSession session) {
        String uri = session.getUri();
        try {
            // Every image path, including img.youtube.com's /vi/ video thumbnails, gets the same
            // PNG bytes here, whereas YouTube serves each video's own thumbnail as a JPEG.
            if (uri.startsWith("/images/") || uri.startsWith("/vi/")) {
                return newFixedLengthResponse(Response.Status.OK, "image/png", new ByteArrayInputStream(placeholder), placeholder.length);
            }
            // Text search is answered here without any API key, whereas Google's service refuses a
            // request that lacks a valid key; the query only has to appear, in any letter case,
            // inside one of the place names in stub-data.json.
            if (uri.equals("/maps/api/place/textsearch/json")) {
                return json(places(session.getParms().get("query")));
            }
            session.parseBody(new HashMap<String, String>());
            return json(answer(uri.substring(uri.lastIndexOf('/') + 1), session.getParms()));
        } catch (Exception e) {
            return newFixedLengthResponse(Response.Status.INTERNAL_ERROR, "text/plain", String.valueOf(e));
        }
    }

    private synchronized JSONObject answer(String api, Map<String, String> p) throws Exception {
        String[] fields = api.equals("checkage") || api.equals("checkmember") ? new String[]{"mid"}
                : api.equals("checkvip") ? new String[]{"mid", "userid", "session"}
                : api.equals("vip") ? new String[]{"mid", "userid", "session", "accesstoken", "code"}
                : new String[]{"mid", "userid", "session", "accesstoken"};
        StringBuilder signed = new StringBuilder(apiKey);
        for (String field : fields) {
            signed.append(p.get(field));
        }
        byte[] digest = MessageDigest.getInstance("SHA-1").digest(signed.toString().getBytes("UTF-8"));
        if (!String.format("%040x", new BigInteger(1, digest)).equals(p.get("hash"))) {
            return refused("9", "Wrong hash");
        }
        if (api.equals("checkage")) {
            return checkAge(p);
        }
        Member m = members.get(p.get("mid"));
        if (m == null) {
            return refused("4", "Not a member");
        }
        if (api.equals("checkmember")) {
            return ok(new JSONObject().put("userid", m.userid).put("session", m.session), "");
        }
        if (!m.userid.equals(p.get("userid")) || !m.session.equals(p.get("session"))) {
            return refused("5", "Wrong session");
        }
        if (api.equals("checkvip")) {
            return ok(new JSONObject().put("accesstoken", m.accesstoken).put("type", m.vip ? "vip" : "member"), "");
        }
        if (!m.accesstoken.equals(p.get("accesstoken"))) {
            return refused("5", "Wrong session");
        }
        switch (api) {
            case "getevent":
                JSONArray events = new JSONArray();
                for (int i = 0; i < data.getJSONArray("events").length(); i++) {
                    events.put(event(data.getJSONArray("events").getJSONObject(i), null, null));
                }
                return ok(new JSONObject().put("event", events), "");
            case "geteventdetail":
                for (int i = 0; i < data.getJSONArray("events").length(); i++) {
                    JSONObject e = data.getJSONArray("events").getJSONObject(i);
                    if (e.getString("eventid").equals(p.get("eventid"))) {
                        return ok(new JSONObject().put("details", event(e, p.get("latitude"), p.get("longitude"))), "");
                    }
                }
                return refused("6", "No such event");
            case "video":
                JSONArray videos = new JSONArray();
                for (int i = 0; i < data.getJSONArray("videos").length(); i++) {
                    String path = data.getJSONArray("videos").getString(i);
                    videos.put(new JSONObject().put("path", path).put("bg", images(path + "_bg")).put("thump", images(path + "_thumb")));
                }
                return ok(new JSONObject().put("type", "video").put("vdo", videos), "");
            case "profile":
                if (!m.vip) {
                    return refused("7", "For VIP members only");
                }
                JSONArray months = new JSONArray();
                for (int i = 0; i < data.getJSONArray("months").length(); i++) {
                    JSONObject month = data.getJSONArray("months").getJSONObject(i);
                    JSONArray pictures = new JSONArray();
                    for (int n = 1; n <= month.getInt("images"); n++) {
                        pictures.put(new JSONObject().put("thump", images("month" + i + "_" + n + "_thumb")).put("pic", images("month" + i + "_" + n)));
                    }
                    months.put(new JSONObject().put("name", month.getString("name")).put("thump", images("month" + i)).put("images", pictures));
                }
                return ok(new JSONObject().put("type", "month").put("month", months), "");
            case "vip":
                if (!vipCodes.contains(p.get("code"))) {
                    return refused("8", "This VIP code is not valid.");
                }
                m.vip = true;
                return ok(new JSONObject(), "Welcome, VIP member!");
            default:
                return refused("10", "Unknown request");
        }
    }

    /** 20 or over, counted from day, month (1-12) and years, registers the device's mid. */
    private JSONObject checkAge(Map<String, String> p) throws JSONException {
        LocalDate birth;
        try {
            birth = LocalDate.of(Integer.parseInt(p.get("years")), Integer.parseInt(p.get("month")), Integer.parseInt(p.get("day")));
        } catch (RuntimeException e) {
            return refused("1", "Please choose a valid birth date.");
        }
        if (Period.between(birth, LocalDate.now()).getYears() < 20) {
            return refused("2", "Sorry, this app is for people aged 20 or over.");
        }
        if (members.containsKey(p.get("mid"))) {
            return refused("3", "This device is already registered.");
        }
        addMember(p.get("mid"));
        return ok(new JSONObject(), "");
    }

    /** An event of the list, or with the sent position its detail, dated its in_days from today. */
    private JSONObject event(JSONObject e, String latitude, String longitude) throws JSONException {
        LocalDate day = LocalDate.now().plusDays(e.getInt("in_days"));
        JSONObject event = new JSONObject().put("eventid", e.getString("eventid"))
                .put("header1", e.getString("header1")).put("place", e.getString("place"))
                .put("startTime", day + " " + e.getString("start")).put("endTime", day + " " + e.getString("end"))
                .put("time_date", day.format(DateTimeFormatter.ofPattern("d MMM yyyy", Locale.US)) + ", " + e.getString("start") + " - " + e.getString("end"));
        if (latitude == null) {
            return event.put("header2", e.getString("header2")).put("thump", images("event" + e.getString("eventid") + "_thumb"));
        }
        String distance = "";
        if (!e.getString("lat").isEmpty()) {
            double la1 = Math.toRadians(Double.parseDouble(latitude)), la2 = Math.toRadians(e.getDouble("lat"));
            double dLong = Math.toRadians(e.getDouble("long") - Double.parseDouble(longitude));
            double a = Math.pow(Math.sin((la2 - la1) / 2), 2) + Math.cos(la1) * Math.cos(la2) * Math.pow(Math.sin(dLong / 2), 2);
            distance = String.format(Locale.US, "%.1f", 2 * 6371 * Math.asin(Math.sqrt(a)));
        }
        return event.put("pic", images("event" + e.getString("eventid"))).put("detail", e.getString("detail"))
                .put("lat", e.getString("lat")).put("long", e.getString("long")).put("distance", distance);
    }

    private JSONObject places(String query) throws JSONException {
        JSONArray results = new JSONArray();
        for (int i = 0; i < data.getJSONArray("places").length(); i++) {
            String name = data.getJSONArray("places").getString(i);
            if (name.toLowerCase(Locale.US).contains(String.valueOf(query).toLowerCase(Locale.US))) {
                results.put(new JSONObject().put("name", name));
            }
        }
        // Each result here carries only a name, with none of the real service's place_id, geometry
        // or formatted_address, and the status stays "OK" even when nothing matched, where Google
        // answers "ZERO_RESULTS".
        return new JSONObject().put("html_attributions", new JSONArray()).put("results", results).put("status", "OK");
    }

    private static JSONObject images(String name) throws JSONException {
        String url = BASE + "/images/" + name + ".png";
        return new JSONObject().put("1x", url).put("2x", url).put("3x", url);
    }

    private static JSONObject ok(JSONObject data, String message) throws JSONException {
        return new JSONObject().put("status", "true").put("result", new JSONObject().put("code", "0").put("message", message).put("data", data));
    }

    private static JSONObject refused(String code, String message) throws JSONException {
        return new JSONObject().put("status", "false").put("result", new JSONObject().put("code", code).put("message", message));
    }

    private static Response json(JSONObject body) {
        return newFixedLengthResponse(Response.Status.OK, "application/json", body.toString());
    }

    private static byte[] read(String name) throws IOException {
        InputStream in = StubServer.class.getResourceAsStream(name);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
