package unnamed;

/**
 * Asks QUpMainActivity to switch its home button: action 0 back arrow, 1 drawer indicator.
 */
public class ActionBarEvent {
    private int action;

    public ActionBarEvent(int action) {
        this.action = action;
    }

    public int getAction() {
        return action;
    }
}
