/*
 * Carries a single integer return code, which stays 0 unless the reply sets it.
 */
package unnamed;

/**
 * Reply to "editNoteBooking".
 */
public class EditNoteEvent {
    private int returnCode;

    public int getReturnCode() {
        return returnCode;
    }
}
