/*
 * Connects the retry dialog back to the home fragment. Retry calls fetchBanners again, and cancel
 * does nothing.
 */
package app.home;

import dialog.RetryDialog;

public class BannersRetryListener implements RetryDialog.RetryDialogListener {
    public final HomeFragment homeFragment;

    public BannersRetryListener(HomeFragment homeFragment) {
        this.homeFragment = homeFragment;
    }

    @Override
    public void onRetry() {
        homeFragment.fetchBanners();
    }

    @Override
    public void onCancel() {
    }
}
