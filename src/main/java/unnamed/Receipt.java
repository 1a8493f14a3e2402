/*
 * Holds every amount, flag and label of one finished trip's receipt, read through getters only.
 * Amounts are doubles with two currency codes kept side by side, one for the receipt and one for
 * the charge. Each fee has its own on/off flag stored apart from its value, and services lists the
 * extra charges. Identity rests on bookId alone, which lets list operations such as remove find an
 * older copy of the same receipt. Every field type is Serializable, as is ServiceItem, so a whole
 * receipt can travel in a Bundle.
 */
package unnamed;

import java.io.Serializable;
import java.util.List;

/**
 * The receipt of a finished trip. paidBy names the payment method ("Cash", "Personal card", ...);
 * isMinimum is 1 when the minimum fare applied. Receipts are the same receipt when their booking
 * ids are equal, and the hash is the booking id's (the id of the receipt's notification).
 */
public class Receipt implements Serializable {
    private String bookId;
    private String currencyISO;
    private String currencyISOCharged;
    private String bookFrom;
    private String pickup;
    private String destination;
    private String nameAndPlatNumber;
    private String paidBy;
    private String paiByString;
    private String completedTime;
    private String timeZoneDestination;
    private double total;
    private double totalCharged;
    /**
     * Each fee below has its own ...Active flag further down; the flags are separate fields, so a
     * fee can carry a value while its flag is false, and the flag must be checked before showing
     * it.
     */
    private double subTotal;
    private double fare;
    private double tip;
    private double promoAmount;
    private double tax;
    private double techFee;
    private double partnerCommission;
    private double airportSurcharge;
    private double meetDriverFee;
    private double tollFee;
    private double serviceFee;
    private double heavyTraffic;
    private double otherFees;
    private double rushHour;
    /**
     * An int rather than a boolean: compare it with 1, since 0 is also what it holds when the
     * field was never set.
     */
    private int isMinimum;
    private boolean rating;
    private boolean rideSharing;
    private boolean taxActive;
    private boolean tipActive;
    private boolean techFeeActive;
    private boolean bookingFeeActive;
    private boolean airportActive;
    private boolean meetDriverActive;
    private boolean tollFeeActive;
    private boolean serviceActive;
    private boolean heavyTrafficActive;
    private boolean otherFeeActive;
    private boolean rushHourActive;
    /**
     * ServiceItem is Serializable, which keeps the whole receipt serializable; the list stays null
     * when never set, so check it before iterating.
     */
    private List<ServiceItem> services;

    public String getBookId() {
        return bookId;
    }

    public String getCurrencyISO() {
        return currencyISO;
    }

    public String getCurrencyISOCharged() {
        return currencyISOCharged;
    }

    public String getBookFrom() {
        return bookFrom;
    }

    public String getPickup() {
        return pickup;
    }

    public String getDestination() {
        return destination;
    }

    public String getNameAndPlatNumber() {
        return nameAndPlatNumber;
    }

    public String getPaidBy() {
        return paidBy;
    }

    public String getPaiByString() {
        return paiByString;
    }

    public String getCompletedTime() {
        return completedTime;
    }

    public String getTimeZoneDestination() {
        return timeZoneDestination;
    }

    public double getTotal() {
        return total;
    }

    public double getTotalCharged() {
        return totalCharged;
    }

    public double getSubTotal() {
        return subTotal;
    }

    public double getFare() {
        return fare;
    }

    public double getTip() {
        return tip;
    }

    public double getPromoAmount() {
        return promoAmount;
    }

    public double getTax() {
        return tax;
    }

    public double getTechFee() {
        return techFee;
    }

    public double getPartnerCommission() {
        return partnerCommission;
    }

    public double getAirportSurcharge() {
        return airportSurcharge;
    }

    public double getMeetDriverFee() {
        return meetDriverFee;
    }

    public double getTollFee() {
        return tollFee;
    }

    public double getServiceFee() {
        return serviceFee;
    }

    public double getHeavyTraffic() {
        return heavyTraffic;
    }

    public double getOtherFees() {
        return otherFees;
    }

    public double getRushHour() {
        return rushHour;
    }

    public int getIsMinimum() {
        return isMinimum;
    }

    public boolean isRating() {
        return rating;
    }

    public boolean isRideSharing() {
        return rideSharing;
    }

    public boolean isTaxActive() {
        return taxActive;
    }

    public boolean isTipActive() {
        return tipActive;
    }

    public boolean isTechFeeActive() {
        return techFeeActive;
    }

    public boolean isBookingFeeActive() {
        return bookingFeeActive;
    }

    public boolean isAirportActive() {
        return airportActive;
    }

    public boolean isMeetDriverActive() {
        return meetDriverActive;
    }

    public boolean isTollFeeActive() {
        return tollFeeActive;
    }

    public boolean isServiceActive() {
        return serviceActive;
    }

    public boolean isHeavyTrafficActive() {
        return heavyTrafficActive;
    }

    public boolean isOtherFeeActive() {
        return otherFeeActive;
    }

    public boolean isRushHourActive() {
        return rushHourActive;
    }

    public List<ServiceItem> getServices() {
        return services;
    }

    /**
     * Only bookId counts; two receipts of one booking with different amounts are equal, so
     * removing one from a list removes the other.
     */
    @Override
    public boolean equals(Object obj) {
        // This receipt's bookId must be non-null or this throws NullPointerException; a null
        // bookId on the other receipt just gives false.
        return obj instanceof Receipt && bookId.equals(((Receipt) obj).bookId);
    }

    /**
     * Built from bookId alone, matching equals, so equal receipts share a hash; it throws on a
     * null bookId.
     */
    @Override
    public int hashCode() {
        return bookId.hashCode();
    }
}
