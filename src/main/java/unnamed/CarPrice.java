/*
 * Holds a vehicle type's passenger and luggage limits along with its fare. The fare wraps a list
 * of Fee records, each carrying a currency code and that entry's rates. Nothing in this class sets
 * the fields.
 */
package unnamed;

import java.util.List;

/**
 * A vehicle type's capacity and fares.
 */
public class CarPrice {
    private Fare fare;
    private int maxPassengers;
    private int maxLuggages;

    public Fare getFare() {
        return fare;
    }

    public int getMaxPassengers() {
        return maxPassengers;
    }

    public int getMaxLuggages() {
        return maxLuggages;
    }

    public static class Fare {
        private List<Fee> feesByCurrencies;

        public List<Fee> getFeesByCurrencies() {
            return feesByCurrencies;
        }
    }

    public static class Fee {
        private String currencyISO;
        /**
         * minNow, startingNow and feePerMinute are boxed, so they read as null when absent and
         * need a null check before unboxing. The two distance fees are primitives and default to 0
         * instead.
         */
        private Integer minNow;
        private Double startingNow;
        private double feeAfterSecondDistance;
        private double feeSecondDistance;
        private Double feePerMinute;

        public String getCurrencyISO() {
            return currencyISO;
        }

        public Integer getMinNow() {
            return minNow;
        }

        public Double getStartingNow() {
            return startingNow;
        }

        public double getFeeAfterSecondDistance() {
            return feeAfterSecondDistance;
        }

        public double getFeeSecondDistance() {
            return feeSecondDistance;
        }

        public Double getFeePerMinute() {
            return feePerMinute;
        }
    }
}
