/*
 * Holds everything one room-details dialog needs to fetch again, so the same refresh can run once
 * on open and again on every tap of the refresh button. run passes its stored match number, game
 * type, fallback title, fallback status and views, unchanged, to
 * RoomDetailsDialogHelper.runRoomDetailsRefresh, which shows the loading state and queues the
 * request.
 */
package match;

import android.app.Activity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.button.MaterialButton;

public final class RoomDetailsRefreshRunnable implements Runnable {
    public final Activity activity;
    /**
     * Used only when the server's match object lacks matchtitle or status.
     */
    public final String fallbackMatchTitle;
    public final String fallbackStatus;
    public final int gameType;
    public final int matchNo;
    /**
     * These views belong to the dialog's layout. The runnable keeps them only so the helper's
     * state methods can update them.
     */
    public final TextView matchName;
    public final LinearLayout roomDetailsSection;
    public final TextView roomIdText;
    public final TextView passwordText;
    public final ImageView copyRoomId;
    public final ImageView copyPassword;
    public final MaterialButton refreshButton;
    public final ImageView statusIcon;
    public final TextView messageText;

    public RoomDetailsRefreshRunnable(Activity activity, int matchNo, int gameType, String fallbackMatchTitle, String fallbackStatus, TextView matchName, TextView messageText, ImageView statusIcon, LinearLayout roomDetailsSection, TextView roomIdText, TextView passwordText, ImageView copyRoomId, ImageView copyPassword, MaterialButton refreshButton) {
        this.activity = activity;
        this.matchNo = matchNo;
        this.gameType = gameType;
        this.fallbackMatchTitle = fallbackMatchTitle;
        this.fallbackStatus = fallbackStatus;
        this.matchName = matchName;
        this.messageText = messageText;
        this.statusIcon = statusIcon;
        this.roomDetailsSection = roomDetailsSection;
        this.roomIdText = roomIdText;
        this.passwordText = passwordText;
        this.copyRoomId = copyRoomId;
        this.copyPassword = copyPassword;
        this.refreshButton = refreshButton;
    }

    /**
     * Updates views through the helper's loading state, so it must run on the main thread.
     */
    @Override // java.lang.Runnable
    public final void run() {
    RoomDetailsDialogHelper.runRoomDetailsRefresh(this.activity, this.matchNo, this.gameType, this.fallbackMatchTitle, this.fallbackStatus, this.matchName, this.messageText, this.statusIcon, this.roomDetailsSection, this.roomIdText, this.passwordText, this.copyRoomId, this.copyPassword, this.refreshButton);
    }
}
