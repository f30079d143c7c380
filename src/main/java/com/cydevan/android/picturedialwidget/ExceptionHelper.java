package com.cydevan.android.picturedialwidget;

import android.app.AlertDialog;
import android.content.Context;
import android.util.Log;
import android.widget.Toast;

/**
 * Reports failures to the log and the user, and shows the refusal dialogs of the configuration
 * screens.
 */
public class ExceptionHelper {

    private static final String TAG = "PictureDialWidget";

    /**
     * Logs the exception with its stack trace and shows its message in a toast.
     */
    public static void handleException(Context context, Exception ex) {
        Log.e(TAG, "" + ex.getMessage(), ex);
        Toast.makeText(context, "" + ex.getMessage(), Toast.LENGTH_LONG).show();
    }

    /**
     * Shows a dialog with the given title and message and an OK button. The context must be an
     * activity.
     */
    public static void handleMessage(Context context, String title, String message) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
