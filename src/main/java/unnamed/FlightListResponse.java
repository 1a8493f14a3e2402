package unnamed;

import java.util.List;

/**
 * Reply to "searchFlight": the flights found for a flight number.
 */
public class FlightListResponse {
    private int returnCode;
    private List<Airline.FlightInfo> response;

    public int getReturnCode() {
        return returnCode;
    }

    public List<Airline.FlightInfo> getResponse() {
        return response;
    }
}
