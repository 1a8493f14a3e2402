/*
 * Read-only holder of the passenger's gender code, date of birth and postal address, with no
 * setters or constructor to fill them. The address is a nested Serializable class, so the whole
 * model serializes in one piece.
 */
package unnamed;

import java.io.Serializable;

/**
 * The passenger's personal details. gender: -1 none, 0, 1 or 2 (the entries of R.array.gender).
 */
public class ProfileModel implements Serializable {
    private int gender;
    private String dob;
    private Address address;

    public int getGender() {
        return gender;
    }

    public String getDob() {
        return dob;
    }

    public Address getAddress() {
        return address;
    }

    /**
     * Static nested, so it serializes without an outer instance; all five parts are plain strings
     * left null when never set.
     */
    public static class Address implements Serializable {
        private String street;
        private String city;
        private String state;
        private String zipcode;
        private String country;

        public String getStreet() {
            return street;
        }

        public String getCity() {
            return city;
        }

        public String getState() {
            return state;
        }

        public String getZipcode() {
            return zipcode;
        }

        public String getCountry() {
            return country;
        }
    }
}
