package unnamed;

public class DeviceSettings {

    /**
     * The BBL company known on this device: whether the passenger's current company is it, and
     * the names of both.
     */
    public static class CorporateInfo {
        private boolean bblCorporate;
        private String currentCorporateName;
        private String bblCorporateName;

        public boolean isBBLCorporate() {
            return bblCorporate;
        }

        public String getCurrentCorporateName() {
            return currentCorporateName;
        }

        public String getBBLCorporateName() {
            return bblCorporateName;
        }
    }
}
