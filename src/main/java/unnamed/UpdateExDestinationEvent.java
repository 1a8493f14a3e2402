/*
 * Carries only a return code, which defaults to 0 until set.
 */
package unnamed;

/**
 * Reply to "updateExtraDestinationPsg".
 */
public class UpdateExDestinationEvent {
    private int returnCode;

    public int getReturnCode() {
        return returnCode;
    }
}
