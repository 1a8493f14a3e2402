/*
 * Holds the company record and a nested passenger record whose corporateId names the company. Both
 * are read-only here and stay null until filled in.
 */
package unnamed;

/**
 * Answer of FleetApi.getTravelerInfo and registerTraveler: the passenger's company.
 */
public class TravelerInfoResponse {
    private CorporateInfo corporateInfo;
    private PassengerInfo passengerInfo;

    public CorporateInfo getCorporateInfo() {
        return corporateInfo;
    }

    public PassengerInfo getPassengerInfo() {
        return passengerInfo;
    }

    public static class PassengerInfo {
        private String corporateId;

        public String getCorporateId() {
            return corporateId;
        }
    }
}
