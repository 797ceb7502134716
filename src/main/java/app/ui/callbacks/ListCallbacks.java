package app.ui.callbacks;

/**
 * Marks a screen that hosts an app list.
 */
public interface ListCallbacks {
}
