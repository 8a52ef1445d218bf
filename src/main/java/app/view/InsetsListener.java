package app.view;

/**
 * A listener for window insets that also gets the view's padding from before any insets.
 */
public interface InsetsListener {
}
