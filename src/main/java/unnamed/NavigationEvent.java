package unnamed;

import java.io.Serializable;

/**
 * The screen QUpMainActivity shows, posted on the bus or put as its "event" extra: action 1 inbox
 * (model an InboxMessage), 2 my bookings (model a Boolean, true for reservations), 3 new booking,
 * 4 receipts.
 */
public class NavigationEvent implements Serializable {
    private int action;
    private Object model;

    public NavigationEvent(int action) {
        this.action = action;
    }

    public NavigationEvent(int action, Object model) {
        this.action = action;
        this.model = model;
    }

    public int getAction() {
        return action;
    }

    public Object getModel() {
        return model;
    }
}
