/*
 * Holds only the reply's return code, read through one getter.
 */
package unnamed;

/**
 * Reply to "editProfileAddressPax".
 */
public class ProfileAddressEvent {
    private int returnCode;

    public int getReturnCode() {
        return returnCode;
    }
}
