package unnamed;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * A payment method of the fleet: its gateway and what the card form asks for.
 */
public class PaymentMethod {
    /**
     * Fleets (as DeviceDbHelper.getFleetId, the fleet code) whose card numbers the server checks for
     * UnionPay (FleetApi.checkUnion): this build's fleet.
     */
    public static final Set<String> FLEET_BINCHECK = new HashSet<>(Collections.singletonList("xcar"));

    private String gateway;
    private boolean zipCodeShow;
    private boolean requireEmail;
    private boolean requireName;
    private boolean bankVerification;

    public String getGateway() {
        return gateway;
    }

    public boolean isZipCodeShow() {
        return zipCodeShow;
    }

    public boolean isRequireEmail() {
        return requireEmail;
    }

    public boolean isRequireName() {
        return requireName;
    }

    public boolean isBankVerification() {
        return bankVerification;
    }
}
