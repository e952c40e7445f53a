/*
 * Stand-in for the comic API server behind NetworkEngine.END_POINT, which can't be reached here:
 * a small working server on 127.0.0.1 (the JDK's HttpServer) for the calls of INetworkEngine. It
 * keeps users in memory, serves the items, categories, artists, characters and ads of
 * stubs/server/items.json (system property comic.data names another file), draws the covers and
 * pages itself and builds each item's archive: its pages "1.png".."N.png", each 16 random IV bytes
 * then AES/CBC/PKCS5Padding with the key "PutetJournalPage", or "audio.wav" for an audio item.
 * Rules: an ad unit id that contains "reward" earns 2 diamonds, any other unit 1 (points grow
 * alike); a redeemed promo code gives its owner and the redeemer 5 diamonds each; an item is paid
 * once per user, later downloads of it are free. Subscriptions and premium are never granted.
 * Tests: ComicServer.start(0), url(), stop(). The app: java comicserver.ComicServer [port] (8080).
 */
package comicserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;
import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

public class ComicServer {

    private static final Pattern IMAGE = Pattern.compile("/(covers|icons|ads)/(\\d{1,9})\\.png");
    private static final Pattern ARCHIVE = Pattern.compile("/archives/(\\d+)\\.zip");
    private static final Pattern USER = Pattern.compile("/users/(\\d{1,9})");
    private static final Pattern DOWNLOAD = Pattern.compile("/items/(\\d+)/download_content");
    private static final Pattern PHONE = Pattern.compile("\\+?[0-9]{5,15}");
    private static final String[] EDITABLE = {"name", "dob", "city", "state", "country", "phone", "email", "username", "gender"};
    /** Seven-segment masks (bit 0 = top, then clockwise, bit 6 = middle) used to draw numbers. */
    private static final int[] SEGMENTS = {0x3F, 0x06, 0x5B, 0x4F, 0x66, 0x6D, 0x7D, 0x07, 0x7F, 0x6F};
    private static final int PROMO_DIAMONDS = 5;

    /** Users by id; tests may read and change them. */
    public final Map<Integer, JsonObject> users = new ConcurrentHashMap<>();
    /** Push tokens by device id. */
    public final Map<String, String> tokens = new ConcurrentHashMap<>();
    private final Map<String, Integer> accessTokens = new HashMap<>();
    private final Map<Integer, Set<Integer>> bought = new HashMap<>();
    private final List<JsonObject> items = new ArrayList<>();
    private final SecureRandom random = new SecureRandom();
    private final HttpServer server;
    private JsonObject data;
    private int nextUserId = 1;

    /** Answered as {"error": message} with the given status. */
    private static class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int status;

