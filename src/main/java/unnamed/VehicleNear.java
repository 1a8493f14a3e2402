package unnamed;

import java.util.List;

/**
 * A vehicle type offered for booking: its id (vehicleType), name, icon and image paths (under
 * the image URL), and the types grouped under it.
 */
public class VehicleNear {
    private String vehicleType;
    private String displayName;
    private String icon;
    private String is;
    private List<VehicleNear> child;

    public String getVehicleType() {
        return vehicleType;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getIcon() {
        return icon;
    }

    public String getImage() {
        return is;
    }

    public List<VehicleNear> getChild() {
        return child;
    }
}
