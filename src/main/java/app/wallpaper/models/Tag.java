package app.wallpaper.models;

/**
 * A wallpaper tag of the Home reply, kept in AppConfig.tags.
 */
public class Tag {
    private final String id;
    private final String name;

    public Tag(String id, String name) {
        this.id = id;
        this.name = name;
    }
}
