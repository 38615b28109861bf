package app.wallpaper.models;

/**
 * A colour the wallpaper lists can be filtered by; code is "#RRGGBB".
 */
public class WallColor {
    private final String id;
    private final String code;

    public WallColor(String id, String code) {
        this.id = id;
        this.code = code;
    }

    public String getId() {
        return id;
    }

    public String getCode() {
        return code;
    }
}
