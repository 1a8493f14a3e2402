/*
 * Carries one flag, read through isOK and false until set.
 */
package unnamed;

/**
 * Reply to "updateShareLocation".
 */
public class ShareLocationEvent {
    private boolean ok;

    public boolean isOK() {
        return ok;
    }
}
