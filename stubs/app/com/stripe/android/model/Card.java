// Stand-in for Stripe's Card (stripe-android): the card fields and Stripe's client-side checks.
package com.stripe.android.model;

import java.util.Calendar;

/**
 * validateCard here accepts any Luhn-valid number of 12 to 19 digits and any 3- or 4-digit CVC.
 * Stripe's Card instead checks the number's length, and the CVC's length, against the card brand
 * it detects.
 */
public class Card {

    // Transient: the token's JSON carries last4, never the number or the CVC.
    private final transient String number;
    private final transient String cvc;
    private final Integer expMonth;
    private final Integer expYear;
    private final String name;
    private final String addressLine1;
    private final String addressCity;
    private final String addressState;
    private final String addressZip;
    private final String addressCountry;
    private final String last4;

    private Card(Builder builder) {
        number = builder.number == null ? null : builder.number.replaceAll("[\\s-]", "");
        cvc = builder.cvc;
        expMonth = builder.expMonth;
        expYear = builder.expYear;
        name = builder.name;
        addressLine1 = builder.addressLine1;
        addressCity = builder.addressCity;
        addressState = builder.addressState;
        addressZip = builder.addressZip;
        addressCountry = builder.addressCountry;
        last4 = number != null && number.length() >= 4 ? number.substring(number.length() - 4) : null;
    }

    /**
     * The number passes the Luhn check with 12 to 19 digits, the expiry is a month from now on and
     * the CVC, when given, has 3 or 4 digits.
     */
    public boolean validateCard() {
        if (number == null || !number.matches("\\d{12,19}")) return false;
        int sum = 0;
        for (int i = 0; i < number.length(); i++) {
            int digit = number.charAt(number.length() - 1 - i) - '0';
            if (i % 2 == 1) digit = digit * 2 > 9 ? digit * 2 - 9 : digit * 2;
            sum += digit;
        }
        if (sum % 10 != 0 || expMonth == null || expYear == null || expMonth < 1 || expMonth > 12) return false;
        int year = expYear < 100 ? expYear + 2000 : expYear;
        Calendar now = Calendar.getInstance();
        if (year * 12 + expMonth < now.get(Calendar.YEAR) * 12 + now.get(Calendar.MONTH) + 1) return false;
        return cvc == null || cvc.matches("\\d{3,4}");
    }

    public static class Builder {

        private final String number;
        private final Integer expMonth;
        private final Integer expYear;
        private final String cvc;
        private String name;
        private String addressLine1;
        private String addressCity;
        private String addressState;
        private String addressZip;
        private String addressCountry;

        public Builder(String number, Integer expMonth, Integer expYear, String cvc) {
            this.number = number;
            this.expMonth = expMonth;
            this.expYear = expYear;
            this.cvc = cvc;
        }

        public Builder name(String name) {
            this.name = name;
            return this;
        }

        public Builder addressLine1(String addressLine1) {
            this.addressLine1 = addressLine1;
            return this;
        }

        public Builder addressCity(String addressCity) {
            this.addressCity = addressCity;
            return this;
        }

        public Builder addressState(String addressState) {
            this.addressState = addressState;
            return this;
        }

        public Builder addressZip(String addressZip) {
            this.addressZip = addressZip;
            return this;
        }

        public Builder addressCountry(String addressCountry) {
            this.addressCountry = addressCountry;
            return this;
        }

        public Card build() {
            return new Card(this);
        }
    }
}
