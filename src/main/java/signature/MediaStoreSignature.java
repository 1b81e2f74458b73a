/*
 * Cache key built from a media item's MIME type, modification time and orientation. A change in
 * any one of them gives a different key, and equals and hashCode use the same three values.
 */
package signature;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.nio.ByteBuffer;
import java.security.MessageDigest;

import com.bumptech.glide.load.Key;

public class MediaStoreSignature implements Key {
    public final long dateModified;

    @NonNull
    public final String mimeType;
    public final int orientation;

    public MediaStoreSignature(@Nullable String mimeType, long dateModified, int orientation) {
        // A null MIME type is stored as empty, so null and "" give equal keys.
        this.mimeType = mimeType == null ? "" : mimeType;
        this.dateModified = dateModified;
        this.orientation = orientation;
    }

    @Override // com.bumptech.glide.load.Key
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        // Twelve bytes: eight for the long time, then four for the orientation. The MIME text
        // follows in the key charset.
        messageDigest.update(ByteBuffer.allocate(12).putLong(this.dateModified).putInt(this.orientation).array());
        messageDigest.update(this.mimeType.getBytes(CHARSET));
    }

    @Override // java.lang.Object
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        MediaStoreSignature mediaStoreSignature = (MediaStoreSignature) obj;
        if (this.dateModified != mediaStoreSignature.dateModified) {
            return false;
        }
        if (this.orientation != mediaStoreSignature.orientation) {
            return false;
        }
        return this.mimeType.equals(mediaStoreSignature.mimeType);
    }

    @Override // java.lang.Object
    public int hashCode() {
        int hash = this.mimeType.hashCode() * 31;
        // The long time is folded into an int by XOR of its high and low halves, then combined
        // with the multiply-by-31 pattern.
        return ((hash + ((int) (this.dateModified ^ (this.dateModified >>> 32)))) * 31) + this.orientation;
    }
}
