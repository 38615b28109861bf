package com.prisanex.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.google.android.material.snackbar.Snackbar;
import com.prisanex.phone.R;

import java.util.Locale;

import app.wallpapers.interfaces.ItemClickCallback;
import okhttp3.FormBody;
import okhttp3.RequestBody;

/**
 * Ad and sign-in stand-ins: handleItemClick and loadAdView show no ads; the sign-in button of
 * showLoginRequired signs the user in under the device id.
 * Besides those: the network check, API request bodies, dialogs and small screen helpers.
 */
public class RemoteApi {

    private final Context context;
    private ItemClickCallback callback;

    public RemoteApi(Context context) {
        this.context = context;
    }

    public RemoteApi(Context context, ItemClickCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    public boolean isNetworkAvailable() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** The API form: method_name, page and the slots s1..s12 (a null slot is sent empty). */
    public RequestBody buildRequest(String method, int page, String s1, String s2, String s3, String s4,
                                    String s5, String s6, String s7, String s8, String s9, String s10,
                                    String s11, String s12) {
        String[] slots = {s1, s2, s3, s4, s5, s6, s7, s8, s9, s10, s11, s12};
        FormBody.Builder builder = new FormBody.Builder()
                .add("method_name", method)
                .add("page", String.valueOf(page));
        for (int i = 0; i < slots.length; i++) {
            builder.add("s" + (i + 1), slots[i] == null ? "" : slots[i]);
        }
        return builder.build();
    }

    /** Ad stand-in: no interstitial is shown; the click goes straight to the callback. */
    public void handleItemClick(int position, String type) {
        callback.onItemClick(position, type);
    }

    public void showError(String title, String message) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(R.string.ok, null)
                .show();
    }

    /** Sign-in stand-in: the button signs the user in under Preferences.getDeviceIdentifier(). */
    public void showLoginRequired() {
        new AlertDialog.Builder(context)
                .setMessage(R.string.login_required)
                .setPositiveButton(R.string.sign_in, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The server knows the user by the device id, so signing in only sets the flag.
                        AppConfig.loggedIn = true;
                        new Preferences(context).setLoggedIn(true);
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    public void showSnackbar(View view, String text) {
        Snackbar.make(view, text, Snackbar.LENGTH_SHORT).show();
    }

    /** Ad stand-in: shows nothing. */
    public void loadAdView(LinearLayout container) {
        container.setVisibility(View.GONE);
    }

    public int getScreenWidth() {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.widthPixels;
    }

    public int getScreenHeight() {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.heightPixels;
    }

    /** Server root of apiUrl + "/images/" + folder + "/" + name. */
    public String getImageUrl(String name, String folder) {
        String root = AppConfig.apiUrl.substring(0, AppConfig.apiUrl.lastIndexOf('/'));
        return root + "/images/" + folder + "/" + name;
    }

    /** 950 -> "950", 1500 -> "1.5K", 2000000 -> "2M". */
    public String formatNumber(double number) {
        String suffix = "";
        if (number >= 1000000) {
            number /= 1000000;
            suffix = "M";
        } else if (number >= 1000) {
            number /= 1000;
            suffix = "K";
        }
        String text = String.format(Locale.US, "%.1f", number);
        if (text.endsWith(".0")) {
            text = text.substring(0, text.length() - 2);
        }
        return text + suffix;
    }

    public Drawable createButtonBackground(int color) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        drawable.setCornerRadius(8 * context.getResources().getDisplayMetrics().density);
        return drawable;
    }

    /** Lets the details screen draw the system bar backgrounds itself. */
    public void attachWindow(Window window) {
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
    }

    public void applyWindowStyle(Window window) {
        window.setNavigationBarColor(Color.BLACK);
    }
}
