package unnamed;

import java.util.List;

/**
 * Reply to "getVehicleTypes": the vehicle types, extra services, currency and distance unit of the
 * pickup's zone; returnCode other than 1 or no vehicle means the area is not served.
 */
public class VehicleListResponse {
    private int returnCode;
    private List<VehicleNear> response;
    private List<AddService> services;
    private String currencyISO;
    private String distanceUnit;

    public int getReturnCode() {
        return returnCode;
    }

    public List<VehicleNear> getResponse() {
        return response;
    }

    public List<AddService> getServices() {
        return services;
    }

    public String getCurrencyISO() {
        return currencyISO;
    }

    public String getDistanceUnit() {
        return distanceUnit;
    }
}
