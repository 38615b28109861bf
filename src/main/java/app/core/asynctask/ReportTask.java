package app.core.asynctask;

import app.core.interfaces.ActionCallback;
import okhttp3.RequestBody;

/**
 * Sends user_report; its reply is only an envelope, read as FavoriteTask reads it.
 */
public class ReportTask extends FavoriteTask {

    public ReportTask(ActionCallback callback, RequestBody body) {
        super(callback, body);
    }
}
