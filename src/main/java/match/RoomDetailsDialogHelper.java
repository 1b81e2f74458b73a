/*
 * Shows a dialog with a match's room id and password, freshly fetched from the server.
 * showRoomDetailsDialog inflates the layout, builds a RoomDetailsRefreshRunnable that holds all
 * the views, binds it to the refresh button and runs it once right after the dialog appears. Each
 * run goes through runRoomDetailsRefresh and startFetchRoomDetails to fetchRoomDetails, which puts
 * the views into a loading state and queues a Volley GET. The response or error handler then moves
 * the same views into one of four states: details, pending, not joined or error. The refresh
 * button is disabled while a request is outstanding and enabled again by the details and error
 * states.
 */
package match;

import v4.AppResources;

import androidx.core.content.ContextCompat;

import network.RequestQueueProvider;
import com.android.volley.toolbox.JsonObjectRequest;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.google.android.material.button.MaterialButton;
import com.velbeto.encryptlib.StringEncryptionUtil;
import com.velbeto.kheladhulabd.Model.NativeUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public final class RoomDetailsDialogHelper {
    public static final String TAG = "RoomDetailsDialogHelper";

    /**
     * Immutable values shown for one refresh. Room id and password are null whenever the server
     * sent nothing usable.
     */
    public static final class RoomDetailsPayload {
        public final String matchTitle;
        public final String password;
        public final String roomId;
        public final String status;

        public RoomDetailsPayload(String matchTitle, String status, String roomId, String password) {
            this.matchTitle = matchTitle;
            this.status = status;
            this.roomId = roomId;
            this.password = password;
        }

        /**
         * Title and status fall back to the caller's values when the keys are absent. Room id and
         * password pass through normalizeOrNull, so "  1234 " becomes "1234", while "", "   " or "
         * NULL " become null.
         */
        public static RoomDetailsPayload fromJson(JSONObject obj, String fallbackMatchTitle, String fallbackStatus) {
            return new RoomDetailsPayload(
                    obj.optString("matchtitle", fallbackMatchTitle),
                    obj.optString("status", fallbackStatus),
                    RoomDetailsDialogHelper.normalizeOrNull(obj.optString("roomid", null)),
                    RoomDetailsDialogHelper.normalizeOrNull(obj.optString("password", null))
            );
        }
    }

    public static void showRoomDetailsDialog(Activity activity, int matchNo, int gameType, String matchTitle, String status) {
        // Returns without showing anything for a null or finishing activity or a negative match
        // number or game type. Zero is accepted.
        if (activity == null || activity.isFinishing() || matchNo < 0 || gameType < 0) {
            return;
        }
        // Inflated with no parent because the dialog, not a view group, hosts the layout.
        View dialogView = LayoutInflater.from(activity).inflate(AppResources.Layout.dialog_room_details, null);
        
        TextView tvRoomDetailsMatchName = dialogView.findViewById(AppResources.Id.tv_room_details_match_name);
        TextView tvRoomDetailsMessage = dialogView.findViewById(AppResources.Id.tv_room_details_message);
        ImageView ivRoomDetailsStatus = dialogView.findViewById(AppResources.Id.iv_room_details_status);
        LinearLayout llRoomDetailsDetails = dialogView.findViewById(AppResources.Id.ll_room_details);
        TextView tvRoomId = dialogView.findViewById(AppResources.Id.tv_room_id);
        TextView tvPassword = dialogView.findViewById(AppResources.Id.tv_room_password);
        ImageView ivCopyRoomId = dialogView.findViewById(AppResources.Id.iv_copy_room_id);
        ImageView ivCopyPassword = dialogView.findViewById(AppResources.Id.iv_copy_password);
        MaterialButton btnRefresh = dialogView.findViewById(AppResources.Id.btn_refresh_room_details);
        MaterialButton btnClose = dialogView.findViewById(AppResources.Id.btn_close_room_details);

        // The caller's title shows at once and is replaced by the server's title once details
        // arrive.
        tvRoomDetailsMatchName.setText(emptyIfNull(matchTitle));
        btnRefresh.setVisibility(View.VISIBLE);

        AlertDialog dialog = new AlertDialog.Builder(activity, AppResources.Style.RoomDetailsDialogTheme)
                .setView(dialogView)
                .create();

        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawableResource(AppResources.Drawable.bg_room_details_dialog);
        }

        // One runnable serves both the first load and every refresh tap, so both paths update the
        // same views with the same arguments.
        final Runnable refreshRunnable = new RoomDetailsRefreshRunnable(activity, matchNo, gameType, matchTitle, status, 
                                                                       tvRoomDetailsMatchName, tvRoomDetailsMessage, ivRoomDetailsStatus, 
                                                                       llRoomDetailsDetails, tvRoomId, tvPassword, ivCopyRoomId, ivCopyPassword, btnRefresh);

        btnRefresh.setOnClickListener(v -> refreshRunnable.run());
        btnClose.setOnClickListener(v -> dialog.dismiss());

        // The dialog is shown before the first run so the loading state is visible, and the fetch
        // starts without waiting for a tap.
        dialog.show();
        refreshRunnable.run();
    }

    /**
     * Forwards its arguments unchanged. It is the entry point the runnable calls.
     */
    public static void runRoomDetailsRefresh(Activity activity, int matchNo, int gameType, String matchTitle, String status, TextView tvName, TextView tvMsg, ImageView ivStatus, LinearLayout llDetails, TextView tvRoomId, TextView tvPassword, ImageView ivCopyRoomId, ImageView ivCopyPassword, MaterialButton btnRefresh) {
        startFetchRoomDetails(activity, matchNo, gameType, matchTitle, status, tvName, tvMsg, ivStatus, llDetails, tvRoomId, tvPassword, ivCopyRoomId, ivCopyPassword, btnRefresh);
    }

    /**
     * Sets the loading state before queuing, which also disables the refresh button until a
     * response or error arrives.
     */
    public static void fetchRoomDetails(Activity activity, int matchNo, int gameType, String matchTitle, String status, 
                                       TextView tvName, TextView tvMsg, ImageView ivStatus, LinearLayout llDetails, 
                                       TextView tvRoomId, TextView tvPassword, ImageView ivCopyRoomId, ImageView ivCopyPassword, 
                                       MaterialButton btnRefresh) {
        showLoadingState(activity, tvMsg, ivStatus, llDetails, btnRefresh);
        
        String websiteUrl = StringEncryptionUtil.decrypt(NativeUtils.getWebsiteURL());
        // For example, matchNo 12 and gameType 3 give the path
        // get_single_match.php?matchno=12&gametype=3 after the decrypted base address.
        String url = websiteUrl + "/get_single_match.php?matchno=" + matchNo + "&gametype=" + gameType;

        // No request body is sent. Volley delivers both callbacks on the main thread, where the
        // view updates below must run.
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, null,
            response -> onRoomDetailsResponse(activity, tvMsg, ivStatus, llDetails, btnRefresh, matchTitle, status, tvName, tvRoomId, tvPassword, ivCopyRoomId, ivCopyPassword, response),
            error -> onRoomDetailsError(activity, tvMsg, ivStatus, llDetails, btnRefresh, error)) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json");
                headers.put("API-Key", StringEncryptionUtil.decrypt(NativeUtils.getApiKey()));
                return headers;
            }
        };

        RequestQueueProvider.getInstance(activity).addToRequestQueue(request);
    }

    public static void onRoomDetailsResponse(Activity activity, TextView tvMsg, ImageView ivStatus, LinearLayout llDetails, MaterialButton btnRefresh,
                                            String fallbackMatchTitle, String fallbackStatus, TextView tvName, TextView tvRoomId, TextView tvPassword, 
                                            ImageView ivCopyRoomId, ImageView ivCopyPassword, JSONObject response) {
        // Skips view updates once the activity is finishing.
        if (activity.isFinishing()) return;

        // The response must carry a "match" object. Without one, the server's "error" text is
        // shown, or a default message if that is absent too.
        JSONObject match = response.optJSONObject("match");
        if (match == null) {
            String error = response.optString("error", "Unable to load room details right now.");
            showErrorState(activity, error, tvMsg, ivStatus, llDetails, btnRefresh);
            return;
        }

        RoomDetailsPayload payload = RoomDetailsPayload.fromJson(match, fallbackMatchTitle, fallbackStatus);
        showRoomDetails(activity, payload, tvName, tvMsg, ivStatus, llDetails, tvRoomId, tvPassword, ivCopyRoomId, ivCopyPassword, btnRefresh);
    }

    /**
     * The Volley error's details are not used. The user always sees the same retry message.
     */
    public static void onRoomDetailsError(Activity activity, TextView tvMsg, ImageView ivStatus, LinearLayout llDetails, MaterialButton btnRefresh, VolleyError error) {
        if (activity.isFinishing()) return;
        showErrorState(activity, "Failed to refresh room details. Please try again.", tvMsg, ivStatus, llDetails, btnRefresh);
    }

    /**
     * Hides the details section so that values from an earlier refresh are not shown while
     * loading.
     */
    public static void showLoadingState(Context context, TextView tvMsg, ImageView ivStatus, LinearLayout llDetails, MaterialButton btnRefresh) {
        llDetails.setVisibility(View.GONE);
        tvMsg.setText("Checking latest room details...");
        ivStatus.setImageResource(AppResources.Drawable.ic_room_details_loading);
        ivStatus.setColorFilter(ContextCompat.getColor(context, android.R.color.holo_blue_dark));
        btnRefresh.setEnabled(false);
        btnRefresh.setText("Refreshing...");
    }

    /**
     * A null message shows as empty text. Refresh is enabled again so the user can retry.
     */
    public static void showErrorState(Context context, String message, TextView tvMsg, ImageView ivStatus, LinearLayout llDetails, MaterialButton btnRefresh) {
        llDetails.setVisibility(View.GONE);
        ivStatus.setImageResource(AppResources.Drawable.ic_room_details_error);
        ivStatus.setColorFilter(ContextCompat.getColor(context, android.R.color.holo_red_dark));
        tvMsg.setText(emptyIfNull(message));
        btnRefresh.setEnabled(true);
        btnRefresh.setText("Refresh");
    }

    /**
     * The status is matched against "Already joined" ignoring case, so a null or any other status
     * takes the not-joined branch. Inside the joined branch, both room id and password must be
     * non-blank to reveal the details. For example, status "already joined" with roomId "1234" and
     * password null shows the pending state.
     */
    public static void showRoomDetails(Context context, RoomDetailsPayload payload, TextView tvName, TextView tvMsg, ImageView ivStatus, LinearLayout llDetails, TextView tvRoomId, TextView tvPassword, ImageView ivCopyRoomId, ImageView ivCopyPassword, MaterialButton btnRefresh) {
        tvName.setText(emptyIfNull(payload.matchTitle));
        btnRefresh.setEnabled(true);
        btnRefresh.setText("Refresh");

        boolean hasDetails = !isBlank(payload.roomId) && !isBlank(payload.password);
        if ("Already joined".equalsIgnoreCase(payload.status)) {
            if (hasDetails) {
                ivStatus.setImageResource(AppResources.Drawable.ic_room_details_available);
                ivStatus.setColorFilter(ContextCompat.getColor(context, android.R.color.holo_green_dark));
                tvMsg.setText("Room details are now available:");
                llDetails.setVisibility(View.VISIBLE);
                tvRoomId.setText(payload.roomId);
                tvPassword.setText(payload.password);
                // Each successful refresh replaces the copy listeners, so they copy the values
                // from that refresh.
                ivCopyRoomId.setOnClickListener(v -> onCopyRoomIdClick(context, payload, v));
                ivCopyPassword.setOnClickListener(v -> onCopyPasswordClick(context, payload, v));
            } else {
                ivStatus.setImageResource(AppResources.Drawable.ic_room_details_pending);
                ivStatus.setColorFilter(ContextCompat.getColor(context, android.R.color.holo_orange_dark));
                tvMsg.setText("\u09ae\u09cd\u09af\u09be\u099a \u09b6\u09c1\u09b0\u09c1 \u09b9\u0993\u09af\u09bc\u09be\u09b0 \u09e8 \u09a5\u09c7\u0995\u09c7 \u09ea \u09ae\u09bf\u09a8\u09bf\u099f \u0986\u0997\u09c7 \u0995\u09be\u09b8\u09cd\u099f\u09ae\u09c7\u09b0 \u0986\u0987\u09a1\u09bf \u09aa\u09be\u09b8\u0993\u09af\u09bc\u09be\u09b0\u09cd\u09a1 \u09aa\u09be\u09ac\u09c7\u09a8");
                llDetails.setVisibility(View.GONE);
            }
        } else {
            ivStatus.setImageResource(AppResources.Drawable.ic_room_details_not_joined);
            ivStatus.setColorFilter(ContextCompat.getColor(context, android.R.color.holo_red_dark));
            tvMsg.setText("\u0986\u09aa\u09a8\u09bf \u098f\u0987 \u09ae\u09cd\u09af\u09be\u099a\u09c7 \u099c\u09af\u09bc\u09c7\u09a8 \u0995\u09b0\u09c7\u09a8\u09a8\u09bf");
            llDetails.setVisibility(View.GONE);
        }
    }

    public static void onCopyRoomIdClick(Context context, RoomDetailsPayload payload, View v) {
        copyToClipboard(context, "Room ID", payload.roomId);
        // The toast shows even when copyToClipboard found no clipboard service and returned early.
        Toast.makeText(context, "Room ID copied!", Toast.LENGTH_SHORT).show();
    }

    public static void onCopyPasswordClick(Context context, RoomDetailsPayload payload, View v) {
        copyToClipboard(context, "Password", payload.password);
        Toast.makeText(context, "Password copied!", Toast.LENGTH_SHORT).show();
    }

    public static void copyToClipboard(Context context, String label, String text) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard == null) return;
        ClipData clip = ClipData.newPlainText(label, text);
        clipboard.setPrimaryClip(clip);
    }

    /**
     * Delegates to trimToNull, which also treats the literal text "null" in any case as missing.
     */
    public static String normalizeOrNull(String value) {
        return trimToNull(value);
    }

    public static String trimToNull(String value) {
        if (value == null) return null;
        String trimmed = value.trim();
        return (trimmed.isEmpty() || "null".equalsIgnoreCase(trimmed)) ? null : trimmed;
    }

    public static String emptyIfNull(String value) {
        return value != null ? value : "";
    }

    /**
     * Unlike trimToNull, this does not treat the text "null" as blank. The payload values it
     * checks have already been normalized by trimToNull.
     */
    public static boolean isBlank(String value) {
        return value == null || value.trim().isEmpty();
    }

    /**
     * Forwards its arguments unchanged to fetchRoomDetails.
     */
    public static void startFetchRoomDetails(Activity activity, int matchNo, int gameType, String matchTitle, String status, TextView tvName, TextView tvMsg, ImageView ivStatus, LinearLayout llDetails, TextView tvRoomId, TextView tvPassword, ImageView ivCopyRoomId, ImageView ivCopyPassword, MaterialButton btnRefresh) {
        fetchRoomDetails(activity, matchNo, gameType, matchTitle, status, tvName, tvMsg, ivStatus, llDetails, tvRoomId, tvPassword, ivCopyRoomId, ivCopyPassword, btnRefresh);
    }

}
