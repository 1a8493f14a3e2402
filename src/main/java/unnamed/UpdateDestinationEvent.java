/*
 * Carries just the return code, which is 0 until filled.
 */
package unnamed;

/**
 * Reply to "updateDestinationPsg".
 */
public class UpdateDestinationEvent {
    private int returnCode;

    public int getReturnCode() {
        return returnCode;
    }
}
