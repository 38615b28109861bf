/*
 * Keeps wallpapers, categories and viewed GIFs in a local SQLite database. Wallpapers are stored
 * once per list key. The separate recent table gives the viewing order through a counter, and
 * queries join the two tables on id. List order comes from rowid, so writes update rows in place
 * rather than replace them. Colour filters are built as extra LIKE clauses whose arguments are
 * appended to the same list as the other placeholders, in placeholder order.
 */
package com.prisanex.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

import app.wallpaper.models.WallPaper;
import app.wallpapers.items.Category;
import app.wallpapers.items.Wallpaper;

/**
 * Local storage for the offline branches: wallpapers cached under a list key ("featured",
 * "latest", "recent"), the recently viewed order, categories and viewed GIFs.
 */
public class DataRepository extends SQLiteOpenHelper {

    public DataRepository(Context context) {
        super(context, "wallpapers.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Every wallpaper field is TEXT, so numeric sorts must CAST. The key is (id, list_key), so
        // the same wallpaper can sit once in each list.
        db.execSQL("CREATE TABLE wallpapers (id TEXT, list_key TEXT, image TEXT, image_url TEXT, type TEXT, "
                + "cid TEXT, category TEXT, views TEXT, downloads TEXT, rate_avg TEXT, total_rate TEXT, "
                + "user_rate TEXT, tags TEXT, colors TEXT, resolution TEXT, size TEXT, favorite INTEGER, "
                + "PRIMARY KEY (id, list_key))");
        // recent holds one row per id. viewed_at is a rising counter, not a clock.
        db.execSQL("CREATE TABLE recent (id TEXT PRIMARY KEY, type TEXT, viewed_at INTEGER)");
        db.execSQL("CREATE TABLE categories (id TEXT, name TEXT, image_url TEXT)");
        db.execSQL("CREATE TABLE gifs (id TEXT PRIMARY KEY, image TEXT, image_url TEXT, views TEXT, "
                + "rate_avg TEXT, tags TEXT, favorite INTEGER, viewed_at INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change drops all four tables and rebuilds them empty, so stored data does
        // not survive an upgrade.
        for (String table : new String[]{"wallpapers", "recent", "categories", "gifs"}) {
            db.execSQL("DROP TABLE IF EXISTS " + table);
        }
        onCreate(db);
    }

    /** Opens (and on first use creates) the database. */
    public void init() {
        getWritableDatabase();
    }

    /** Comma-joined ids of the recently viewed wallpapers of that type, newest first. */
    public String getHomeData(String type, String unused) {
        StringBuilder ids = new StringBuilder();
        // The "-1" LIMIT argument removes the upper bound, because SQLite treats a negative limit
        // as unbounded.
        for (WallPaper w : getRecentWallpapers(type, unused, "-1")) {
            // The separator is added before every id except the first, so ids 7 then 3 give "7,3",
            // and no rows give "".
            ids.append(ids.length() > 0 ? "," : "").append(w.getId());
        }
        return ids.toString();
    }

    public ArrayList<WallPaper> getRecentWallpapers(String type, String unused, String limit) {
        // The join keeps only copies stored under the 'recent' key. The order comes from
        // recent.viewed_at, not from rowid.
        return readWallpapers("SELECT w.* FROM wallpapers w JOIN recent r ON w.id = r.id "
                + "WHERE w.list_key = 'recent' AND w.type = ? ORDER BY r.viewed_at DESC LIMIT ?", type, limit);
    }

    /** Stores w and records it as the newest viewed wallpaper. */
    public void cache(WallPaper w) {
        // The wallpaper row must exist under 'recent', or the join in getRecentWallpapers drops
        // this id.
        addWallpaper(w, "recent");
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("id", w.getId());
        values.put("type", w.getType());
        // The counter is one more than the largest stored value. An empty table gives 1, and rows
        // at 1, 2, 3 give 4. Because the insert replaces the row with the same id, viewing a
        // wallpaper again moves it to the front.
        values.put("viewed_at", DatabaseUtils.longForQuery(db, "SELECT IFNULL(MAX(viewed_at), 0) + 1 FROM recent", null));
        db.insertWithOnConflict("recent", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** Wallpapers of that key and type; sort "" = as stored, "views" or "rate" = highest first. */
    public ArrayList<WallPaper> getWallpapers(String key, String sort, String type, String colorIds) {
        ArrayList<String> args = new ArrayList<>();
        args.add(key);
        args.add(type);
        // sort must not be null, since equals is called on it. CAST is needed because, as text,
        // "900" sorts above "1200". The trailing rowid keeps ties, and the unsorted case, in
        // stored order.
        String order = sort.equals("views") ? "CAST(views AS INTEGER) DESC, "
                : sort.equals("rate") ? "CAST(rate_avg AS REAL) DESC, " : "";
        // The arguments are key, type, then any colour patterns, which matches the order of the
        // placeholders.
        return readWallpapers("SELECT * FROM wallpapers WHERE list_key = ? AND type = ?"
                + colorFilter(colorIds, args) + " ORDER BY " + order + "rowid", args.toArray(new String[0]));
    }

    /** Stored wallpapers of that type (each id once) having any of the colour ids. */
    public ArrayList<WallPaper> getWallpapersByColor(String type, String colorIds, String limit) {
        ArrayList<String> args = new ArrayList<>();
        args.add(type);
        // colorFilter must run before the limit is added, so the colour patterns take the
        // placeholders ahead of LIMIT.
        String filter = colorFilter(colorIds, args);
        args.add(limit);
        // GROUP BY id folds copies of one wallpaper under several keys into one row. ORDER BY
        // MIN(rowid) places each by its earliest stored copy.
        return readWallpapers("SELECT * FROM wallpapers WHERE type = ?" + filter
                + " GROUP BY id ORDER BY MIN(rowid) LIMIT ?", args.toArray(new String[0]));
    }

    public void addWallpaper(WallPaper w, String key) {
        ContentValues values = new ContentValues();
        values.put("id", w.getId());
        values.put("list_key", key);
        values.put("image", w.getImageName());
        values.put("image_url", w.getImageUrl());
        values.put("type", w.getType());
        values.put("cid", w.getCategoryId());
        values.put("category", w.getCategory());
        values.put("views", w.getViews());
        values.put("downloads", w.getDownloads());
        values.put("rate_avg", w.getAverageRating());
        values.put("total_rate", w.getRatingCount());
        values.put("user_rate", w.getUserRating());
        values.put("tags", w.getTags());
        values.put("colors", w.getColors());
        values.put("resolution", w.getResolution());
        values.put("size", w.getSize());
        values.put("favorite", w.isFavorite() ? 1 : 0);
        // A wallpaper stored before is updated in place, so it keeps its place in the list.
        SQLiteDatabase db = getWritableDatabase();
        // An update keeps the row's rowid, and rowid is the list order. The insert happens only
        // when no row for this id and key matched.
        if (db.update("wallpapers", values, "id = ? AND list_key = ?", new String[]{w.getId(), key}) == 0) {
            db.insert("wallpapers", null, values);
        }
    }

    public void clearWallpapers(String key) {
        // Rows in recent are left alone. After clearing 'recent', the join finds no wallpapers
        // until they are cached again.
        getWritableDatabase().delete("wallpapers", "list_key = ?", new String[]{key});
    }

    /** Updates every stored copy of that wallpaper. */
    public void updateDetails(String id, String views, String downloads, String resolution, String size) {
        ContentValues values = new ContentValues();
        values.put("views", views);
        values.put("downloads", downloads);
        values.put("resolution", resolution);
        values.put("size", size);
        // Only id is matched, so the copy under every list key gets the new counts.
        getWritableDatabase().update("wallpapers", values, "id = ?", new String[]{id});
    }

    public ArrayList<Category> getCategories() {
        ArrayList<Category> list = new ArrayList<>();
        // Ordering by rowid returns the categories in the order saveCategories inserted them.
        Cursor c = getReadableDatabase().rawQuery("SELECT id, name, image_url FROM categories ORDER BY rowid", null);
        while (c.moveToNext()) {
            list.add(new Category(c.getString(0), c.getString(1), c.getString(2)));
        }
        c.close();
        return list;
    }

    /** Replaces all stored categories. */
    public void saveCategories(ArrayList<Category> categories) {
        SQLiteDatabase db = getWritableDatabase();
        // The delete and the inserts commit together. If anything throws before
        // setTransactionSuccessful, endTransaction rolls back and the old categories remain.
        db.beginTransaction();
        try {
            db.delete("categories", null, null);
            for (Category category : categories) {
                ContentValues values = new ContentValues();
                values.put("id", category.getId());
                values.put("name", category.getName());
                values.put("image_url", category.getImageUrl());
                db.insert("categories", null, values);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /** Stores a viewed GIF as the newest one. */
    public void addGif(Wallpaper gif) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("id", gif.getId());
        values.put("image", gif.getImageName());
        values.put("image_url", gif.getImageUrl());
        values.put("views", gif.getViews());
        values.put("rate_avg", gif.getAverageRating());
        values.put("tags", gif.getTags());
        values.put("favorite", gif.isFavorite() ? 1 : 0);
        values.put("viewed_at", DatabaseUtils.longForQuery(db, "SELECT IFNULL(MAX(viewed_at), 0) + 1 FROM gifs", null));
        // Replacing on the id key moves a GIF seen again to the top. Its favourite flag is
        // overwritten with the value the passed object holds now.
        db.insertWithOnConflict("gifs", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** Stored GIFs, newest first. */
    public ArrayList<Wallpaper> getGifs() {
        return readGifs("SELECT * FROM gifs ORDER BY viewed_at DESC");
    }

    /** Stored GIFs marked favourite, newest first. */
    public ArrayList<Wallpaper> getFavorites() {
        return readGifs("SELECT * FROM gifs WHERE favorite = 1 ORDER BY viewed_at DESC");
    }

    /** " AND (...)" matching any of the comma-separated colour ids, or "" for none. */
    private String colorFilter(String colorIds, ArrayList<String> args) {
        // With no colour ids the query has no colour condition, and args gets nothing.
        if (colorIds == null || colorIds.isEmpty()) {
            return "";
        }
        StringBuilder filter = new StringBuilder();
        for (String colorId : colorIds.split(",")) {
            // Wrapping the stored list in commas makes the pattern match whole ids. "%,3,%"
            // matches ",3,13," but not ",13,". Ids are trimmed, so "3, 5" works.
            filter.append(filter.length() > 0 ? " OR " : "").append("(',' || colors || ',') LIKE ?");
            args.add("%," + colorId.trim() + ",%");
        }
        // The parentheses keep the OR terms from binding with the AND conditions before them.
        return " AND (" + filter + ")";
    }

    private ArrayList<WallPaper> readWallpapers(String sql, String... args) {
        ArrayList<WallPaper> list = new ArrayList<>();
        Cursor c = getReadableDatabase().rawQuery(sql, args);
        while (c.moveToNext()) {
            // Columns are looked up by name, so both SELECT * and w.* work in any column order. A
            // missing column throws.
            list.add(new WallPaper(text(c, "id"), text(c, "image"), text(c, "image_url"), text(c, "type"),
                    text(c, "cid"), text(c, "category"), text(c, "views"), text(c, "downloads"),
                    text(c, "rate_avg"), text(c, "total_rate"), text(c, "user_rate"), text(c, "tags"),
                    text(c, "colors"), text(c, "resolution"), text(c, "size"),
                    c.getInt(c.getColumnIndexOrThrow("favorite")) == 1));
        }
        c.close();
        return list;
    }

    private ArrayList<Wallpaper> readGifs(String sql) {
        ArrayList<Wallpaper> list = new ArrayList<>();
        Cursor c = getReadableDatabase().rawQuery(sql, null);
        while (c.moveToNext()) {
            // Only the columns the gifs table has are read.
            list.add(new Wallpaper(text(c, "id"), text(c, "image"), text(c, "image_url"), text(c, "views"),
                    text(c, "rate_avg"), text(c, "tags"), c.getInt(c.getColumnIndexOrThrow("favorite")) == 1));
        }
        c.close();
        return list;
    }

    /**
     * getString returns null for a NULL column.
     */
    private static String text(Cursor c, String column) {
        return c.getString(c.getColumnIndexOrThrow(column));
    }
}
