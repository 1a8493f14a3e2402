/*
 * Holds only the reply's return code, read through one getter.
 */
package unnamed;

/**
 * Reply to "sendMailApp".
 */
public class SendMailEvent {
    private int returnCode;

    public int getReturnCode() {
        return returnCode;
    }
}
