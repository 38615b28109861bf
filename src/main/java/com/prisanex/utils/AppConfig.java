package com.prisanex.utils;

import android.net.Uri;

import java.io.File;
import java.util.ArrayList;

import app.wallpaper.models.Tag;
import app.wallpaper.models.WallColor;
import app.wallpaper.models.WallPaper;
import app.wallpapers.items.Wallpaper;

/**
 * App-wide settings and the state the screens share. apiUrl points at the API server; tests and
 * the start point it at the stand-in on this machine.
 */
public class AppConfig {

    public static String apiUrl = "http://localhost:8080/api.php";

    /** Set by the App class at start. */
    public static Preferences AppPreferences;
    public static boolean loggedIn = false;

    public static String searchQuery = "";
    public static boolean isSearching = false;

    /** The list the wallpaper details screen pages through. */
    public static ArrayList<WallPaper> wallpapers = new ArrayList<>();
    /** The list the GIF details screen pages through. */
    public static ArrayList<Wallpaper> selectedWallpapers = new ArrayList<>();
    public static ArrayList<Tag> tags = new ArrayList<>();
    public static ArrayList<WallColor> colorList = new ArrayList<>();

    public static boolean isPortrait = true, isLandscape = true, isSquare = true;
    public static boolean favouriteEnabled = true;
    public static boolean isColorEnabled = true;

    public static boolean isNativeAdEnabled = false, isAltNativeAdEnabled = false;
    public static int nativeAdInterval = 12, altNativeAdInterval = 12;

    public static File imageFile;
    public static Uri imageUri;
}
