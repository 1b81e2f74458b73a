/*
 * Connects the retry dialog to the home fragment's notice. Retry reloads it through
 * HomeFragment.requestNotice, and cancel writes the default welcome text when the notice view
 * exists.
 */
package app.home;

import dialog.RetryDialog;

public class NoticeRetryListener implements RetryDialog.RetryDialogListener {
    public final HomeFragment homeFragment;

    public NoticeRetryListener(HomeFragment homeFragment) {
        this.homeFragment = homeFragment;
    }

    @Override
    public void onRetry() {
        HomeFragment.requestNotice(homeFragment);
    }

    @Override
    public void onCancel() {
        // Set default notice text if user cancels retry
        if (homeFragment.noticeText != null) {
            homeFragment.noticeText.setText("Welcome to Arena Hub - Stay tuned for updates!");
        }
    }
}
