/*
 * Checks the app's Glide signature keys and its ShapeAppearanceDrawable under Robolectric. Key
 * tests feed each key into a SHA-256 digest and compare it with a digest of the expected bytes,
 * which pins down both the content and its order; equality and hash checks show which fields tell
 * requests apart. Drawable tests swap in a counting inner drawable and inspect the shared state
 * object to show when drawing happens and when copies stop sharing state.
 */
package com.velbeto.kheladhulabd;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Rect;

import com.bumptech.glide.load.Key;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.material.shape.MaterialShapeDrawable;
import com.google.android.material.shape.ShapeAppearanceModel;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import shape.ShapeAppearanceDrawable;
import signature.AppVersionSignature;
import signature.AppVersionUiModeKey;
import signature.EmptySignature;
import signature.MediaStoreSignature;
import signature.ObjectKey;

@RunWith(RobolectricTestRunner.class)
public class LibraryPiecesTest {

    /**
     * Hashes exactly the bytes the key writes for Glide's disk cache key, so two keys can be
     * compared as arrays.
     */
    private static byte[] digest(Key key) throws Exception {
        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        key.updateDiskCacheKey(digest);
        return digest.digest();
    }

    /**
     * Hashes the parts in the order given; with no parts it gives the digest of empty input.
     */
    private static byte[] sha256(byte[]... parts) throws Exception {
        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        for (byte[] part : parts) {
            digest.update(part);
        }
        return digest.digest();
    }

    // ---------- signatures ----------

    @Test
    public void glideTellsRequestsApartBySignature() {
        // RequestOptions equality includes the signature, so a change to the date alone makes two
        // requests differ.
        RequestOptions photo = new RequestOptions().signature(new MediaStoreSignature("image/png", 1000L, 90));
        assertEquals(photo, new RequestOptions().signature(new MediaStoreSignature("image/png", 1000L, 90)));
        assertNotEquals(photo, new RequestOptions().signature(new MediaStoreSignature("image/png", 2000L, 90)));
        assertEquals(new RequestOptions().signature(new ObjectKey("v7")), new RequestOptions().signature(new ObjectKey("v7")));
    }

    @Test
    public void objectAndEmptyKeysDigestTheirText() throws Exception {
        // The key writes its object's text as UTF-8 bytes.
        assertArrayEquals(sha256("v7".getBytes(StandardCharsets.UTF_8)), digest(new ObjectKey("v7")));
        assertEquals(new ObjectKey(7), new ObjectKey(7));
        assertEquals(new ObjectKey(7).hashCode(), new ObjectKey(7).hashCode());
        // Equality follows the wrapped object, so the Integer 7 and the String "7" give different
        // keys.
        assertNotEquals(new ObjectKey(7), new ObjectKey("7"));
        // The empty signature writes no bytes at all.
        assertArrayEquals(sha256(), digest(EmptySignature.getInstance()));
    }

    @Test
    public void mediaStoreSignatureDigestsDateOrientationThenMime() throws Exception {
        // Twelve bytes: the date as an 8-byte long, then the orientation as a 4-byte int,
        // big-endian by ByteBuffer's default, followed by the MIME type's UTF-8 bytes.
        byte[] head = ByteBuffer.allocate(12).putLong(1234L).putInt(90).array();
        assertArrayEquals(sha256(head, "image/jpeg".getBytes(StandardCharsets.UTF_8)),
                digest(new MediaStoreSignature("image/jpeg", 1234L, 90)));
        // A null MIME type counts as equal to an empty one, in both equals and hashCode.
        assertEquals(new MediaStoreSignature(null, 1L, 0), new MediaStoreSignature("", 1L, 0));
        assertEquals(new MediaStoreSignature(null, 1L, 0).hashCode(), new MediaStoreSignature("", 1L, 0).hashCode());
        // Orientation takes part in equality: 0 and 180 give different keys.
        assertNotEquals(new MediaStoreSignature("", 1L, 0), new MediaStoreSignature("", 1L, 180));
    }

