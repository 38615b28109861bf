// Stand-in for the app's API server (tests and the start only): answers the app's API on this machine.
package com.prisanex.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A small HTTP server on 127.0.0.1 (a free port) that answers the form posts of RemoteApi.buildRequest
 * as the contract's "The API" describes. Wallpapers, GIFs, categories, tags and colours come from
 * /api-data.json; favourites, ratings, reports, views and downloads live in memory. Item images are
 * solid-colour PNGs (the item's first colour) served under /images/.
 */
public final class ApiServer {
    private static final int PAGE_SIZE = 12;
    private static final Comparator<Item> BY_DATE = (a, b) -> b.date.compareTo(a.date);
    private static final Comparator<Item> BY_VIEWS = (a, b) -> Integer.compare(b.views, a.views);
    private static final Comparator<Item> BY_RATE = (a, b) -> Double.compare(b.average(), a.average());

    private final HttpServer server;
    private final ExecutorService executor;
    private final Map<String, Item> items = new LinkedHashMap<>();     // wallpapers and GIFs by id
    private final Map<String, String> categoryNames = new HashMap<>(); // cid -> name
    private final Map<String, String> imageColors = new HashMap<>();   // image name -> colour id
    private final JSONArray categories;
    private final JSONArray colors;
    private final JSONArray tags;
    private final Set<String> favorites = new LinkedHashSet<>();       // "user|kind|id", in order added
    private final Map<String, String> ratings = new HashMap<>();       // "device|id" -> rating sent
    private final List<String> reports = new ArrayList<>();
    private final List<String> methods = new ArrayList<>();
    private Map<String, String> lastForm = new HashMap<>();
    private String userStatus = "1";

    /** One wallpaper or GIF of the data file; its counts change as requests come in. */
    private static final class Item {
        final String id, image, type, cid, name, tags, colors, date, resolution, size;
        final boolean gif, featured;
        int views, downloads, rateCount;
        double rateSum;

        Item(JSONObject o, boolean gif) {
            this.gif = gif;
            id = o.optString("id");
            image = o.optString("image");
            type = o.optString("type");
            cid = o.optString("cid");
            name = o.optString("name");
            tags = o.optString("tags");
            colors = o.optString("colors");
            date = o.optString("date"); // "yyyy-MM-dd": newest first sorts by it
            resolution = o.optString("resolution");
            size = o.optString("size");
            featured = o.optBoolean("featured");
            views = o.optInt("views");
            downloads = o.optInt("downloads");
            rateSum = o.optDouble("rate_sum", 0);
            rateCount = o.optInt("rate_count");
        }

        double average() {
            return rateCount == 0 ? 0 : rateSum / rateCount;
        }
    }

    private ApiServer() throws IOException, JSONException {
        JSONObject data;
        try (InputStream in = ApiServer.class.getResourceAsStream("/api-data.json")) {
            data = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        colors = data.getJSONArray("colors");
        tags = data.getJSONArray("tags");
        categories = data.getJSONArray("categories");
        for (int i = 0; i < categories.length(); i++) {
            JSONObject c = categories.getJSONObject(i);
            categoryNames.put(c.getString("cid"), c.getString("category_name"));
            imageColors.put(c.getString("image"), firstColor(c.optString("colors")));
        }
        for (String list : new String[]{"wallpapers", "gifs"}) {
            JSONArray a = data.getJSONArray(list);
            for (int i = 0; i < a.length(); i++) {
                Item item = new Item(a.getJSONObject(i), list.equals("gifs"));
                items.put(item.id, item);
                imageColors.put(item.image, firstColor(item.colors));
            }
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "api-stand-in");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/api.php", this::handleApi);
        server.createContext("/images/", this::handleImage);
        server.start();
    }

    /** Starts a server on 127.0.0.1 and a free port, loaded from /api-data.json. */
    public static ApiServer start() {
        try {
            return new ApiServer();
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("API stand-in did not start", e);
        }
    }

    /** The URL to put in AppConfig.apiUrl. */
    public String apiUrl() {
        return root() + "/api.php";
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** What user_status the list and category replies carry ("-1" = refused user). */
    public synchronized void setUserStatus(String status) {
        userStatus = status;
    }

    /** Marks item id of kind ("wallpaper" or "gif") as a favourite of userId. */
    public synchronized void addFavorite(String userId, String kind, String id) {
        favorites.add(userId + "|" + kind + "|" + id);
    }

    /** The item's current view count (data file value plus views counted since). */
    public synchronized int views(String id) {
        Item item = items.get(id);
        return item == null ? 0 : item.views;
    }

    /** The item's current download count. */
    public synchronized int downloads(String id) {
        Item item = items.get(id);
        return item == null ? 0 : item.downloads;
    }

    /** The reports received, each "id:text". */
    public synchronized List<String> reports() {
        return new ArrayList<>(reports);
    }

    /** A form field of the last request ("" when it had none). */
    public synchronized String lastRequest(String field) {
        return field(lastForm, field);
    }

    /** The method_name of every request received, in order. */
    public synchronized List<String> methods() {
        return new ArrayList<>(methods);
    }

    private String root() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    private void handleApi(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String reply;
        synchronized (this) {
            Map<String, String> form = new HashMap<>();
            for (String pair : body.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                            URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
            lastForm = form;
            methods.add(field(form, "method_name"));
            try {
                reply = answer(form).toString();
            } catch (Exception e) {
                reply = "{\"status\":\"0\",\"user_status\":\"1\",\"message\":\"Bad request\","
                        + "\"total_records\":0,\"HD_WALLPAPER\":[]}";
            }
        }
        send(exchange, 200, "application/json; charset=utf-8", reply.getBytes(StandardCharsets.UTF_8));
    }

    private void handleImage(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String color = imageColors.get(path.substring(path.lastIndexOf('/') + 1));
        InputStream in = color == null ? null : ApiServer.class.getResourceAsStream("/images/color_" + color + ".png");
        if (in == null) {
            send(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        try (InputStream png = in) {
            send(exchange, 200, "image/png", png.readAllBytes());
        }
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Computes the reply to one form post. */
    private JSONObject answer(Map<String, String> form) throws JSONException {
        String method = field(form, "method_name");
        String pageText = field(form, "page");
        int page = pageText.matches("\\d{1,6}") ? Math.max(1, Integer.parseInt(pageText)) : 1; // page 0 = 1
        String s1 = field(form, "s1"), s2 = field(form, "s2"), s3 = field(form, "s3"), s4 = field(form, "s4");
        String s5 = field(form, "s5"), s6 = field(form, "s6"), s11 = field(form, "s11"), s12 = field(form, "s12");
        switch (method) {
            case "get_home":
                return home(s1, s2, s11);
            case "get_category":
                return envelope("1", userStatus, listMessage(), categories(), categories.length());
            case "get_latest":
                return page(select(false, s2, "", s1, ""), BY_DATE, page, s11);
            case "get_wallpaper_most_viewed":
                return page(select(false, s2, "", s1, ""), BY_VIEWS, page, s11);
            case "get_wallpaper_most_rated":
                return page(select(false, s2, "", s1, ""), BY_RATE, page, s11);
            case "get_wallpaper":
                return page(select(false, s2, s3, s1, ""), BY_DATE, page, s11);
            case "search_wallpaper":
                return wholeList(select(false, s2, "", "", s1), page, s11);
            case "get_latest_gif":
                return page(select(true, "", "", "", ""), BY_DATE, page, s11);
            case "get_gif_wallpaper_most_viewed":
                return page(select(true, "", "", "", ""), BY_VIEWS, page, s11);
            case "get_gif_wallpaper_most_rated":
                return page(select(true, "", "", "", ""), BY_RATE, page, s11);
            case "search_gif":
                return wholeList(select(true, "", "", "", s1), page, s11);
            case "get_favorite_post":
                return favorites(s11, s12.isEmpty() ? "wallpaper" : s12, s2, s1, page);
            case "favorite_post":
                return toggleFavorite(s11, s12.isEmpty() ? "wallpaper" : s12, s1);
            case "wallpaper_rate":
                return rate(s1, s5, s6);
            case "get_wallpaper_rate":
                return envelope("true", userStatus, "",
                        new JSONArray().put(new JSONObject().put("user_rate", userRate(s1, s5))), 1);
            case "get_single_wallpaper":
            case "download_wallpaper":
                return count(s5, method.equals("download_wallpaper"));
            case "user_report":
                reports.add(s5 + ":" + s4);
                return envelope("1", "1", "Report submitted", new JSONArray(), 0);
            default:
                return envelope("0", "1", "Unknown method: " + method, new JSONArray(), 0);
        }
    }

    private JSONObject home(String recentIds, String type, String user) throws JSONException {
        List<Item> all = select(false, type, "", "", "");
        List<Item> latest = sorted(all, BY_DATE);
        List<Item> featured = new ArrayList<>(latest);
        featured.removeIf(item -> !item.featured);
        List<Item> popular = sorted(all, BY_VIEWS);
        List<Item> recent = new ArrayList<>();
        for (String id : recentIds.split(",")) {
            Item item = items.get(id.trim());
            if (item != null && all.contains(item)) {
                recent.add(item);
            }
        }
        JSONObject home = new JSONObject()
                .put("featured", json(featured, user))
                .put("latest", json(latest.subList(0, Math.min(10, latest.size())), user))
                .put("popular", json(popular.subList(0, Math.min(10, popular.size())), user))
                .put("recent", json(recent, user))
                .put("categories", categories())
                .put("tags", tags)
                .put("colors", colors);
        return envelope("1", userStatus, listMessage(), home, all.size());
    }

    private JSONObject favorites(String user, String kind, String type, String colorIds, int page)
            throws JSONException {
        List<Item> list = new ArrayList<>();
        for (String key : favorites) {
            String[] parts = key.split("\\|", 3);
            Item item = items.get(parts[2]);
            if (parts[0].equals(user) && parts[1].equals(kind) && item != null
                    && matches(item, kind.equals("gif"), type, "", colorIds, "")) {
                list.add(item);
            }
        }
        return page(list, (a, b) -> 0, page, user); // in the order added
    }

    private JSONObject toggleFavorite(String user, String kind, String id) throws JSONException {
        if (!items.containsKey(id)) {
            return envelope("0", "0", "No such item", new JSONArray(), 0);
        }
        String key = user + "|" + kind + "|" + id;
        boolean added = favorites.add(key);
        if (!added) {
            favorites.remove(key);
        }
        return envelope("1", added ? "1" : "0", added ? "Added to favourites" : "Removed from favourites",
                new JSONArray(), 0);
    }

    /** A device's first rating of an item counts; any later one answers "already" and changes nothing. */
    private JSONObject rate(String device, String id, String rating) throws JSONException {
        Item item = items.get(id);
        if (item == null) {
            return envelope("0", userStatus, "No such wallpaper", new JSONArray(), 0);
        }
        String message = "You have already rated this wallpaper";
        String key = device + "|" + id;
        if (!ratings.containsKey(key)) {
            item.rateSum += Double.parseDouble(rating);
            item.rateCount++;
            ratings.put(key, rating);
            message = "Thank you for rating";
        }
        JSONObject average = new JSONObject().put("rate_avg", String.format(Locale.US, "%.1f", item.average()));
        return envelope("true", userStatus, message, new JSONArray().put(average), 1);
    }

    /** Counts one view (get_single_wallpaper) or one download and answers the item's details. */
    private JSONObject count(String id, boolean download) throws JSONException {
        Item item = items.get(id);
        if (item == null) {
            return envelope("0", userStatus, "No such wallpaper", new JSONArray(), 0);
        }
        if (download) {
            item.downloads++;
        } else {
            item.views++;
        }
        JSONObject details = new JSONObject().put("id", item.id).put("views", String.valueOf(item.views))
                .put("total_download", String.valueOf(item.downloads))
                .put("resolution", item.resolution).put("size", item.size);
        return envelope("1", userStatus, "", new JSONArray().put(details), 1);
    }

    /** The items of one kind that pass every non-empty filter, in data file order. */
    private List<Item> select(boolean gif, String type, String cid, String colorIds, String text) {
        List<Item> list = new ArrayList<>();
        for (Item item : items.values()) {
            if (matches(item, gif, type, cid, colorIds, text)) {
                list.add(item);
            }
        }
        return list;
    }

    private boolean matches(Item item, boolean gif, String type, String cid, String colorIds, String text) {
        if (item.gif != gif || (!type.isEmpty() && !item.type.equals(type))
                || (!cid.isEmpty() && !item.cid.equals(cid))) {
            return false;
        }
        boolean anyColor = colorIds.isEmpty();
        for (String c : colorIds.split(",")) {
            anyColor |= ("," + item.colors + ",").contains("," + c.trim() + ",");
        }
        if (!anyColor) {
            return false;
        }
        String q = text.trim().toLowerCase(Locale.ROOT);
        String category = categoryNames.getOrDefault(item.cid, "");
        return q.isEmpty() || item.name.toLowerCase(Locale.ROOT).contains(q)
                || item.tags.toLowerCase(Locale.ROOT).contains(q) || category.toLowerCase(Locale.ROOT).contains(q);
    }

    private static List<Item> sorted(List<Item> list, Comparator<Item> order) {
        List<Item> copy = new ArrayList<>(list);
        copy.sort(order);
        return copy;
    }

    /** One page (12 items) of the list in that order; total_records = the whole list's size. */
    private JSONObject page(List<Item> list, Comparator<Item> order, int page, String user) throws JSONException {
        List<Item> all = sorted(list, order);
        int from = Math.min((page - 1) * PAGE_SIZE, all.size());
        int to = Math.min(from + PAGE_SIZE, all.size());
        return envelope("1", userStatus, listMessage(), json(all.subList(from, to), user), all.size());
    }

    /** A search: every match, newest first, on page 1; a later page is empty. */
    private JSONObject wholeList(List<Item> list, int page, String user) throws JSONException {
        List<Item> all = sorted(list, BY_DATE);
        return envelope("1", userStatus, listMessage(), json(page == 1 ? all : new ArrayList<>(), user), all.size());
    }

    private JSONArray json(List<Item> list, String user) throws JSONException {
        JSONArray array = new JSONArray();
        for (Item item : list) {
            String favorite = user + "|" + (item.gif ? "gif" : "wallpaper") + "|" + item.id;
            JSONObject o = new JSONObject().put("id", item.id).put("image", item.image)
                    .put("image_url", root() + "/images/" + item.image)
                    .put("views", String.valueOf(item.views))
                    .put("rate_avg", String.format(Locale.US, "%.1f", item.average())).put("tags", item.tags)
                    .put("is_favorite", favorites.contains(favorite) ? "1" : "0");
            if (!item.gif) {
                o.put("type", item.type).put("cid", item.cid)
                        .put("category_name", categoryNames.getOrDefault(item.cid, ""))
                        .put("total_download", String.valueOf(item.downloads))
                        .put("total_rate", String.valueOf(item.rateCount)).put("user_rate", userRate(user, item.id))
                        .put("colors", item.colors).put("resolution", item.resolution).put("size", item.size);
            }
            array.put(o);
        }
        return array;
    }

    private JSONArray categories() throws JSONException {
        JSONArray array = new JSONArray();
        for (int i = 0; i < categories.length(); i++) {
            JSONObject c = categories.getJSONObject(i);
            array.put(new JSONObject().put("cid", c.getString("cid")).put("category_name", c.getString("category_name"))
                    .put("category_image_url", root() + "/images/" + c.getString("image")));
        }
        return array;
    }

    private String userRate(String device, String id) {
        return ratings.getOrDefault(device + "|" + id, "0");
    }

    private String listMessage() {
        return userStatus.equals("-1") ? "This user may not use the app" : "OK";
    }

    private static JSONObject envelope(String status, String userStatus, String message, Object payload, int total)
            throws JSONException {
        return new JSONObject().put("status", status).put("user_status", userStatus).put("message", message)
                .put("total_records", total).put("HD_WALLPAPER", payload);
    }

    private static String firstColor(String colors) {
        String first = colors.split(",")[0].trim();
        return first.isEmpty() ? "1" : first;
    }

    private static String field(Map<String, String> form, String name) {
        return form.getOrDefault(name, "");
    }
}