        Fail(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    private ComicServer(int port) throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        String file = System.getProperty("comic.data", "stubs/server/items.json");
        data = new JsonParser().parse(new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8)).getAsJsonObject();
        for (JsonElement e : data.getAsJsonArray("items")) {
            JsonObject i = e.getAsJsonObject();
            String cover = url() + "/covers/" + i.get("id").getAsInt() + ".png";
            i.addProperty("premium_type", i.get("diamonds").getAsInt() == 0 ? "free" : "premium");
            i.addProperty("cover_image_url", cover);
            i.addProperty("cover_image_url_thumb", cover);
            int size = hasArchive(i) ? archive(i).length : 0;
            i.addProperty("zip_size", size);
            i.addProperty("zip_size_human", size == 0 ? "" : String.format(Locale.US, "%.1f KB", size / 1024.0));
            items.add(i);
        }
        for (JsonElement e : data.getAsJsonArray("categories"))
            e.getAsJsonObject().addProperty("icon_url", url() + "/icons/" + e.getAsJsonObject().get("id").getAsInt() + ".png");
        for (JsonElement e : data.getAsJsonArray("advertisements"))
            e.getAsJsonObject().addProperty("image_url", url() + "/ads/" + e.getAsJsonObject().get("id").getAsInt() + ".png");
    }

    /** Starts a server on 127.0.0.1:port (0 picks a free port). */
    public static ComicServer start(int port) {
        System.setProperty("java.awt.headless", "true");
        try {
            ComicServer s = new ComicServer(port);
            s.server.start();
            return s;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) {
        System.out.println(start(args.length > 0 ? Integer.parseInt(args[0]) : 8080).url());
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            boolean post = ex.getRequestMethod().equals("POST");
            Map<String, String> f = form(ex.getRequestURI().getRawQuery());
            if (post)
                f.putAll(form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
            Matcher m;
            if ((m = IMAGE.matcher(path)).matches()) {
                int n = Integer.parseInt(m.group(2));
                send(ex, 200, "image/png", png(240, 320, n + m.group(1).length(), n));
            } else if ((m = ARCHIVE.matcher(path)).matches()) {
                JsonObject i = item(m.group(1));
                if (!hasArchive(i))
                    throw new Fail(404, "This item has no archive");
                send(ex, 200, "application/zip", archive(i));
            } else if ((m = USER.matcher(path)).matches()) {
                JsonObject u = users.get(Integer.parseInt(m.group(1)));
                if (u == null)
                    throw new Fail(404, "No such user");
                auth(f, m.group(1));
                if (!post) {
                    json(ex, 200, u);
                    return;
                }
                if ("".equals(f.get("name")))
                    throw new Fail(400, "Name can't be blank");
                validate(f, 400);
                for (String k : EDITABLE)
                    if (f.containsKey(k))
                        u.addProperty(k, f.get(k));
                u.addProperty("updated_at", System.currentTimeMillis() / 1000);
                json(ex, 201, u);
            } else if (post && (m = DOWNLOAD.matcher(path)).matches()) {
                JsonObject u = auth(f, f.get("user_id"));
                JsonObject i = item(m.group(1));
                Set<Integer> mine = bought.computeIfAbsent(u.get("id").getAsInt(), k -> new HashSet<>());
                int cost = mine.contains(i.get("id").getAsInt()) ? 0 : i.get("diamonds").getAsInt();
                if (u.get("total_diamonds").getAsInt() < cost)
                    throw new Fail(400, "Not enough diamonds: this item costs " + cost);
                add(u, "total_diamonds", -cost);
                add(u, "downloads_count", 1);
                mine.add(i.get("id").getAsInt());
                JsonObject r = new JsonObject();
                r.add("url", hasArchive(i) ? new JsonPrimitive(url() + "/archives/" + i.get("id").getAsInt() + ".zip") : JsonNull.INSTANCE);
                r.add("total_diamonds", u.get("total_diamonds"));
                json(ex, 200, r);
            } else {
                route(ex, ex.getRequestMethod() + " " + path, f);
            }
        } catch (Fail e) {
            error(ex, e.status, e.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            error(ex, 500, String.valueOf(e));
        } finally {
            ex.close();
        }
    }

    private void route(HttpExchange ex, String route, Map<String, String> f) throws IOException {
        switch (route) {
            case "POST /register_user": {
                String at = f.getOrDefault("access_token", "");
                if (at.isEmpty())
                    throw new Fail(422, "access_token is required");
                Integer id = accessTokens.get(at);
                JsonObject u = id == null ? null : users.get(id);
                if (u == null) {
                    // The sign-in stand-in's token ends with the phone number, e.g. AK-0912345678.
                    String phone = at.substring(at.lastIndexOf('-') + 1);
                    u = newUser(PHONE.matcher(phone).matches() ? Map.of("phone", phone) : Map.of());
                    accessTokens.put(at, u.get("id").getAsInt());
                }
                if (!f.getOrDefault("device", "").isEmpty() && !f.getOrDefault("firebase_token", "").isEmpty())
                    tokens.put(f.get("device"), f.get("firebase_token"));
                json(ex, 201, u);
                break;
            }
            case "POST /users": {
                for (String k : new String[]{"name", "phone", "dob", "password"})
                    if (f.getOrDefault(k, "").isEmpty())
                        throw new Fail(422, k + " is required");
                validate(f, 422);
                json(ex, 201, newUser(f));
                break;
            }
            case "GET /items": {
                List<JsonObject> list = select(f);
                String mode = f.getOrDefault("order_mode", "");
                if (mode.equals("popular"))
                    list.sort(Comparator.comparingInt((JsonObject i) -> -i.get("views").getAsInt()).thenComparingInt(i -> i.get("id").getAsInt()));
                else if (mode.equals("oldest"))
                    list.sort(newest().reversed());
                else if (mode.equals("newest") || mode.isEmpty())
                    list.sort(newest());
                else
                    throw new Fail(400, "Unknown order_mode " + mode);
                int page = num(f.get("page"), 1), per = num(f.get("per_page"), 12);
                if (page < 1 || per < 1)
                    throw new Fail(400, "page and per_page start at 1");
                int from = Math.min(list.size(), (int) Math.min(Integer.MAX_VALUE, (long) (page - 1) * per));
                json(ex, 200, array(list.subList(from, Math.min(list.size(), from + per))));
                break;
            }
            case "GET /items/get_feed": {
                auth(f, f.get("user_id"));
                List<JsonObject> list = new ArrayList<>(items);
                list.sort(newest());
                json(ex, 200, array(list.subList(0, Math.min(20, list.size()))));
                break;
            }
            case "GET /filters": {
                List<JsonObject> of = select(Map.of("content_type", f.getOrDefault("content_type", "")));
                List<String> types = types(f);
                JsonObject r = new JsonObject();
                List<JsonObject> list = new ArrayList<>();
                for (JsonElement c : data.getAsJsonArray("categories"))
                    if (types.isEmpty() || types.contains(c.getAsJsonObject().get("content_type").getAsString()))
                        list.add(c.getAsJsonObject());
                r.add("categories", array(list));
                list = new ArrayList<>();
                for (JsonElement e : data.getAsJsonArray("artists")) {
                    JsonObject a = e.getAsJsonObject();
                    a.addProperty("items_count", count(of, "artist_id", a));
                    a.addProperty("characters_count", count(data.getAsJsonArray("characters"), "artist_id", a));
                    if (a.get("items_count").getAsInt() > 0)
                        list.add(a);
                }
                r.add("artists", array(list));
                list = new ArrayList<>();
                for (JsonElement c : data.getAsJsonArray("characters"))
                    if (count(of, "character_id", c.getAsJsonObject()) > 0)
                        list.add(c.getAsJsonObject());
                r.add("characters", array(list));
                json(ex, 200, r);
                break;
            }
            case "GET /advertisements": {
                long now = System.currentTimeMillis() / 1000;
                List<JsonObject> list = new ArrayList<>();
                for (JsonElement e : data.getAsJsonArray("advertisements"))
                    if (e.getAsJsonObject().get("start_at").getAsLong() <= now && now < e.getAsJsonObject().get("expires_at").getAsLong())
                        list.add(e.getAsJsonObject());
                if ("rd".equals(f.get("order_mode")))
                    Collections.shuffle(list, random);
                json(ex, 200, array(list));
                break;
            }
            case "POST /increase_points": {
                JsonObject u = auth(f, f.get("user_id"));
                String unit = f.getOrDefault("ads_unit_id", "");
                if (unit.isEmpty())
                    throw new Fail(400, "ads_unit_id is required");
                int reward = unit.toLowerCase(Locale.ROOT).contains("reward") ? 2 : 1;
                add(u, "total_diamonds", reward);
                add(u, "points", reward);
                JsonObject r = new JsonObject();
                r.add("total_diamonds", u.get("total_diamonds"));
                r.add("points", u.get("points"));
                json(ex, 200, r);
                break;
            }
            case "POST /redeem": {
                JsonObject u = auth(f, f.get("user_id"));
                String code = f.getOrDefault("promo_code", "").trim().toUpperCase(Locale.ROOT);
                if (code.isEmpty())
                    throw new Fail(400, "Please enter a promo code");
                if (u.get("has_applied_promo").getAsBoolean())
                    throw new Fail(400, "You have already applied a promo code");
                if (code.equals(u.get("promo_code").getAsString()))
                    throw new Fail(400, "You can't apply your own promo code");
                JsonObject owner = users.values().stream().filter(o -> code.equals(o.get("promo_code").getAsString()))
                        .findFirst().orElseThrow(() -> new Fail(400, "Unknown promo code"));
                u.addProperty("has_applied_promo", true);
                add(u, "total_diamonds", PROMO_DIAMONDS);
                add(owner, "total_diamonds", PROMO_DIAMONDS);
                JsonObject r = new JsonObject();
                for (Map.Entry<String, JsonElement> e : u.entrySet())
                    r.add(e.getKey(), e.getValue());
                String name = owner.get("name").getAsString();
                r.addProperty("message", "Promo code applied: you and " + (name.isEmpty() ? "the code's owner" : name)
                        + " get " + PROMO_DIAMONDS + " diamonds each.");
                json(ex, 200, r);
                break;
            }
            case "POST /register_firebase_token_android": {
                String device = f.getOrDefault("device", ""), token = f.getOrDefault("firebase_token", "");
                if (device.isEmpty() || token.isEmpty())
                    throw new Fail(422, "device and firebase_token are required");
                tokens.put(device, token);
                JsonObject r = new JsonObject();
                r.addProperty("device", device);
                r.addProperty("firebase_token", token);
                json(ex, 200, r);
                break;
            }
            default:
                throw new Fail(404, "No route " + route);
        }
    }

    private JsonObject newUser(Map<String, String> f) {
        long now = System.currentTimeMillis() / 1000;
        String code;
        do {
            char[] c = new char[6];
            for (int k = 0; k < c.length; k++)
                c[k] = (char) ('A' + random.nextInt(26));
            code = new String(c);
        } while (findCode(code));
        byte[] token = new byte[16];
        random.nextBytes(token);
        JsonObject u = new JsonObject();
        u.addProperty("id", nextUserId++);
        u.addProperty("authentication_token", String.format("%032x", new java.math.BigInteger(1, token)));
        for (String k : new String[]{"name", "username", "dob", "city", "country", "phone", "email", "gender"})
            u.addProperty(k, f.getOrDefault(k, ""));
        u.addProperty("state", f.getOrDefault("township", ""));
        u.addProperty("points", 0);
        u.addProperty("downloads_count", 0);
        u.addProperty("created_at", now);
        u.addProperty("updated_at", now);
        u.addProperty("facebook_register", false);
        u.addProperty("facebook_id", "");
        u.addProperty("is_premium", false);
        u.addProperty("is_promo_on", true);
        u.addProperty("promo_code", code);
        u.addProperty("has_applied_promo", false);
        u.addProperty("promo_days", 30);
        u.addProperty("total_diamonds", 0);
        u.addProperty("expiry_date", 0);
        u.addProperty("subscription_is_active", false);
        u.addProperty("operator", "");
        users.put(u.get("id").getAsInt(), u);
        return u;
    }

    private boolean findCode(String code) {
        return users.values().stream().anyMatch(o -> code.equals(o.get("promo_code").getAsString()));
    }

    private static void validate(Map<String, String> f, int status) {
        if (!f.getOrDefault("phone", "").isEmpty() && !PHONE.matcher(f.get("phone")).matches())
            throw new Fail(status, "phone is invalid");
        if (!f.getOrDefault("dob", "").isEmpty() && !f.get("dob").matches("-?[0-9]{1,12}"))
            throw new Fail(status, "dob must be a date in epoch seconds");
        if (!f.getOrDefault("email", "").isEmpty() && !f.get("email").contains("@"))
            throw new Fail(status, "email is invalid");
    }

    private JsonObject auth(Map<String, String> f, String userId) {
        JsonObject u = users.get(num(userId, -1));
        if (u == null || !u.get("authentication_token").getAsString().equals(f.get("authentication_token")))
            throw new Fail(401, "Invalid authentication token");
        return u;
    }

    private JsonObject item(String id) {
        for (JsonObject i : items)
            if (i.get("id").getAsString().equals(id))
                return i;
        throw new Fail(404, "No such item");
    }

    private static List<String> types(Map<String, String> f) {
        String t = f.getOrDefault("content_type", "");
        return t.isEmpty() ? List.of() : Arrays.asList(t.split(","));
    }

    /** Items of the content types and the ids asked for; an empty or missing filter means any. */
    private List<JsonObject> select(Map<String, String> f) {
        List<String> types = types(f);
        List<JsonObject> list = new ArrayList<>();
        outer:
        for (JsonObject i : items) {
            if (!types.isEmpty() && !types.contains(i.get("content_type").getAsString()))
                continue;
            for (String k : new String[]{"category_id", "artist_id", "genre_id", "character_id"})
                if (!f.getOrDefault(k, "").isEmpty() && !f.get(k).equals(i.get(k).getAsString()))
                    continue outer;
            list.add(i);
        }
        return list;
    }

    private static int count(Iterable<? extends JsonElement> list, String key, JsonObject of) {
        int n = 0;
        for (JsonElement e : list)
            if (e.getAsJsonObject().get(key).equals(of.get("id")))
                n++;
        return n;
    }

    private static Comparator<JsonObject> newest() {
        return Comparator.comparingInt((JsonObject i) -> i.get("created_at").getAsInt())
                .thenComparingInt(i -> i.get("id").getAsInt()).reversed();
    }

    private static boolean hasArchive(JsonObject i) {
        return i.get("total_pages").getAsInt() > 0 || i.get("does_audio_exist").getAsBoolean();
    }

    private static int num(String s, int otherwise) {
        if (s == null || s.isEmpty())
            return otherwise;
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            throw new Fail(400, "Not a number: " + s);
        }
    }

    private static void add(JsonObject u, String key, int n) {
        u.addProperty(key, u.get(key).getAsInt() + n);
    }

    private static JsonArray array(List<JsonObject> list) {
        JsonArray a = new JsonArray();
        for (JsonObject o : list)
            a.add(o);
        return a;
    }

    private static Map<String, String> form(String s) {
        Map<String, String> f = new HashMap<>();
        if (s != null && !s.isEmpty())
            for (String pair : s.split("&")) {
                int eq = pair.indexOf('=');
                f.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        return f;
    }

    private static void json(HttpExchange ex, int status, JsonElement body) throws IOException {
        send(ex, status, "application/json; charset=utf-8", body.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void error(HttpExchange ex, int status, String message) throws IOException {
        JsonObject e = new JsonObject();
        e.addProperty("error", message);
        json(ex, status, e);
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        ex.getResponseBody().write(body);
    }

    /** The item's zip: its encrypted pages, then audio.wav when it has audio. */
    private byte[] archive(JsonObject i) throws Exception {
        int id = i.get("id").getAsInt();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (int p = 1; p <= i.get("total_pages").getAsInt(); p++) {
                zip.putNextEntry(new ZipEntry(p + ".png"));
                zip.write(encrypt(png(320, 480, id * 7 + p, p)));
            }
            if (i.get("does_audio_exist").getAsBoolean()) {
                zip.putNextEntry(new ZipEntry("audio.wav"));
                zip.write(wav(220 + 20 * id));
            }
        }
        return bytes.toByteArray();
    }

    private byte[] encrypt(byte[] plain) throws Exception {
        byte[] iv = new byte[16];
        random.nextBytes(iv);
        Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
        c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec("PutetJournalPage".getBytes(StandardCharsets.US_ASCII), "AES"),
                new IvParameterSpec(iv));
        byte[] body = c.doFinal(plain);
        byte[] out = Arrays.copyOf(iv, 16 + body.length);
        System.arraycopy(body, 0, out, 16, body.length);
        return out;
    }

    /** A w x h PNG in a colour picked by seed, with the number drawn in seven-segment digits. */
    private static byte[] png(int w, int h, int seed, int number) throws IOException {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.getHSBColor((seed * 0.618f) % 1, 0.45f, 0.95f));
        g.fillRect(0, 0, w, h);
        g.setColor(Color.DARK_GRAY);
        String digits = String.valueOf(number);
        int s = w / 5, t = s / 5, x = (w - digits.length() * (s + t) + t) / 2, y = h / 2 - s;
        int[][] r = {{0, 0, s, t}, {s - t, 0, t, s}, {s - t, s, t, s}, {0, 2 * s - t, s, t}, {0, s, t, s}, {0, 0, t, s}, {0, s - t / 2, s, t}};
        for (char c : digits.toCharArray()) {
            for (int k = 0; k < 7; k++)
                if ((SEGMENTS[c - '0'] >> k & 1) != 0)
                    g.fillRect(x + r[k][0], y + r[k][1], r[k][2], r[k][3]);
            x += s + t;
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    /** One second of a sine tone at hz, 8 kHz 16-bit mono WAV. */
    private static byte[] wav(int hz) throws IOException {
        int rate = 8000;
        byte[] pcm = new byte[rate * 2];
        for (int n = 0; n < rate; n++) {
            short v = (short) (Math.sin(2 * Math.PI * hz * n / rate) * 8000);
            pcm[2 * n] = (byte) v;
            pcm[2 * n + 1] = (byte) (v >> 8);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(pcm), new AudioFormat(rate, 16, 1, true, false), rate),
                AudioFileFormat.Type.WAVE, out);
        return out.toByteArray();
    }
}
