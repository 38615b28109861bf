package app.core.interfaces;

/**
 * Start and result of a request that returns only its envelope (favourite toggle, report).
 */
public interface ActionCallback {
    void onStart();

    void onResult(String result, String userStatus, String message);
}
