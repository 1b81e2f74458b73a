/*
 * Scans an Android drawable state array in one pass, tracking whether it is enabled and whether
 * the user is touching, focusing or hovering on it.
 */
package shape;

/**
 * Decides from a state set whether ShapeAppearanceDrawable draws its shape.
 */
public final class StateUtils {

    /** True when the state set is enabled and also pressed, focused or hovered. */
    public static boolean isStateful(int[] states) {
        boolean enabled = false;
        boolean interacted = false;
        // Order does not matter and duplicates are harmless. For example, {state_pressed,
        // state_enabled} gives true, {state_enabled} alone gives false, and an empty array gives
        // false.
        for (int state : states) {
            if (state == android.R.attr.state_enabled) {
                enabled = true;
            } else if (state == android.R.attr.state_pressed
                    || state == android.R.attr.state_focused
                    || state == android.R.attr.state_hovered) {
                interacted = true;
            }
        }
        return enabled && interacted;
    }
}
