package unnamed;

import java.io.Serializable;

public class GatewayConfig {

    /**
     * How cards are added in the passenger's zone: the payment gateway's public keys (home and
     * cross zone), the zone id, the Adyen mode, and whether cross-zone cards are kept apart.
     */
    public static class ZoneGateway implements Serializable {
        private String publicKey;
        private String publicKeyQUp;
        private String zoneId;
        private String adyen;
        private boolean crossZone;

        public String getPublicKey() {
            return publicKey;
        }

        public String getPublicKeyQUp() {
            return publicKeyQUp;
        }

        public String getZoneId() {
            return zoneId;
        }

        public String getAdyen() {
            return adyen;
        }

        public boolean isCrossZone() {
            return crossZone;
        }
    }
}
