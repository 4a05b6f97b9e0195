/*
 * Five named transition styles: alpha, scale and three slides.
 */
package unnamed;

public enum TransitionStyle {
    ALPHA,
    SCALE,
    SLIDE_FROM_BOTTOM,
    SLIDE_FROM_LEFT,
    SLIDE_FROM_RIGHT,
}
