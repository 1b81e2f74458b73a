/*
 * Wraps a MaterialShapeDrawable and draws it only while the stateful flag, refreshed by
 * StateUtils.isStateful on each state change, is set. Bounds, view state, alpha, tint, color
 * filter and shape are all forwarded to the wrapped drawable. The wrapped drawable and the flag
 * live in a ConstantState that can be shared, and mutate gives an instance its own copy.
 */
package shape;

import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import androidx.annotation.RestrictTo;

import androidx.core.graphics.drawable.TintAwareDrawable;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.shape.MaterialShapeDrawable;
import com.google.android.material.shape.ShapeAppearanceModel;
import com.google.android.material.shape.Shapeable;

@RestrictTo({RestrictTo.Scope.LIBRARY_GROUP})
public class ShapeAppearanceDrawable extends Drawable implements Shapeable, TintAwareDrawable {
    // Shared with any drawable built from the same constant state until mutate replaces it.
    public ShapeAppearanceDrawableState state;

    public ShapeAppearanceDrawable(ShapeAppearanceModel shapeAppearanceModel) {
        // Starts with the flag false, so nothing is drawn until a state change sets it.
        this(new ShapeAppearanceDrawableState(new MaterialShapeDrawable(shapeAppearanceModel)));
    }

    public ShapeAppearanceDrawable(ShapeAppearanceDrawableState state) {
        this.state = state;
    }

    @Override // android.graphics.drawable.Drawable
    @NonNull
    public ShapeAppearanceDrawable mutate() {
        // Replaces the shared state with a copy that holds a new wrapped drawable built from the
        // old one's constant state. Later changes on this instance therefore stay off the others.
        this.state = new ShapeAppearanceDrawableState(this.state);
        return this;
    }

    @Override // android.graphics.drawable.Drawable
    public boolean isStateful() {
        // Always true, so the framework passes every state change to onStateChange, which keeps
        // the flag current.
        return true;
    }

    @Override // android.graphics.drawable.Drawable
    public void onBoundsChange(@NonNull Rect rect) {
        super.onBoundsChange(rect);
        // Keeps the wrapped drawable's bounds equal to this one's, since draw hands the canvas
        // straight to it.
        this.state.drawable.setBounds(rect);
    }

    @Override // android.graphics.drawable.Drawable
    public boolean onStateChange(@NonNull int[] states) {
        boolean changed = super.onStateChange(states);
        if (this.state.drawable.setState(states)) {
            changed = true;
        }
        boolean stateful = StateUtils.isStateful(states);
        if (this.state.stateful != stateful) {
            this.state.stateful = stateful;
            return true;
        }
        return changed;
    }

    @Override // android.graphics.drawable.Drawable
    public void draw(@NonNull Canvas canvas) {
        // With the flag false this draws nothing, although tint and bounds are still kept up to
        // date.
        if (this.state.stateful) {
            this.state.drawable.draw(canvas);
        }
    }

    @Override // android.graphics.drawable.Drawable
    public void setAlpha(int alpha) {
        this.state.drawable.setAlpha(alpha);
    }

    @Override // android.graphics.drawable.Drawable
    public void setTint(@ColorInt int tintColor) {
        this.state.drawable.setTint(tintColor);
    }

    @Override // android.graphics.drawable.Drawable
    public void setTintList(@Nullable ColorStateList colorStateList) {
        this.state.drawable.setTintList(colorStateList);
    }

    @Override // android.graphics.drawable.Drawable
    public void setTintMode(@Nullable PorterDuff.Mode mode) {
        this.state.drawable.setTintMode(mode);
    }

    @Override // android.graphics.drawable.Drawable
    public int getOpacity() {
        return this.state.drawable.getOpacity();
    }

    @Override // android.graphics.drawable.Drawable
    public void setColorFilter(@Nullable ColorFilter colorFilter) {
        this.state.drawable.setColorFilter(colorFilter);
    }

    @Override // com.google.android.material.shape.Shapeable
    public void setShapeAppearanceModel(@NonNull ShapeAppearanceModel shapeAppearanceModel) {
        this.state.drawable.setShapeAppearanceModel(shapeAppearanceModel);
    }

    @Override // com.google.android.material.shape.Shapeable
    @NonNull
    public ShapeAppearanceModel getShapeAppearanceModel() {
        return this.state.drawable.getShapeAppearanceModel();
    }

    @Override // android.graphics.drawable.Drawable
    @Nullable
    public Drawable.ConstantState getConstantState() {
        // Returns the live state. newDrawable then builds a drawable with its own copied state.
        return this.state;
    }

    public static final class ShapeAppearanceDrawableState extends Drawable.ConstantState {

        @NonNull
        public MaterialShapeDrawable drawable;
        public boolean stateful;

        public ShapeAppearanceDrawableState(@NonNull ShapeAppearanceDrawableState shapeAppearanceDrawableState) {
            // Assumes the wrapped drawable's constant state builds a MaterialShapeDrawable.
            // Otherwise the cast throws.
            this.drawable = (MaterialShapeDrawable) shapeAppearanceDrawableState.drawable.getConstantState().newDrawable();
            this.stateful = shapeAppearanceDrawableState.stateful;
        }

        public ShapeAppearanceDrawableState(MaterialShapeDrawable materialShapeDrawable) {
            this.drawable = materialShapeDrawable;
            this.stateful = false;
        }

        @Override // android.graphics.drawable.Drawable.ConstantState
        public int getChangingConfigurations() {
            // Zero reports no configuration changes this state depends on.
            return 0;
        }

        @Override // android.graphics.drawable.Drawable.ConstantState
        @NonNull
        public ShapeAppearanceDrawable newDrawable() {
            return new ShapeAppearanceDrawable(new ShapeAppearanceDrawableState(this));
        }
    }
}
