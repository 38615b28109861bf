/*
 * Plain value holder for one wallpaper, built either by fromJson from an API item or by the full
 * constructor. The identity, image and category fields are final, while counts, ratings,
 * resolution, size and the favourite flag have setters, so they can change on the object in place.
 */
package app.wallpaper.models;

import org.json.JSONObject;

/**
 * One wallpaper of the API or the local store. Counts and ratings are kept as strings, as the
 * server sends them; callers parse them when they need numbers.
 */
public class WallPaper {
    private final String id;
    private final String imageName;
    private final String imageUrl;
    private final String type;
    private final String categoryId;
    private final String category;
    /**
     * Mutable fields: a change made through a setter is seen by every list that holds this same
     * object.
     */
    private String views;
    private String downloads;
    /**
     * averageRating, ratingCount and userRating hold the rating texts, for example "4.5", "12" and
     * "0" for an unrated wallpaper.
     */
    private String averageRating;
    private String ratingCount;
    private String userRating;
    /**
     * tags and colors keep the raw strings of the reply and are final, with no setter.
     */
    private final String tags;
    private final String colors;
    private String resolution;
    private String size;
    /**
     * Kept as a boolean, unlike the string counts; fromJson sets it only when is_favorite is
     * exactly "1", so "0", "true" or a missing key all give false.
     */
    private boolean favorite;

    /**
     * Stores every argument as given, with no parsing or null check, so a null passed here comes
     * back from its getter.
     */
    public WallPaper(String id, String imageName, String imageUrl, String type, String categoryId, String category,
                     String views, String downloads, String averageRating, String ratingCount, String userRating,
                     String tags, String colors, String resolution, String size, boolean favorite) {
        this.id = id;
        this.imageName = imageName;
        this.imageUrl = imageUrl;
        this.type = type;
        this.categoryId = categoryId;
        this.category = category;
        this.views = views;
        this.downloads = downloads;
        this.averageRating = averageRating;
        this.ratingCount = ratingCount;
        this.userRating = userRating;
        this.tags = tags;
        this.colors = colors;
        this.resolution = resolution;
        this.size = size;
        this.favorite = favorite;
    }

    /**
     * Builds a wallpaper from one item of an API reply. Missing texts become "", missing counts
     * and ratings "0".
     */
    public static WallPaper fromJson(JSONObject item) {
        // The arguments follow the constructor's order exactly; swapping two strings of the same
        // type, such as views and total_download, would still compile but store each value in the
        // other's field.
        return new WallPaper(item.optString("id"), item.optString("image"), item.optString("image_url"),
                item.optString("type"), item.optString("cid"), item.optString("category_name"),
                item.optString("views", "0"), item.optString("total_download", "0"),
                item.optString("rate_avg", "0"), item.optString("total_rate", "0"),
                item.optString("user_rate", "0"), item.optString("tags"), item.optString("colors"),
                item.optString("resolution"), item.optString("size"), item.optString("is_favorite").equals("1"));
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

    public String getType() {
        return type;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public String getCategory() {
        return category;
    }

    public String getViews() {
        return views;
    }

    /**
     * Setters replace the stored text with no format check, so callers must pass the same string
     * form the server uses.
     */
    public void setViews(String views) {
        this.views = views;
    }

    public String getDownloads() {
        return downloads;
    }

    public void setDownloads(String downloads) {
        this.downloads = downloads;
    }

    public String getAverageRating() {
        return averageRating;
    }

    public void setAverageRating(String averageRating) {
        this.averageRating = averageRating;
    }

    public String getRatingCount() {
        return ratingCount;
    }

    public void setRatingCount(String ratingCount) {
        this.ratingCount = ratingCount;
    }

    public String getUserRating() {
        return userRating;
    }

    public void setUserRating(String userRating) {
        this.userRating = userRating;
    }

    public String getTags() {
        return tags;
    }

    public String getColors() {
        return colors;
    }

    public String getResolution() {
        return resolution;
    }

    public void setResolution(String resolution) {
        this.resolution = resolution;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }
}
