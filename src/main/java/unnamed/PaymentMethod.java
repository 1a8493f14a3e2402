package unnamed;

import java.util.HashSet;
import java.util.Set;

/**
 * A payment method of the fleet: its gateway and what the card form asks for.
 */
public class PaymentMethod {
    /**
     * Fleets whose card numbers the server checks for UnionPay (FleetApi.checkUnion).
     */
    public static final Set<String> FLEET_BINCHECK = new HashSet<>();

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
