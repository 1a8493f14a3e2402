/*
 * Read-only holder of an id, a display name and a double value; Serializable, so it can be put
 * into a Bundle.
 */
package unnamed;

import java.io.Serializable;

/**
 * A named price, e.g. a package rate.
 */
public class PriceItem implements Serializable {
    private String id;
    private String name;
    private double value;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public double getValue() {
        return value;
    }
}
