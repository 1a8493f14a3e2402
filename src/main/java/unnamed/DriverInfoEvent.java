/*
 * A read-only holder of driver and vehicle details, all kept as strings with no setters, so its
 * values come only from whatever fills its private fields.
 */
package unnamed;

/**
 * Reply to "drvInfo": the driver and vehicle of a booking.
 */
public class DriverInfoEvent {
    private String plateNumber;
    /**
     * Kept as text, not as a number or boolean.
     */
    private String liked;
    private String firstName;
    private String lastName;
    private String avatar;
    private String phone;
    private String vhcId;
    private String companyName;

    public String getPlateNumber() {
        return plateNumber;
    }

    public String getLiked() {
        return liked;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getPhone() {
        return phone;
    }

    public String getVhcId() {
        return vhcId;
    }

    public String getCompanyName() {
        return companyName;
    }
}
