package unnamed;

/**
 * Work that BaseActivity.runOnReady runs once the activity is ready.
 */
public interface ReadyCallback {
    void call();
}
