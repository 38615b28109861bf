package app.wallpaper.models;

/**
 * A wallpaper tag of the Home reply.
 */
public class Tag {
    private final String id;
    private final String name;

    public Tag(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
