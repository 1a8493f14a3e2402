/*
 * Holds the return code alone, which stays 0 until set.
 */
package unnamed;

/**
 * Reply to "switchProvider".
 */
public class SwitchProviderResponse {
    private int returnCode;

    public int getReturnCode() {
        return returnCode;
    }
}
