/*
 * Gives a Glide cache key tied to the installed app's version code. obtain looks the key up by
 * package name in a shared concurrent map and builds it with createSignature on first use.
 * clearCache empties the map so the next call builds the key again.
 */
package signature;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import com.bumptech.glide.load.Key;

public final class AppVersionSignature {
    public static final String TAG = "AppVersionSignature";
    public static final ConcurrentMap<String, Key> signatureCache = new ConcurrentHashMap();

    @NonNull
    public static Key obtain(@NonNull Context context) {
        String packageName = context.getPackageName();
        Key signature = signatureCache.get(packageName);
        if (signature == null) {
            signature = createSignature(context);
            // When two threads build a key at once, putIfAbsent keeps the first stored one and
            // both callers return it.
            Key existing = signatureCache.putIfAbsent(packageName, signature);
            if (existing != null) {
                signature = existing;
            }
        }
        return signature;
    }

    @NonNull
    public static Key createSignature(@NonNull Context context) {
        // For version code 42 this yields an ObjectKey wrapping the text "42".
        return new ObjectKey(getVersionCode(getPackageInfo(context)));
    }

    @Nullable
    private static PackageInfo getPackageInfo(@NonNull Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    @NonNull
    private static String getVersionCode(@Nullable PackageInfo packageInfo) {
        if (packageInfo != null) {
            return String.valueOf(packageInfo.versionCode);
        }
        // Without package info, a random UUID makes a key unlike any version key. obtain caches
        // it, so it stays until clearCache.
        return UUID.randomUUID().toString();
    }

    @VisibleForTesting
    public static void clearCache() {
        signatureCache.clear();
    }
}
