/*
 * Combines the app-version key with the night-mode part of the configuration, so cached entries
 * differ between light and dark mode and across app versions. create reads both values from the
 * context, and equality, hash and the disk digest all use both of them.
 */
package signature;

import android.content.Context;
import android.content.res.Configuration;

import androidx.annotation.NonNull;

import java.nio.ByteBuffer;
import java.security.MessageDigest;

import com.bumptech.glide.load.Key;
import com.bumptech.glide.util.Util;

public final class AppVersionUiModeKey implements Key {
    public final int uiMode;
    public final Key signature;

    public AppVersionUiModeKey(int uiMode, Key signature) {
        this.uiMode = uiMode;
        this.signature = signature;
    }

    @NonNull
    public static Key create(@NonNull Context context) {
        Key appVersionSignature = AppVersionSignature.obtain(context);
        // Only the night-mode bits are kept, so other uiMode bits, such as the device type, never
        // change the key.
        int uiMode = context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        return new AppVersionUiModeKey(uiMode, appVersionSignature);
    }

    @Override // com.bumptech.glide.load.Key
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        this.signature.updateDiskCacheKey(messageDigest);
        // The signature's bytes come first, then the mode as four big-endian bytes. Changing this
        // order changes every disk key.
        messageDigest.update(ByteBuffer.allocate(4).putInt(this.uiMode).array());
    }

    @Override // java.lang.Object
    public boolean equals(Object obj) {
        if (!(obj instanceof AppVersionUiModeKey)) {
            return false;
        }
        AppVersionUiModeKey appVersionUiModeKey = (AppVersionUiModeKey) obj;
        // Two keys match only when both the night-mode bits and the version signature match.
        return this.uiMode == appVersionUiModeKey.uiMode && this.signature.equals(appVersionUiModeKey.signature);
    }

    @Override // java.lang.Object
    public int hashCode() {
        // Built from the same two values equals compares, so equal keys hash alike.
        return Util.hashCode(this.signature, this.uiMode);
    }
}
