package app.wallpapers.items;

import org.json.JSONObject;

/**
 * A wallpaper category.
 */
public class Category {
    private final String id;
    private final String name;
    private final String imageUrl;

    public Category(String id, String name, String imageUrl) {
        this.id = id;
        this.name = name;
        this.imageUrl = imageUrl;
    }

    /**
     * Builds a category from one item of an API reply; missing fields become "".
     */
    public static Category fromJson(JSONObject item) {
        return new Category(item.optString("cid"), item.optString("category_name"),
                item.optString("category_image_url"));
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
