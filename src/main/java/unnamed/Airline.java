/*
 * Holds a single flight's details as a serializable value inside an otherwise empty Airline class.
 * Only getters are provided, and no constructor or setter in it writes the fields.
 */
package unnamed;

import java.io.Serializable;

public class Airline {

    /**
     * A flight the passenger can be met from or taken to; sent in the booking's
     * moreInfo.flightInfo.
     */
    public static class FlightInfo implements Serializable {
        private String iataShow;
        private String originIata;
        private String origin;
        private String destinationIata;
        private String destination;
        /**
         * The departure time is kept as a plain string and never parsed here, so its format is
         * whatever the source supplies.
         */
        private String departureTime;

        public String getIATAShow() {
            return iataShow;
        }

        public String getOriginIata() {
            return originIata;
        }

        public String getOrigin() {
            return origin;
        }

        public String getDestinationIata() {
            return destinationIata;
        }

        public String getDestination() {
            return destination;
        }

        public String getDepartureTime() {
            return departureTime;
        }
    }
}
