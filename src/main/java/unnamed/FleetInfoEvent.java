package unnamed;

import com.google.gson.JsonElement;

/**
 * Reply to "getFleetInfo": the ETA time factor, the driver icon path, the masked phone numbers
 * (a JSON array) and whether the destination may be edited.
 */
public class FleetInfoEvent {
    private float ft;
    private String iconOnMap;
    private JsonElement maskedPhoneNumber;
    private boolean editDestination;

    public float getTimeFactor() {
        return ft;
    }

    public String getIconOnMap() {
        return iconOnMap;
    }

    public JsonElement getMaskedPhoneNumber() {
        return maskedPhoneNumber;
    }

    public boolean isEditDestination() {
        return editDestination;
    }
}
