/*
 * Builds and shows a new AlertDialog on every call and keeps nothing. Each caller decides in the
 * listener what retrying means.
 */
package dialog;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

/**
 * A plain dialog shown when a request fails: Retry and Cancel each go to the listener.
 */
public final class RetryDialog {

    public interface RetryDialogListener {
        void onRetry();

        void onCancel();
    }

    public static void show(Context context, RetryDialogListener listener) {
        // Not cancelable, so Back and taps outside leave it open; only its two buttons close it,
        // and each calls the listener.
        new AlertDialog.Builder(context)
                .setTitle("Connection problem")
                .setMessage("Could not reach the server. Please check your connection and try again.")
                .setCancelable(false)
                .setPositiveButton("Retry", (dialog, which) -> listener.onRetry())
                .setNegativeButton("Cancel", (dialog, which) -> listener.onCancel())
                .show();
    }
}
