package unnamed;

import java.io.Serializable;

/**
 * An extra service charged on a receipt; type "Compulsory" for one the passenger could not refuse.
 */
public class ServiceItem implements Serializable {
    private String name;
    private double fee;
    private String type;

    public String getName() {
        return name;
    }

    public double getFee() {
        return fee;
    }

    public String getType() {
        return type;
    }
}
