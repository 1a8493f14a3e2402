package unnamed;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import java.io.Serializable;
import java.util.List;

/**
 * An extra service a booking can take, with its fee in each currency. Compulsory services
 * (serviceType "Compulsory") cannot be turned off.
 */
public class AddService implements Serializable {
    private String serviceId;
    private String serviceName;
    private String serviceType;
    private boolean active;
    private List<Fee> serviceFeeByCurrencies;

    /**
     * The booking request's "services": the ids of the active services.
     */
    public static JsonElement get(List<AddService> services) {
        JsonArray ids = new JsonArray();
        for (AddService service : services) {
            if (service.active)
                ids.add(service.serviceId);
        }
        return ids;
    }

    public String getServiceId() {
        return serviceId;
    }

    public String getServiceName() {
        return serviceName;
    }

    public String getServiceType() {
        return serviceType;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    /**
     * The fee in the given currency, or null when the service has none in it.
     */
    public Fee filterModelByCurrencyISO(String currencyISO) {
        for (Fee fee : serviceFeeByCurrencies) {
            if (fee.currencyISO.equals(currencyISO))
                return fee;
        }
        return null;
    }

    public static class Fee implements Serializable {
        private String currencyISO;
        private double value;

        public double getValue() {
            return value;
        }
    }
}
