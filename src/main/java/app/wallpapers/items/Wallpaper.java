/*
 * Holds one GIF's fields as read from an API item or given by the caller. Every field is fixed
 * except the favourite flag, which screens update after a favourite reply so the heart and the
 * stored copy follow the server.
 */
package app.wallpapers.items;

import org.json.JSONObject;

/**
 * One GIF of the API or the local store.
 */
public class Wallpaper {
    private final String id;
    private final String imageName;
    private final String imageUrl;
    private final String views;
    private final String averageRating;
    private final String tags;
    /**
     * This is the only mutable field; setFavorite changes it in place, so every list holding this
     * object sees the new state.
     */
    private boolean favorite;

    public Wallpaper(String id, String imageName, String imageUrl, String views, String averageRating, String tags,
                     boolean favorite) {
        this.id = id;
        this.imageName = imageName;
        this.imageUrl = imageUrl;
        this.views = views;
        this.averageRating = averageRating;
        this.tags = tags;
        this.favorite = favorite;
    }

    /**
     * Builds a GIF from one item of an API reply. Missing texts become "", missing counts "0".
     */
    public static Wallpaper fromJson(JSONObject item) {
        // Only the exact string "1" marks a favourite. A missing "is_favorite" gives "" and so
        // false, as does "0". Views and rating stay strings and are shown as given.
        return new Wallpaper(item.optString("id"), item.optString("image"), item.optString("image_url"),
                item.optString("views", "0"), item.optString("rate_avg", "0"), item.optString("tags"),
                item.optString("is_favorite").equals("1"));
    }

    public String getId() {
        return id;
    }

    public String getImageName() {
        return imageName;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getViews() {
        return views;
    }

    public String getAverageRating() {
        return averageRating;
    }

    public String getTags() {
        return tags;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }
}
