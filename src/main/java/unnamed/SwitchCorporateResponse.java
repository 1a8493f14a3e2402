/*
 * Carries only the return code, which is 0 until set.
 */
package unnamed;

/**
 * Answer of FleetApi.switchToBBLCorporate.
 */
public class SwitchCorporateResponse {
    private int returnCode;

    public int getReturnCode() {
        return returnCode;
    }
}