    @Test
    public void appVersionKeyIsCachedPerPackageUntilCleared() {
        AppVersionSignature.clearCache();
        Key first = AppVersionSignature.obtain(RuntimeEnvironment.getApplication());
        // Under Robolectric the version key for this package wraps the text "1".
        assertEquals(new ObjectKey("1"), first);
        // A second obtain returns the cached instance; only clearCache makes the next obtain build
        // a new one.
        assertSame(first, AppVersionSignature.obtain(RuntimeEnvironment.getApplication()));
        AppVersionSignature.clearCache();
        assertNotSame(first, AppVersionSignature.obtain(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void uiModeKeyKeepsOnlyTheNightBits() throws Exception {
        RuntimeEnvironment.setQualifiers("+night");
        AppVersionUiModeKey night = (AppVersionUiModeKey) AppVersionUiModeKey.create(RuntimeEnvironment.getApplication());
        // Only the night field of uiMode is kept, UI_MODE_NIGHT_YES (0x20), so the digest is the
        // version key's "1" followed by that int as four big-endian bytes.
        assertEquals(Configuration.UI_MODE_NIGHT_YES, night.uiMode);
        Key version = AppVersionSignature.obtain(RuntimeEnvironment.getApplication());
        assertEquals(night, new AppVersionUiModeKey(Configuration.UI_MODE_NIGHT_YES, version));
        assertNotEquals(night, new AppVersionUiModeKey(Configuration.UI_MODE_NIGHT_NO, version));
        assertArrayEquals(sha256("1".getBytes(StandardCharsets.UTF_8), new byte[]{0, 0, 0, 0x20}), digest(night));
    }

    // ---------- ShapeAppearanceDrawable ----------

    private static final ShapeAppearanceModel ROUNDED = ShapeAppearanceModel.builder().setAllCornerSizes(8f).build();

    @Test
    public void shapeIsDrawnOnlyAfterAnEnabledAndPressedState() {
        ShapeAppearanceDrawable drawable = new ShapeAppearanceDrawable(ROUNDED);
        int[] draws = new int[1];
        // The inner drawable is replaced by one that only counts draw calls, which shows whether
        // the outer drawable forwards draw.
        drawable.state.drawable = new MaterialShapeDrawable(ROUNDED) {
            @Override
            public void draw(Canvas canvas) {
                draws[0]++;
            }
        };
        Canvas canvas = new Canvas();

        // Enabled alone draws nothing.
        drawable.setState(new int[]{android.R.attr.state_enabled});
        drawable.draw(canvas);
        assertEquals(0, draws[0]);

        // setState reports a change, and with enabled and pressed both set, the draw reaches the
        // inner drawable once.
        assertTrue(drawable.setState(new int[]{android.R.attr.state_enabled, android.R.attr.state_pressed}));
        drawable.draw(canvas);
        assertEquals(1, draws[0]);

        // Pressed without enabled draws nothing again, so the count stays at one.
        drawable.setState(new int[]{android.R.attr.state_pressed});
        drawable.draw(canvas);
        assertEquals(1, draws[0]);
    }

    @Test
    public void shapeDrawableForwardsToItsInnerDrawable() {
        ShapeAppearanceDrawable drawable = new ShapeAppearanceDrawable(ROUNDED);
        // Bounds and tint set on the outer drawable land on the inner one, and a new shape model
        // replaces the old one.
        drawable.setBounds(new Rect(0, 0, 40, 20));
        drawable.setTint(0xFF00897B);
        ShapeAppearanceModel square = ShapeAppearanceModel.builder().build();
        drawable.setShapeAppearanceModel(square);
        assertEquals(new Rect(0, 0, 40, 20), drawable.state.drawable.getBounds());
        assertEquals(0xFF00897B, drawable.state.drawable.getTintList().getDefaultColor());
        assertSame(square, drawable.getShapeAppearanceModel());
    }

    @Test
    public void copiesNoLongerShareTheInnerDrawableOrItsState() {
        int[] pressed = {android.R.attr.state_enabled, android.R.attr.state_pressed};
        ShapeAppearanceDrawable original = new ShapeAppearanceDrawable(ROUNDED);
        // newDrawable gives the copy its own inner drawable, so the bounds and pressed state set
        // on the copy leave the original's drawable empty and not stateful.
        ShapeAppearanceDrawable copy = (ShapeAppearanceDrawable) original.getConstantState().newDrawable();
        copy.setBounds(0, 0, 10, 10);
        copy.setState(pressed);
        assertNotSame(original.state.drawable, copy.state.drawable);
        assertTrue(original.state.drawable.getBounds().isEmpty());
        assertFalse(original.state.stateful);

        // Built on the original's state object, this drawable shares it until mutate, which
        // returns the same drawable but detaches the state, so later changes stay out of the
        // original.
        ShapeAppearanceDrawable sharing = new ShapeAppearanceDrawable(original.state);
        assertSame(sharing, sharing.mutate());
        sharing.setBounds(0, 0, 30, 30);
        sharing.setState(pressed);
        assertTrue(original.state.drawable.getBounds().isEmpty());
        assertFalse(original.state.stateful);
        assertTrue(sharing.state.stateful);
    }
}
