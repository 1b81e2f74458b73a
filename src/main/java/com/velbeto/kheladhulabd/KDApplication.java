/*
 * Application entry point that sets up OneSignal push notifications at process start and reports
 * when a OneSignal id becomes available. onCreate calls initOneSignal, which silences logging,
 * initializes with the app id and registers observers. The user-state and push-subscription
 * observers both end in notifyPlayerIdAvailable, which forwards to a single optional listener.
 */
package com.velbeto.kheladhulabd;

import android.app.Application;

import com.onesignal.OneSignal;
import com.onesignal.debug.LogLevel;
import com.onesignal.notifications.INotificationClickEvent;
import com.onesignal.notifications.INotificationWillDisplayEvent;
import com.onesignal.user.state.UserChangedState;
import com.onesignal.user.subscriptions.PushSubscriptionChangedState;

public class KDApplication extends Application {
    public static final String TAG = "KFFApplication";
    public static final String ONESIGNAL_APP_ID = "YOUR_ONESIGNAL_APP_ID";

    /**
     * Only one listener is kept: setPlayerIdListener replaces it, and setting null stops the
     * calls.
     */
    public PlayerIdListener playerIdListener;

    public interface PlayerIdListener {
        void onPlayerIdAvailable();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        initOneSignal();
    }

    public final void initOneSignal() {
        // Disable OneSignal logging.
        OneSignal.getDebug().setLogLevel(LogLevel.NONE);

        // Initialize with the OneSignal App ID
        OneSignal.initWithContext(this, ONESIGNAL_APP_ID);

        // Observe changes to user state (includes subscription)
        OneSignal.getUser().addObserver(state -> onUserStateChanged(state));

        // Observe changes to notification permission
        OneSignal.getNotifications().addPermissionObserver(granted -> onPermissionStateChanged(granted));

        // Add lifecycle listener
        OneSignal.getNotifications().addForegroundLifecycleListener(event -> onNotificationWillDisplay(event));

        OneSignal.getNotifications().addClickListener(event -> onNotificationClicked(event));

        // Observe changes to push subscription state
        OneSignal.getUser().getPushSubscription().addObserver(state -> onPushSubscriptionChanged(state));
    }

    // User state changed
    public final void onUserStateChanged(UserChangedState state) {
        String onesignalId = state.getCurrent().getOnesignalId();
        // Null or empty ids are ignored. This observer and the subscription observer can each
        // fire, so the listener may be called more than once.
        if (onesignalId != null && !onesignalId.isEmpty()) {
            // Notify that we now have a player ID
            notifyPlayerIdAvailable();
        }
    }

    // Push subscription changed
    public final void onPushSubscriptionChanged(PushSubscriptionChangedState state) {
        String currentId = state.getCurrent().getId();

        if (currentId != null && !currentId.isEmpty()) {
            // Notify that we now have a player ID
            notifyPlayerIdAvailable();
        }
    }

    // Notify that player ID is available
    public final void notifyPlayerIdAvailable() {
        // No call is made until a listener is set, and events that arrived earlier are not
        // replayed.
        if (playerIdListener != null) {
            playerIdListener.onPlayerIdAvailable();
        }
    }

    // Permission state changed
    public static void onPermissionStateChanged(boolean granted) {
    }

    // Notification received in foreground
    public static void onNotificationWillDisplay(INotificationWillDisplayEvent event) {
    }

    // Notification clicked
    public static void onNotificationClicked(INotificationClickEvent event) {
    }

    // Set listener for player ID availability
    public void setPlayerIdListener(PlayerIdListener listener) {
        this.playerIdListener = listener;
    }
}
