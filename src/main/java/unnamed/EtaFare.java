package unnamed;

/**
 * Answer of FleetApi.getETA for a changed destination: the new estimate, and whether the fare is
 * already final.
 */
public class EtaFare {
    private boolean actualFare;
    private Estimate eta;

    public boolean isActualFare() {
        return actualFare;
    }

    public Estimate getEta() {
        return eta;
    }

    public static class Estimate {
        private Eta etaModel;

        public Eta getETAModel() {
            return etaModel;
        }
    }
}
